// Stand-in for the AMap SDK: converts a point of another coordinate system to the map's. In the
// stand-in the device (AMapLocationClient reports the host's fixes as they are) and the map use
// one system, so a GPS point is already a map point.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        GPS
    }

    private LatLng source;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.source = point;
        return this;
    }

    public LatLng convert() {
        return source;
    }
}
