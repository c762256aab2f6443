// Stand-in for the AMap SDK: how SupportMapFragment's map starts. Of these the stand-in's map
// acts on the scroll (drag to move) gesture only; it has no zoom or rotate gestures, compass,
// scale, zoom buttons or tilt, and one plain look for every map type.
package com.amap.api.maps;

public final class AMapOptions {
    boolean scrollGestures = true;

    public AMapOptions mapType(int mapType) {
        return this;
    }

    public AMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions scrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
        return this;
    }

    public AMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions scaleControlsEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions zOrderOnTop(boolean onTop) {
        return this;
    }
}
