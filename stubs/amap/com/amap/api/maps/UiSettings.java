// Stand-in for the AMap SDK: the map's on-screen controls and gestures. The stand-in's map has
// no zoom buttons and no rotate gesture, so these settings have nothing to switch.
package com.amap.api.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
