// Stand-in for the AMap SDK: an image for markers and line textures. It keeps its own copy of
// the bitmap, as the SDK copies it into the map, so the source may change or go afterwards.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    /** Lets the image go; markers that already use it keep showing it. */
    public void recycle() {
        bitmap = null;
    }
}
