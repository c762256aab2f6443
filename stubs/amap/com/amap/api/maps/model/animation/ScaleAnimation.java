// Stand-in for the AMap SDK: scales a marker's icon from one size to another (1 = as drawn).
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {
    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    @Override
    void apply(float fraction, Target target) {
        target.setScale(fromX + (toX - fromX) * fraction, fromY + (toY - fromY) * fraction);
    }
}
