/*
 * Shows text with adjustable gaps between characters and can count a number toward a target. Every
 * setText is redirected: the raw text is kept for getText, and applySpacing puts a non-breaking
 * space between each pair of characters and resizes those spaces with a horizontal scale span. The
 * count animators drive the "number" property, so each frame calls setNumber, which goes back
 * through setText and is spaced the same way.
 */
package com.belmelix.colourmedia.common.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

public class CustomSpaceTextView extends TextView {
	private float spacing = 0;

	/**
	 * Raw text as given to setText, without the inserted spaces; getText returns this.
	 */
	private CharSequence content;
	private int durationTime = 1000;
	private float number;
    CustomRunNumberTextView.AnimationEndListener animationEndListener;

    public interface AnimationCallback {
        void onFinished();
    }

	public CustomSpaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomSpaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSpaceTextView(Context context) {
		super(context);
	}

	public float getSpacing() {
		return spacing;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
		applySpacing();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Only the raw text is stored; the displayed text always comes from applySpacing, which
		// hands a spannable to the superclass.
		content = text;
		applySpacing();
	}

	@Override
	public CharSequence getText() {
		return content;
	}

	private void applySpacing() {
		if (this == null || content == null)
			return;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < content.length(); i++) {
			builder.append(content.charAt(i));
			if (i + 1 < content.length()) {
				builder.append("\u00A0");
			}
		}
		SpannableString finalText = new SpannableString(builder.toString());
		if (builder.toString().length() > 1) {
			// scale the inserted non-breaking spaces to set the gap between characters
			for (int i = 1; i < builder.toString().length(); i += 2) {
				// The spaces sit at odd indices: "abc" becomes a, space, b, space, c, with spans
				// on 1 and 3. The scale is (spacing + 1) / 10, so spacing 0 gives 0.1 of a normal
				// space and spacing 9 gives a full-width one.
				finalText.setSpan(new ScaleXSpan((spacing + 1) * 1 / 10),
						i,
						i + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		super.setText(finalText, BufferType.SPANNABLE);
	}

	public float getNumber() {
		return number;
	}

	/**
	 * Called by the animators through the "number" property on every frame.
	 */
	public void setNumber(int number) {
		this.number = number;
		setText("" + number);
	}

	public void setDurationTime(int durationTime) {
		this.durationTime = durationTime;
	}

	public void animateFromZero(int number) {
		ObjectAnimator animator = ObjectAnimator.ofInt(this, "number", 0, number);
		animator.setDuration(durationTime);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The framework also calls onAnimationEnd after a cancel, so the listener fires
				// whether the count finished or was cancelled.
				if (animationEndListener != null) {
                    animationEndListener.onAnimationEnd();
                }
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * Same as animateFromZero but starting at start; end may be below start, which counts down.
	 */
	public void animateBetween(int start, int end) {
		ObjectAnimator animator = ObjectAnimator.ofInt(this, "number", start, end);
		animator.setDuration(durationTime);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (animationEndListener != null) {
                    animationEndListener.onAnimationEnd();
                }
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
	}

    public void setAnimationEndListener(CustomRunNumberTextView.AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    public class Origin {
		public static final float zeroValue = 0.0f;
	}
}
