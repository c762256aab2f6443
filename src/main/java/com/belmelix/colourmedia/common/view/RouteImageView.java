/*
 * Paints a start-and-end marker for a route beneath the ImageView's own content, which
 * super.onDraw draws on top at the end. The marker is a ring at the top and a ring lower down,
 * joined by a filled bar, with a white disc inside each ring. Every onDraw rebuilds the paint from
 * the stored route colour before drawing.
 */
package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 线路详情上的起点终点绘制图标
 *
 */
public class RouteImageView extends ImageView {
    private int color = Color.RED;
    private Paint paint;

    public RouteImageView(Context context) {
        super(context);
    }

    public RouteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RouteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This reset is needed because the white discs below leave the paint white. Without it,
        // the next frame would draw the rings and bar in white.
        initPaint();
        paint.setStyle(Paint.Style.STROKE);
        // Integer maths on the measured size, for example width 40 and height 120. The top ring is
        // centred at (20,20) with radius 17. The bar spans x 2–38 and y 20–80. The lower ring is
        // centred at (20,80).
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2 - 3, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(2, getMeasuredWidth() / 2, getMeasuredWidth() - 2, getMeasuredHeight() - getMeasuredWidth(), paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() - getMeasuredWidth(), getMeasuredWidth() / 2 - 3, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The radius is one pixel less than the rings', so the 3-pixel coloured stroke still shows
        // around each white disc.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2 - 4, paint);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() - getMeasuredWidth(), getMeasuredWidth() / 2 - 4, paint);
        super.onDraw(canvas);
    }

    public void initPaint() {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * The colour is only stored here. initPaint applies it at the next onDraw.
     */
    public void setColor2Route(int color) {
        this.color = color;
    }

}
