// Stand-in for the AMap SDK: a subway entrance or exit of a bus step. The stand-in's data has no
// subway, so none is ever made and BusStep.getEntrance()/getExit() give null.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class Doorway {
    private final LatLonPoint latLonPoint;

    private Doorway(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
