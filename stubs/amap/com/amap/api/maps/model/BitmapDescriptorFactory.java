// Stand-in for the AMap SDK: makes BitmapDescriptors from a bitmap or from a drawable resource
// of the app.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return new BitmapDescriptor(null);
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(bitmap.copy(config, false));
    }

    /** A drawable of any kind (an image or an XML drawable), drawn at its own size. */
    public static BitmapDescriptor fromResource(int resourceId) {
        Drawable drawable = application().getResources().getDrawable(resourceId, null);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 32;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 32;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    /** The running application, which the SDK reaches the same way, without being handed one. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
