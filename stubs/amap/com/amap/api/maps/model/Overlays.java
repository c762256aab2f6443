// Stand-in for the AMap SDK: not an SDK class. It keeps what the app adds to one map (markers,
// lines, the open info window), draws them at the map's projection, and finds the marker or info
// window under a tap. AMap uses it; the app never does.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.amap.api.maps.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Overlays {
    private final Runnable onChange;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Marker infoMarker;
    private Bitmap infoWindow;

    /** onChange runs whenever what is drawn changes. */
    public Overlays(Runnable onChange) {
        this.onChange = onChange;
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public synchronized Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public synchronized void clear() {
        markers.clear();
        polylines.clear();
        infoMarker = null;
        infoWindow = null;
        changed();
    }

    /** Opens the info window (an image) above the marker; a null marker closes it. */
    public synchronized void showInfoWindow(Marker marker, Bitmap window) {
        infoMarker = window == null ? null : marker;
        infoWindow = marker == null ? null : window;
        changed();
    }

    synchronized void remove(Marker marker) {
        if (markers.remove(marker)) {
            if (marker == infoMarker) {
                infoMarker = null;
                infoWindow = null;
            }
            changed();
        }
    }

    synchronized void remove(Polyline polyline) {
        if (polylines.remove(polyline)) {
            changed();
        }
    }

    void changed() {
        onChange.run();
    }

    /** Lines first, then markers from the lowest z index up, then the info window. */
    public synchronized void draw(Canvas canvas, Projection projection) {
        for (Polyline line : new ArrayList<>(polylines)) {
            line.draw(canvas, projection, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : drawingOrder()) {
            marker.draw(canvas, projection, paint);
        }
        RectF window = infoWindowRect(projection);
        if (window != null) {
            canvas.drawBitmap(infoWindow, null, window, paint);
        }
    }

    /** True while a marker shows its icons in turn, so the map has to be drawn again. */
    public synchronized boolean animating() {
        for (Marker marker : markers) {
            if (marker.animatesIcons()) {
                return true;
            }
        }
        return false;
    }

    /** The topmost visible, clickable marker whose icon holds the point, or null. */
    public synchronized Marker markerAt(float x, float y, Projection projection) {
        List<Marker> order = drawingOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            Marker marker = order.get(i);
            if (marker.hittable() && marker.screenRect(projection).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    /** The marker whose open info window holds the point, or null. */
    public synchronized Marker infoWindowAt(float x, float y, Projection projection) {
        RectF window = infoWindowRect(projection);
        return window != null && window.contains(x, y) ? infoMarker : null;
    }

    private RectF infoWindowRect(Projection projection) {
        if (infoMarker == null || infoWindow == null || infoMarker.getPosition() == null) {
            return null;
        }
        RectF icon = infoMarker.screenRect(projection);
        float left = icon.centerX() - infoWindow.getWidth() / 2f;
        return new RectF(left, icon.top - infoWindow.getHeight(), left + infoWindow.getWidth(), icon.top);
    }

    private List<Marker> drawingOrder() {
        List<Marker> order = new ArrayList<>(markers);
        Collections.sort(order, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                int byZ = Float.compare(a.zIndex(), b.zIndex());
                return byZ != 0 ? byZ : Integer.compare(a.displayLevel(), b.displayLevel());
            }
        });
        return order;
    }
}
