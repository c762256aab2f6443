package com.belmelix.colourmedia.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * Text view that rolls its number from the value it shows now up to a target, then tells the
 * listener. Used for the digit wheels of the red-bag pool and for the claimed amount.
 */
public class CustomRunNumberTextView extends TextView {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    private int durationTime = 1000;
    private ValueAnimator animator;
    private AnimationEndListener animationEndListener;

    public CustomRunNumberTextView(Context context) {
        super(context);
    }

    public CustomRunNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRunNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Read when the roll ends, so it may be set after runToNumber has started.
     */
    public void setAnimationEndListener(AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    /**
     * Rolls from the number shown now (0 when the text is not a number) to the given one.
     */
    public void runToNumber(int number) {
        if (animator != null) {
            animator.cancel();
        }
        int start = 0;
        try {
            start = Integer.parseInt(getText().toString().trim());
        } catch (NumberFormatException e) {
            start = 0;
        }
        animator = ValueAnimator.ofInt(start, number);
        animator.setDuration(durationTime);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                setText(String.valueOf(number));
                if (animationEndListener != null) {
                    animationEndListener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }
}
