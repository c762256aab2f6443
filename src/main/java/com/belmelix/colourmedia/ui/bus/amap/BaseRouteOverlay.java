/*
 * Base class for route overlays on the map. The constructor does not set aMap or the endpoints, so
 * subclasses assign them before drawing or zooming. Drawing goes through addPolyline and
 * addMarker, which record each object so clearRoute can remove them all. zoomToSpan frames the
 * endpoints plus every point of the recorded polylines. The protected getters supply default line
 * width, colours and step icons that subclasses may override.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线图层基类：记录一条路线画出的所有线和marker，负责移除它们，并把地图缩放到整条路线
 */
public abstract class BaseRouteOverlay {
    protected Context context;
    /**
     * addPolyline and addMarker use this without a null check, so it must be set before either is
     * called.
     */
    protected AMap aMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    /**
     * 路线上的marker是否显示
     */
    protected boolean visible = true;
    /**
     * Only objects added through addMarker and addPolyline are tracked; anything drawn on aMap
     * directly is left behind by clearRoute.
     */
    private List<Marker> markers = new ArrayList<>();
    private List<Polyline> polylines = new ArrayList<>();

    public BaseRouteOverlay(Context context) {
        this.context = context;
    }

    /**
     * 从地图上移除这条路线的所有线和marker
     */
    public void clearRoute() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        // Emptied after removal, so a second clearRoute does nothing and the next drawing starts
        // from an empty record.
        markers.clear();
        polylines.clear();
    }

    /**
     * 缩放地图，使起点、终点和画出的所有线都在视野内
     */
    public void zoomToSpan() {
        // Markers are not part of the bounds; only the two endpoints and the recorded polyline
        // points are.
        if (aMap == null || startPoint == null || endPoint == null) {
            return;
        }
        // Any failure while building the bounds or moving the camera is printed and ignored,
        // leaving the camera where it was.
        try {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(startPoint);
            builder.include(endPoint);
            for (Polyline polyline : polylines) {
                for (LatLng point : polyline.getPoints()) {
                    builder.include(point);
                }
            }
            // 100 is the padding kept around the route, in pixels.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void addPolyline(PolylineOptions options) {
        Polyline polyline = aMap.addPolyline(options);
        // Null results are skipped, so the lists only hold objects that clearRoute can remove.
        if (polyline != null) {
            polylines.add(polyline);
        }
    }

    protected void addMarker(MarkerOptions options) {
        Marker marker = aMap.addMarker(options);
        if (marker != null) {
            markers.add(marker);
        }
    }

    protected float getLineWidth() {
        return 18f;
    }

    protected int getLineColor() {
        return Color.parseColor("#537edc");
    }

    protected int getRailwayColor() {
        return Color.parseColor("#537edc");
    }

    protected BitmapDescriptor getWalkIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.amap_man);
    }

    protected BitmapDescriptor getBusIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.amap_bus);
    }

    protected BitmapDescriptor getTransferIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.amap_transfer);
    }

    protected BitmapDescriptor getTaxiIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.amap_car);
    }
}
