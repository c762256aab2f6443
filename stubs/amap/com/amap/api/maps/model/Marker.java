// Stand-in for the AMap SDK: a marker on the map: an icon (or a row of icons shown in turn)
// drawn at its position by its anchor, turned by its angle, with its alpha, scaled while a scale
// animation runs. A marker without an icon gets a plain red pin.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public final class Marker {
    private static final long FRAME_MS = 33;
    private static int lastId;
    private static Bitmap defaultIcon;

    private final Overlays owner;
    private final String id;
    private LatLng position;
    private List<Bitmap> icons = new ArrayList<>();
    private int period;
    private float anchorU;
    private float anchorV;
    private String title;
    private String snippet;
    private float zIndex;
    private float rotateAngle;
    private boolean visible;
    private float alpha = 1f;
    private boolean clickable = true;
    private int displayLevel;
    private Object object;
    private Animation animation;
    private float scaleX = 1f;
    private float scaleY = 1f;

    Marker(Overlays owner, MarkerOptions options) {
        synchronized (Marker.class) {
            id = "Marker" + (++lastId);
        }
        this.owner = owner;
        position = options.position;
        if (options.icon != null) {
            icons.add(options.icon);
        }
        period = Math.max(1, options.period);
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
        zIndex = options.zIndex;
        rotateAngle = options.rotateAngle;
        visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public void destroy() {
        owner.remove(this);
        icons = new ArrayList<>();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        icons = new ArrayList<>();
        if (icon != null && icon.getBitmap() != null) {
            icons.add(icon.getBitmap());
        }
        owner.changed();
    }

    /** Icons shown in turn, one every period frames. */
    public void setIcons(ArrayList<BitmapDescriptor> descriptors) {
        icons = new ArrayList<>();
        if (descriptors != null) {
            for (BitmapDescriptor d : descriptors) {
                if (d != null && d.getBitmap() != null) {
                    icons.add(d.getBitmap());
                }
            }
        }
        owner.changed();
    }

    public void setPeriod(int period) {
        this.period = Math.max(1, period);
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        owner.changed();
    }

    /** Degrees, anticlockwise. */
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        owner.changed();
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        owner.changed();
    }

    /** Among markers of the same z index, a higher level is drawn above. */
    public void setDisplayLevel(int level) {
        this.displayLevel = level;
        owner.changed();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        owner.changed();
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        owner.changed();
    }

    /** A marker that is not clickable lets a tap through to what lies under it. */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** Starts the animation set last; false when there is none. */
    public boolean startAnimation() {
        if (animation == null) {
            return false;
        }
        animation.start(new Animation.Target() {
            @Override
            public void setScale(float x, float y) {
                scaleX = x;
                scaleY = y;
                owner.changed();
            }
        });
        return true;
    }

    float zIndex() {
        return zIndex;
    }

    int displayLevel() {
        return displayLevel;
    }

    boolean hittable() {
        return visible && clickable && position != null;
    }

    boolean animatesIcons() {
        return visible && icons.size() > 1;
    }

    private Bitmap icon() {
        if (icons.isEmpty()) {
            return defaultIcon();
        }
        int frame = (int) (SystemClock.uptimeMillis() / (FRAME_MS * period));
        return icons.get(frame % icons.size());
    }

    /** Where the icon lies on the screen, before turning. */
    RectF screenRect(Projection projection) {
        Bitmap icon = icon();
        Point p = projection.toScreenLocation(position);
        float w = icon.getWidth() * scaleX;
        float h = icon.getHeight() * scaleY;
        return new RectF(p.x - anchorU * w, p.y - anchorV * h, p.x + (1 - anchorU) * w, p.y + (1 - anchorV) * h);
    }

    void draw(Canvas canvas, Projection projection, Paint paint) {
        if (!visible || position == null) {
            return;
        }
        Point p = projection.toScreenLocation(position);
        RectF rect = screenRect(projection);
        paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        canvas.save();
        canvas.rotate(-rotateAngle, p.x, p.y);
        canvas.drawBitmap(icon(), null, rect, paint);
        canvas.restore();
        paint.setAlpha(255);
    }

    private static synchronized Bitmap defaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(defaultIcon);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            Path pin = new Path();
            pin.moveTo(4, 18);
            pin.lineTo(15, 40);
            pin.lineTo(26, 18);
            pin.close();
            c.drawPath(pin, paint);
            c.drawCircle(15, 14, 13, paint);
            paint.setColor(Color.WHITE);
            c.drawCircle(15, 14, 5, paint);
        }
        return defaultIcon;
    }
}
