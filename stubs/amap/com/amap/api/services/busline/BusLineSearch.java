// Stand-in for the AMap SDK: bus line search by line name and city, answered from the stand-in's
// data file (StandInServer). A line matches when its name before "(" starts with the asked text
// ("1" finds 1路, 10路 and 102路; "1路" finds both directions of 1路) or its full name contains it.
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.StandInServer;

import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {
    public interface OnBusLineSearchListener {
        void onBusLineSearched(BusLineResult result, int rCode);
    }

    private final BusLineQuery query;
    private OnBusLineSearchListener listener;

    public BusLineSearch(Context context, BusLineQuery query) {
        this.query = query;
    }

    public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with code 1000; no match gives an empty list. */
    public void searchBusLineAsyn() {
        final BusLineResult result = find();
        final OnBusLineSearchListener l = listener;
        if (l != null) {
            StandInServer.deliver(new Runnable() {
                @Override
                public void run() {
                    l.onBusLineSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            });
        }
    }

    public BusLineResult searchBusLine() throws AMapException {
        if (query == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        return find();
    }

    private BusLineResult find() {
        String asked = query.getQueryString() == null ? "" : query.getQueryString().trim().toUpperCase();
        List<BusLineItem> exact = new ArrayList<>();
        List<BusLineItem> others = new ArrayList<>();
        if (!asked.isEmpty()) {
            for (StandInServer.Line line : StandInServer.lines()) {
                if (!StandInServer.cityMatches(query.getCity(), line.city)) {
                    continue;
                }
                String base = line.baseName().toUpperCase();
                if (base.equals(asked)) {
                    exact.add(new BusLineItem(line));
                } else if (base.startsWith(asked) || line.name.toUpperCase().contains(asked)) {
                    others.add(new BusLineItem(line));
                }
            }
        }
        exact.addAll(others);
        int size = Math.max(1, query.getPageSize());
        int from = Math.min(exact.size(), Math.max(0, query.getPageNumber()) * size);
        int to = Math.min(exact.size(), from + size);
        return new BusLineResult(query, new ArrayList<>(exact.subList(from, to)));
    }
}
