// Stand-in for the AMap SDK: place search answered from the stand-in's data file
// (StandInServer). The places are the data file's places plus every bus station (type code
// 150700, the station name as title and the names of its lines, "1路;5路", as snippet). A place
// matches when the keyword is empty or in its name, the type is empty or starts its type code (or
// is in its type text), its city is the asked one, and, with a bound, it lies within the radius
// of the centre (then nearest first when asked).
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int size) {
            this.pageSize = size;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean sortByDistance;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.sortByDistance = isDistanceSort;
        }
    }

    private static final String BUS_STATION_TYPE = "交通设施服务;公交车站;普通公交站";
    private static final String BUS_STATION_TYPE_CODE = "150700";

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The Context is ignored here, whereas the SDK's PoiSearch uses it for its requests to AMap's
     * server; answers come instead from the data file that StandInServer reads.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with code 1000; no match gives an empty list. */
    public void searchPOIAsyn() {
        // The whole search runs on the caller's thread before the callback is posted, unlike the
        // SDK, which does its network request away from the caller's thread.
        final PoiResult result = find();
        final OnPoiSearchListener l = listener;
        if (l != null) {
            StandInServer.deliver(new Runnable() {
                @Override
                public void run() {
                    l.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            });
        }
    }

    public PoiResult searchPOI() throws AMapException {
        // A null query is the only failure this stub reports, while the SDK's searchPOI also
        // throws AMapException for network and server errors.
        if (query == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        return find();
    }

    private PoiResult find() {
        List<StandInServer.Poi> places = new ArrayList<>(StandInServer.pois());
        places.addAll(busStationPlaces());
        final Map<StandInServer.Poi, Integer> found = new LinkedHashMap<>();
        for (StandInServer.Poi p : places) {
            if (!matches(p)) {
                continue;
            }
            int distance = -1;
            if (bound != null && bound.center != null) {
                distance = (int) Math.round(StandInServer.distance(bound.center.getLatitude(),
                        bound.center.getLongitude(), p.lat, p.lng));
                if (distance > bound.radius) {
                    continue;
                }
            }
            found.put(p, distance);
        }
        List<StandInServer.Poi> ordered = new ArrayList<>(found.keySet());
        if (bound != null && bound.sortByDistance) {
            Collections.sort(ordered, new Comparator<StandInServer.Poi>() {
                @Override
                public int compare(StandInServer.Poi a, StandInServer.Poi b) {
                    return Integer.compare(found.get(a), found.get(b));
                }
            });
        }
        int size = Math.max(1, query.pageSize);
        int from = Math.min(ordered.size(), Math.max(0, query.pageNum) * size);
        int to = Math.min(ordered.size(), from + size);
        ArrayList<PoiItem> items = new ArrayList<>();
        for (StandInServer.Poi p : ordered.subList(from, to)) {
            items.add(new PoiItem(p.id, new LatLonPoint(p.lat, p.lng), p.name, p.address, p.typeCode,
                    p.city, p.adName, p.businessArea, found.get(p)));
        }
        return new PoiResult(query, items);
    }

    private boolean matches(StandInServer.Poi p) {
        if (!StandInServer.cityMatches(query.city, p.city)) {
            return false;
        }
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        if (!keyword.isEmpty() && !p.name.contains(keyword)) {
            return false;
        }
        String type = query.type == null ? "" : query.type.trim();
        return type.isEmpty() || (p.typeCode != null && p.typeCode.startsWith(type))
                || (p.type != null && p.type.contains(type));
    }

    /** Each bus station once, as a place whose snippet names its lines. */
    private static List<StandInServer.Poi> busStationPlaces() {
        Map<String, StandInServer.Poi> byName = new LinkedHashMap<>();
        for (StandInServer.Line line : StandInServer.lines()) {
            for (StandInServer.Station s : line.stations) {
                StandInServer.Poi p = byName.get(s.name);
                if (p == null) {
                    p = new StandInServer.Poi();
                    p.id = s.id;
                    p.name = s.name;
                    p.type = BUS_STATION_TYPE;
                    p.typeCode = BUS_STATION_TYPE_CODE;
                    p.address = "";
                    p.city = line.city;
                    p.adName = "";
                    p.businessArea = "";
                    p.lat = s.lat;
                    p.lng = s.lng;
                    byName.put(s.name, p);
                }
                String base = line.baseName();
                if (!(";" + p.address + ";").contains(";" + base + ";")) {
                    p.address = p.address.isEmpty() ? base : p.address + ";" + base;
                }
            }
        }
        return new ArrayList<>(byName.values());
    }
}
