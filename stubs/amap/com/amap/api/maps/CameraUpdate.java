// Stand-in for the AMap SDK: one change of the camera, made by CameraUpdateFactory: a new centre
// and/or zoom, or a rectangle to fit into the view with a padding.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    /** zoom is NaN when the update keeps the zoom; target is null when it keeps the centre. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
