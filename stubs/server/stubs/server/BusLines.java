/*
 * Part of the stand-in for the app's server (see AppServer): the bus lines it knows and the
 * buses on them. The lines are those of the AMap stand-in's data file (/amap-data.json on the
 * class path), so the server and the map agree on ids, names and stations. Buses leave the first
 * station every HEADWAY_MIN minutes from the first to the last bus time and run at SPEED_M_PER_MIN
 * along the straight segments between stations; where they are follows from the clock alone.
 */
package stubs.server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

class BusLines {

    static final double SPEED_M_PER_MIN = 20000 / 60.0;
    static final int HEADWAY_MIN = 8;
    /** Schedules are Beijing time. */
    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    /** The fields of the data file that the server uses. */
    static class Data {
        List<Line> lines;
    }

    static class Station {
        String name;
        double lat;
        double lng;
    }

    static class Line {
        String id;
        /** "1路(甲站--乙站)" */
        String name;
        String city;
        /** "0500" */
        String firstBusTime;
        String lastBusTime;
        List<Station> stations;
        /** Distance along the line from the first station to each station, in metres. */
        transient double[] along;

        /** "1路" */
        String shortName() {
            int i = name.indexOf('(');
            return i < 0 ? name : name.substring(0, i);
        }

        Station first() {
            return stations.get(0);
        }

        Station last() {
            return stations.get(stations.size() - 1);
        }

        int indexOf(String stationName) {
            for (int i = 0; i < stations.size(); i++) {
                if (stations.get(i).name.equals(stationName)) {
                    return i;
                }
            }
            return -1;
        }

        /** The station nearest to a point (lat, lng in the data's coordinates). */
        int nearest(double lat, double lng) {
            int best = 0;
            for (int i = 1; i < stations.size(); i++) {
                if (distance(stations.get(i), lat, lng) < distance(stations.get(best), lat, lng)) {
                    best = i;
                }
            }
            return best;
        }

        double tripMinutes() {
            return along[along.length - 1] / SPEED_M_PER_MIN;
        }
    }

    /** One bus at one moment. */
    static class Bus {
        String plate;
        /** Metres from the first station. */
        double at;
        double lat;
        double lng;
        /** Index of the station it reaches next (the last one once it has arrived). */
        int next;
    }

    final List<Line> lines;

    BusLines() {
        InputStream in = BusLines.class.getResourceAsStream("/amap-data.json");
        if (in == null) {
            throw new IllegalStateException("/amap-data.json is not on the class path");
        }
        Data data = new Gson().fromJson(new InputStreamReader(in, Charset.forName("UTF-8")), Data.class);
        lines = data.lines;
        for (Line line : lines) {
            line.along = new double[line.stations.size()];
            for (int i = 1; i < line.stations.size(); i++) {
                Station a = line.stations.get(i - 1);
                line.along[i] = line.along[i - 1] + distance(a, line.stations.get(i).lat, line.stations.get(i).lng);
            }
        }
    }

    Line byId(String id) {
        for (Line line : lines) {
            if (line.id.equals(id)) {
                return line;
            }
        }
        return null;
    }

    /** Lines whose city is the given one, with or without "市". */
    List<Line> inCity(String city) {
        List<Line> result = new ArrayList<>();
        String plain = city == null ? "" : city.replace("市", "");
        for (Line line : lines) {
            if (!plain.isEmpty() && line.city.replace("市", "").equals(plain)) {
                result.add(line);
            }
        }
        return result;
    }

    /** The other direction of a line: same short name, first and last stations swapped. */
    Line pair(Line line) {
        for (Line other : lines) {
            if (other != line && other.shortName().equals(line.shortName()) && other.city.equals(line.city)
                    && other.first().name.equals(line.last().name)) {
                return other;
            }
        }
        return null;
    }

    /** The buses running on a line at the given time. */
    List<Bus> buses(Line line, long millis) {
        List<Bus> result = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(ZONE);
        calendar.setTimeInMillis(millis);
        double now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
                + (calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MILLISECOND)) / 60000.0;
        int first = minutes(line.firstBusTime);
        int last = minutes(line.lastBusTime);
        if (last < first) {
            // service runs past midnight
            last += 24 * 60;
            if (now < first) {
                now += 24 * 60;
            }
        }
        double trip = line.tripMinutes();
        for (int k = 0; first + k * HEADWAY_MIN <= last; k++) {
            double running = now - (first + k * HEADWAY_MIN);
            if (running < 0 || running > trip) {
                continue;
            }
            Bus bus = new Bus();
            bus.plate = String.format("京B%05d", Math.abs((line.id + "#" + k).hashCode()) % 100000);
            bus.at = running * SPEED_M_PER_MIN;
            int next = 1;
            while (next < line.along.length - 1 && line.along[next] <= bus.at) {
                next++;
            }
            bus.next = next;
            Station a = line.stations.get(next - 1);
            Station b = line.stations.get(next);
            double segment = line.along[next] - line.along[next - 1];
            double f = segment <= 0 ? 1 : Math.min(1, (bus.at - line.along[next - 1]) / segment);
            bus.lat = a.lat + (b.lat - a.lat) * f;
            bus.lng = a.lng + (b.lng - a.lng) * f;
            result.add(bus);
        }
        return result;
    }

    /** The running bus nearest before a station, or null when none is on its way there. */
    static Bus nextTo(Line line, List<Bus> buses, int station) {
        Bus best = null;
        for (Bus bus : buses) {
            if (bus.at <= line.along[station] && (best == null || bus.at > best.at)) {
                best = bus;
            }
        }
        return best;
    }

    /** Whole minutes until a bus reaches a station, -1 once it has passed it. */
    static int minutesTo(Line line, Bus bus, int station) {
        if (bus.at > line.along[station]) {
            return -1;
        }
        return (int) Math.round((line.along[station] - bus.at) / SPEED_M_PER_MIN);
    }

    /** Kilometres along the line from a bus to a station, one decimal. */
    static String kmTo(Line line, Bus bus, int station) {
        return String.format("%.1f", Math.max(0, line.along[station] - bus.at) / 1000);
    }

    /** "0500" → 300 */
    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
    }

    /** "0500" → "05:00" */
    static String clock(String hhmm) {
        return hhmm.substring(0, 2) + ":" + hhmm.substring(2, 4);
    }

    static double distance(Station s, double lat, double lng) {
        return distance(s.lat, s.lng, lat, lng);
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
