// Stand-in for the AMap SDK: the lines found by a bus line search, with the query that asked.
package com.amap.api.services.busline;

import java.util.List;

public class BusLineResult {
    private final BusLineQuery query;
    private final List<BusLineItem> busLines;

    BusLineResult(BusLineQuery query, List<BusLineItem> busLines) {
        this.query = query;
        this.busLines = busLines;
    }

    public List<BusLineItem> getBusLines() {
        return busLines;
    }

    public BusLineQuery getQuery() {
        return query;
    }
}
