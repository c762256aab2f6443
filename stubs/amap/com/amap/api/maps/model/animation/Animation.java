// Stand-in for the AMap SDK: an animation of a marker, run on the main thread over its duration
// with its interpolator, telling its listener when it starts and ends.
package com.amap.api.maps.model.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public abstract class Animation {
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /** Stand-in internals: what an animation changes, a marker here. */
    public interface Target {
        void setScale(float x, float y);
    }

    private long duration = 500;
    private Interpolator interpolator = new LinearInterpolator();
    private AnimationListener listener;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /** Sets the target as it is at this fraction (0 to 1, interpolated) of the animation. */
    abstract void apply(float fraction, Target target);

    /** Stand-in internals: Marker.startAnimation() runs the animation on its marker this way. */
    public void start(final Target target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(duration);
                animator.setInterpolator(interpolator);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        apply((Float) a.getAnimatedValue(), target);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator a) {
                        if (listener != null) listener.onAnimationStart();
                    }

                    @Override
                    public void onAnimationEnd(Animator a) {
                        apply(1f, target);
                        if (listener != null) listener.onAnimationEnd();
                    }
                });
                animator.start();
            }
        });
    }
}
