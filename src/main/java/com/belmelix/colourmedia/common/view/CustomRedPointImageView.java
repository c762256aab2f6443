/*
 * Draws an optional filled circle in the top-right corner on top of the normal image. The point
 * setters store their value and call invalidate, so the next onDraw uses it, and the circle's x
 * position comes from the width captured at the last size change.
 */
package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomRedPointImageView extends ImageView {

    Drawable cachedDrawable;
    boolean showPoint = false;
    int pointColor = 0xFFF43531;
    private int pointRadius = 10;
    int measuredHeight;
    int measuredWidth;

    public CustomRedPointImageView(Context context) {
        super(context);
    }

    public CustomRedPointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRedPointImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void saveDrawable() {
        cachedDrawable = getDrawable();
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        invalidate();
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
        invalidate();
    }

    public void setPointRadus(int pointRadius) {
        this.pointRadius = pointRadius;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached here because onDraw reads only these fields. Before the first size change
        // measuredWidth is still 0.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPoint) {
            Paint paint = new Paint();
            paint.setColor(pointColor);
            paint.setStyle(Paint.Style.FILL);
            // The centre sits one radius in from the right and top edges, so the circle just
            // touches both; with width 100 and radius 10 it is centred at (90, 10).
            canvas.drawCircle(measuredWidth - pointRadius, pointRadius, pointRadius, paint);
        }
    }
}
