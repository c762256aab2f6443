// Stand-in for the AMap SDK: what a bus station search asks for (a station name in a city).
package com.amap.api.services.busline;

public class BusStationQuery {
    private final String queryString;
    private final String city;

    public BusStationQuery(String query, String city) {
        this.queryString = query;
        this.city = city;
    }

    String getQueryString() {
        return queryString;
    }

    String getCity() {
        return city;
    }
}
