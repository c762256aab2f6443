/*
 * Wraps one colour in a Drawable. The colour, anti-aliasing, a 3-pixel stroke and fill-and-stroke
 * style are set on a single Paint at construction. Alpha and colour-filter calls are passed on to
 * that Paint, opacity is always reported as translucent, and size and bounds are left to the
 * Drawable base class.
 */
package com.belmelix.colourmedia.common.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 用于创建基于制定颜色的drawable
 *
 */
public class ColorPaintDrawable extends Drawable {

    private Paint paint;

    /**
     * With FILL_AND_STROKE the stroke is centred on a shape's outline, so a 3f width would reach
     * 1.5 pixels past any shape drawn with this paint.
     */
    public ColorPaintDrawable(int color) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Returned whatever the colour's alpha is, so the view system never treats this drawable
        // as opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth();
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }
}
