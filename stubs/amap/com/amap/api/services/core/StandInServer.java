// Stand-in for the AMap SDK: not an SDK class. It replaces AMap's search server: it reads the one
// data file /amap-data.json (cities, bus lines with their stations, places) from the class path,
// answers the matching questions that the search classes ask, and hands their answers to the
// main thread the way the SDK delivers its callbacks.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StandInServer {

    public static class City {
        public String name;
        public String cityCode;
        public String adCode;
        public double lat;
        public double lng;
    }

    public static class Station {
        public String id;
        public String name;
        public double lat;
        public double lng;
    }

    public static class Line {
        public String id;
        public String name;
        public String city;
        public String type;
        public String firstBusTime;
        public String lastBusTime;
        public float basicPrice;
        public float totalPrice;
        public float distance;
        public String company;
        public List<Station> stations = new ArrayList<>();

        /** "1路(甲站--乙站)" gives "1路". */
        public String baseName() {
            int i = name.indexOf('(');
            return i < 0 ? name : name.substring(0, i);
        }
    }

    public static class Poi {
        public String id;
        public String name;
        public String type;
        public String typeCode;
        public String address;
        public String city;
        public String adName;
        public String businessArea;
        public double lat;
        public double lng;
    }

    private static class Data {
        List<City> cities = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
        List<Poi> pois = new ArrayList<>();
    }

    private static Data data;
    private static Handler mainHandler;

    private StandInServer() {
    }

    private static synchronized Data data() {
        if (data == null) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/amap-data.json")) {
                if (in == null) {
                    throw new IllegalStateException("amap-data.json is not on the class path");
                }
                data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cannot read amap-data.json", e);
            }
        }
        return data;
    }

    public static List<City> cities() {
        return data().cities;
    }

    public static List<Line> lines() {
        return data().lines;
    }

    public static List<Poi> pois() {
        return data().pois;
    }

    /**
     * True when the asked city (a name with or without "市", a city code or an ad code) is the
     * named city; an empty asked city matches every city, as the SDK searches the whole country.
     */
    public static boolean cityMatches(String asked, String cityName) {
        if (asked == null || asked.trim().isEmpty()) {
            return true;
        }
        String a = asked.trim().replace("市", "");
        for (City c : cities()) {
            if (c.name.equals(cityName)) {
                return a.equals(c.name.replace("市", "")) || a.equals(c.cityCode) || a.equals(c.adCode);
            }
        }
        return cityName != null && a.equals(cityName.replace("市", ""));
    }

    public static City nearestCity(double lat, double lng) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City c : cities()) {
            double d = distance(lat, lng, c.lat, c.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    /** The lines, both directions, that stop at a station of this name. */
    public static List<Line> linesThrough(String stationName) {
        List<Line> result = new ArrayList<>();
        for (Line line : lines()) {
            for (Station s : line.stations) {
                if (s.name.equals(stationName)) {
                    result.add(line);
                    break;
                }
            }
        }
        return result;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Runs the callback on the main thread, after the current call has returned. */
    public static synchronized void deliver(Runnable callback) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(callback);
    }
}
