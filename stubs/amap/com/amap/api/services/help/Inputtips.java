// Stand-in for the AMap SDK: input tips for typed text, answered from the stand-in's data file
// (StandInServer): places whose name contains the text (district = city + district name), bus
// lines whose name before "(" contains it (one tip per line name, without a point, the two
// termini as address), and bus stations whose name contains it ("name(公交站)", the station's
// lines as address). With the city limit only tips of the asked city are given; without it the
// asked city's tips come first.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with code 1000; no match gives an empty list. */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = find();
        final InputtipsListener l = listener;
        if (l != null) {
            StandInServer.deliver(new Runnable() {
                @Override
                public void run() {
                    l.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
                }
            });
        }
    }

    private List<Tip> find() {
        List<Tip> inCity = new ArrayList<>();
        List<Tip> elsewhere = new ArrayList<>();
        String keyword = query.getKeyword() == null ? "" : query.getKeyword().trim();
        if (keyword.isEmpty()) {
            return inCity;
        }
        String upper = keyword.toUpperCase();
        for (StandInServer.Poi p : StandInServer.pois()) {
            if (p.name.contains(keyword)) {
                Tip tip = new Tip(p.id, new LatLonPoint(p.lat, p.lng), p.name, p.address,
                        p.city + (p.adName == null ? "" : p.adName));
                (StandInServer.cityMatches(query.getCity(), p.city) ? inCity : elsewhere).add(tip);
            }
        }
        Map<String, StandInServer.Line> lineNames = new LinkedHashMap<>();
        Map<String, StandInServer.Station> stations = new LinkedHashMap<>();
        Map<String, String> stationLines = new LinkedHashMap<>();
        Map<String, String> cityOf = new LinkedHashMap<>();
        for (StandInServer.Line line : StandInServer.lines()) {
            String base = line.baseName();
            if (base.toUpperCase().contains(upper) && !lineNames.containsKey(line.city + base)) {
                lineNames.put(line.city + base, line);
            }
            for (StandInServer.Station s : line.stations) {
                if (!s.name.contains(keyword)) {
                    continue;
                }
                String key = line.city + s.name;
                if (!stations.containsKey(key)) {
                    stations.put(key, s);
                    stationLines.put(key, base);
                    cityOf.put(key, line.city);
                } else if (!(";" + stationLines.get(key) + ";").contains(";" + base + ";")) {
                    stationLines.put(key, stationLines.get(key) + ";" + base);
                }
            }
        }
        for (StandInServer.Line line : lineNames.values()) {
            String termini = line.name.substring(line.baseName().length()).replace("(", "").replace(")", "");
            Tip tip = new Tip(line.id, null, line.baseName(), termini, line.city);
            (StandInServer.cityMatches(query.getCity(), line.city) ? inCity : elsewhere).add(tip);
        }
        for (Map.Entry<String, StandInServer.Station> e : stations.entrySet()) {
            StandInServer.Station s = e.getValue();
            String city = cityOf.get(e.getKey());
            Tip tip = new Tip(s.id, new LatLonPoint(s.lat, s.lng), s.name + "(公交站)",
                    stationLines.get(e.getKey()), city);
            (StandInServer.cityMatches(query.getCity(), city) ? inCity : elsewhere).add(tip);
        }
        if (!query.getCityLimit()) {
            inCity.addAll(elsewhere);
        }
        return inCity;
    }
}
