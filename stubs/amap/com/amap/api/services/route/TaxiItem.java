// Stand-in for the AMap SDK: the taxi part of a bus step. The stand-in never plans taxi legs, so
// none is ever made and BusStep.getTaxi() gives null unless the app sets one it has.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class TaxiItem {
    private final LatLonPoint origin;
    private final LatLonPoint destination;
    private final String sname;

    private TaxiItem(LatLonPoint origin, LatLonPoint destination, String sname) {
        this.origin = origin;
        this.destination = destination;
        this.sname = sname;
    }

    public LatLonPoint getOrigin() {
        return origin;
    }

    public LatLonPoint getDestination() {
        return destination;
    }

    public String getmSname() {
        return sname;
    }
}
