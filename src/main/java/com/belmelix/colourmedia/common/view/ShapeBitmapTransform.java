/*
 * A Glide transformation that redraws a bitmap through a BitmapShader. The result is a same-size
 * ARGB_8888 bitmap cut to a rounded rectangle, a circle, or a circle with a stroked border. The
 * shape, corner radius and border settings are chosen at construction and are also folded into
 * getId. That way Glide's cache keeps results made with different settings apart.
 */
package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * description:头像处理，将方形头像进行矫正，还可以设置圆边
 */
public class ShapeBitmapTransform extends BitmapTransformation {

    /**
     * Held in pixels. The constructor converts from dp.
     */
    private float radius = 0f;//圆角半径默认值
    public static int SHAPE_CIRCLE = 0;
    public static int SHAPE_ROUNDED_RECT = 1;
    public static int SHAPE_CIRCLE_BORDER = 2;
    private int shape = SHAPE_CIRCLE;
    /**
     * -1 is a sentinel for "not given". For the border shape it selects white and a 1-pixel
     * stroke.
     */
    private int borderColor = -1;
    private int borderWidth = -1;

    public ShapeBitmapTransform(Context context, int shape, int radius) {
        super(context);
        // The radius is given in dp and scaled by the system density. For example, 4 at density
        // 3.0 becomes 12 pixels.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
        this.shape = shape;
    }

    /**
     * Chains through the two-argument constructor, so the corner radius stays at the 4dp default.
     */
    public ShapeBitmapTransform(Context context, int shape, int borderColor, int borderWidth) {
        this(context, shape);
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    public ShapeBitmapTransform(Context context, int shape) {
        this(context, shape, 4);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        //传递的参数outWidth和outHeight为规定的ImageView的大小，由于这里不需要这两个参数，所以不做处理
        return transformBitmap(pool, toTransform);
    }

    private Bitmap transformBitmap(BitmapPool bitmapPool, Bitmap toTransform) {
        if (toTransform == null) {
            return null;
        }
        // A pooled bitmap of the same size is reused when Glide has one. A new bitmap is created
        // only if the pool returns null.
        Bitmap result = bitmapPool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // Because the output matches the source size, CLAMP maps each source pixel onto the same
        // spot. Only the drawn shape decides what stays visible.
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        if (shape == SHAPE_ROUNDED_RECT) {
            RectF rectF = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
        } else if (shape == SHAPE_CIRCLE_BORDER) {
            int shorterSide;
            // The circle fits the shorter side. For a 200x150 source, shorterSide is 150 and the
            // image circle is centred at (100,75) with radius 73.
            if (toTransform.getWidth() >= toTransform.getHeight()) {
                shorterSide = toTransform.getHeight();
            } else {
                shorterSide = toTransform.getWidth();
            }
            canvas.drawCircle(toTransform.getWidth() / 2, toTransform.getHeight() / 2, shorterSide / 2 - 2, paint);

            Paint borderPaint = new Paint();
            if (borderColor == -1) {
                borderPaint.setColor(0xFFFFFFFF);
            } else {
                borderPaint.setColor(borderColor);
            }
            if (borderWidth == -1) {
                borderPaint.setStrokeWidth(1f);
            } else {
                borderPaint.setStrokeWidth(borderWidth);
            }
            borderPaint.setShader(null);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            // The border ring has radius 74, one pixel outside the image circle. Its stroke is
            // centred on that line, so a width w spreads w/2 both inward and outward.
            canvas.drawCircle(toTransform.getWidth() / 2, toTransform.getHeight() / 2, shorterSide / 2 - 1, borderPaint);
        } else {//默认圆形
            int shorterSide;
            if (toTransform.getWidth() >= toTransform.getHeight()) {
                shorterSide = toTransform.getHeight();
            } else {
                shorterSide = toTransform.getWidth();
            }
            // For a 200x150 source this draws a circle of radius 75 centred at (100,75). The
            // corners outside it stay transparent.
            canvas.drawCircle(toTransform.getWidth() / 2, toTransform.getHeight() / 2, shorterSide / 2, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        // The radius is rounded so the key stays stable. For example, shape 2 with the default
        // border and a 12.0px radius ends in "2_-1_-1_12".
        return getClass().getName() + shape + "_" + borderColor + "_" + borderWidth + "_" + Math.round(radius);
    }
}
