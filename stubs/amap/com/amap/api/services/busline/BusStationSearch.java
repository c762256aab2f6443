// Stand-in for the AMap SDK: bus station search by name and city, answered from the stand-in's
// data file (StandInServer). Stations of the same name on several lines are one station, and each
// found station lists every line (both directions) that stops there. A name asked with AMap's
// place tag "(公交站)" is matched without the tag, and the found names carry the tag too, as AMap's
// place names of bus stations do.
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.StandInServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusStationSearch {
    public interface OnBusStationSearchListener {
        void onBusStationSearched(BusStationResult result, int rCode);
    }

    private static final String STATION_TAG = "(公交站)";

    private final BusStationQuery query;
    private OnBusStationSearchListener listener;

    public BusStationSearch(Context context, BusStationQuery query) {
        this.query = query;
    }

    public void setOnBusStationSearchListener(OnBusStationSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with code 1000; no match gives an empty list. */
    public void searchBusStationAsyn() {
        final BusStationResult result = find();
        final OnBusStationSearchListener l = listener;
        if (l != null) {
            StandInServer.deliver(new Runnable() {
                @Override
                public void run() {
                    l.onBusStationSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            });
        }
    }

    private BusStationResult find() {
        String asked = query.getQueryString() == null ? "" : query.getQueryString().trim();
        boolean tagged = asked.endsWith(STATION_TAG);
        if (tagged) {
            asked = asked.substring(0, asked.length() - STATION_TAG.length()).trim();
        }
        // exact names first, then names that contain the asked text
        Map<String, StandInServer.Station> exact = new LinkedHashMap<>();
        Map<String, StandInServer.Station> others = new LinkedHashMap<>();
        if (!asked.isEmpty()) {
            for (StandInServer.Line line : StandInServer.lines()) {
                if (!StandInServer.cityMatches(query.getCity(), line.city)) {
                    continue;
                }
                for (StandInServer.Station s : line.stations) {
                    if (s.name.equals(asked)) {
                        exact.put(s.name, s);
                    } else if (s.name.contains(asked) && !others.containsKey(s.name)) {
                        others.put(s.name, s);
                    }
                }
            }
        }
        for (Map.Entry<String, StandInServer.Station> e : others.entrySet()) {
            if (!exact.containsKey(e.getKey())) {
                exact.put(e.getKey(), e.getValue());
            }
        }
        List<BusStationItem> stations = new ArrayList<>();
        for (StandInServer.Station s : exact.values()) {
            List<BusLineItem> lines = new ArrayList<>();
            for (StandInServer.Line line : StandInServer.linesThrough(s.name)) {
                lines.add(new BusLineItem(line));
            }
            stations.add(new BusStationItem(s, tagged ? s.name + STATION_TAG : s.name, lines));
        }
        return new BusStationResult(stations);
    }
}
