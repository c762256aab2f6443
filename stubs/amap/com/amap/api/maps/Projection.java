// Stand-in for the AMap SDK: between map points and view pixels, by the stand-in's simple linear
// projection around the camera: the camera's centre is the middle of the view, a degree of
// longitude is 256 * 2^zoom / 360 pixels, and a degree of latitude that divided by the cosine of
// the centre's latitude. The map draws with the same projection.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng point) {
        LatLng centre = map.target();
        double k = pixelsPerDegree(map.zoom());
        double cos = Math.cos(Math.toRadians(centre.latitude));
        double x = map.width() / 2.0 + (point.longitude - centre.longitude) * k;
        double y = map.height() / 2.0 - (point.latitude - centre.latitude) * k / cos;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng centre = map.target();
        double k = pixelsPerDegree(map.zoom());
        double cos = Math.cos(Math.toRadians(centre.latitude));
        double lng = centre.longitude + (point.x - map.width() / 2.0) / k;
        double lat = centre.latitude - (point.y - map.height() / 2.0) * cos / k;
        return new LatLng(lat, lng);
    }
}
