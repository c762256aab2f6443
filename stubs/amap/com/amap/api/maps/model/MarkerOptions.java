// Stand-in for the AMap SDK: what a marker to add to the map looks like.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * The fields here have no public getters, unlike AMap's MarkerOptions, which offers getters such
 * as getPosition and getTitle.
 */
public final class MarkerOptions {
    LatLng position;
    Bitmap icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    String title;
    String snippet;
    float zIndex;
    int period = 20;
    float rotateAngle;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon == null ? null : icon.getBitmap();
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** Frames between two icons of a marker that has several. */
    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    /** Degrees, anticlockwise. */
    public MarkerOptions rotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
