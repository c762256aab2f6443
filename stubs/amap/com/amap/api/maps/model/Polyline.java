// Stand-in for the AMap SDK: a line on the map. The map draws it as a plain stroke of its colour
// (a textured line takes the colour at the middle of its texture).
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.amap.api.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final Overlays owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    Polyline(Overlays owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = strokeColour(options);
    }

    private static int strokeColour(PolylineOptions options) {
        Bitmap texture = options.texture;
        if (texture != null && (options.useTexture || !options.colorSet)) {
            // Only this centre pixel stands for the texture here, while AMap repeats the texture
            // image along the line; a fully transparent centre falls back to the colour option.
            int middle = texture.getPixel(texture.getWidth() / 2, texture.getHeight() / 2);
            if (Color.alpha(middle) != 0) {
                return middle;
            }
        }
        return options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        owner.remove(this);
    }

    void draw(Canvas canvas, Projection projection, Paint paint) {
        if (points.size() < 2) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
