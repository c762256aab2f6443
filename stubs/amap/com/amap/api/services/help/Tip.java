// Stand-in for the AMap SDK: one input tip: a place or a bus station (with a point) or a bus line
// name (without a point, as AMap gives line tips).
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String poiID;
    private final LatLonPoint point;
    private final String name;
    private final String address;
    private final String district;

    Tip(String poiID, LatLonPoint point, String name, String address, String district) {
        this.poiID = poiID;
        this.point = point;
        this.name = name;
        this.address = address;
        this.district = district;
    }

    public String getPoiID() {
        return poiID;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    @Override
    public String toString() {
        return name;
    }
}
