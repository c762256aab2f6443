// Stand-in for the AMap SDK: a railway station of a railway step. The stand-in's data has no
// railways, so none is ever made.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RailwayStationItem {
    private final String name;
    private final LatLonPoint location;

    private RailwayStationItem(String name, LatLonPoint location) {
        this.name = name;
        this.location = location;
    }

    public LatLonPoint getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }
}
