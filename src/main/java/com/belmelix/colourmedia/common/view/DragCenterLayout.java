/*
 * Holds exactly two children and lets the user drag the second one vertically over the first by
 * changing its translationY. The drag is clamped between 0 (open) and totalDistance (closed), with
 * a middle stop at criticalValue. onInterceptTouchEvent claims a vertical drag only inside a band
 * near the current translation, and onTouchEvent moves the view and reports progress. On release
 * the view snaps to a stop through one shared animator. setTotalDistance must be called before
 * anything can move, since totalDistance starts at 0.
 */
package com.belmelix.colourmedia.common.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.UiUtils;

public class DragCenterLayout extends FrameLayout {
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;
	/**
	 * onSlideStateChanged receives DIRECTION_UP, DIRECTION_DOWN or this value as its slideState,
	 * never the STATE_* constants, which only getSlideState returns.
	 */
	public static final int CALLBACK_CRITICAL = 10;
	public static final int STATE_OPEN = 2;// 展开
	public static final int STATE_SLIDING = 3;
	public static final int STATE_CRITICAL = 4;// 半开半主
	public static final int STATE_CLOSED = 5;// 主屏幕

	private View firstChildView;// 主布局
	public View slidingView;// 处于view外面的view ，即会被拉上去的

	private int slideDirection = -1;
	private VelocityTracker velocityTracker = null;
	private boolean dragging = false;
	private int totalDistance = 0;
	private float animStartY = 0;
	private float animEndY = 0;
	private int flingVelocity = 2500;

	private int lastTouchX;
	private int lastTouchY;

	public int criticalValue;
	/**
	 * Releases within this distance of criticalValue, on either side, snap to it; 0 removes the
	 * middle stop.
	 */
	private int halfCriticalValue;
	private boolean supportCenter = true;

	private ObjectAnimator slideAnimator;

	private SlidingChangeListener slidingChangeListener;

	public DragCenterLayout(Context context) {
		this(context, null);
	}

	public DragCenterLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragCenterLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 stays underneath and child 1 is the one that slides.
		if (getChildCount() != 2) {
			throw new IllegalArgumentException("该view只支持2个子控件");
		}
		firstChildView = getChildAt(0);

		slidingView = getChildAt(1);
		// One animator is reused for every snap; animateTo replaces its values before each start.
		slideAnimator = ObjectAnimator.ofFloat(slidingView, "translationY", 0, 0).setDuration(250);
		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (slidingChangeListener != null) {
					if (slideDirection == DIRECTION_DOWN) {
						// Progress is the animated value divided by the travel length: going from
						// 400 to 0, the value 200 gives 0.5. Animations tagged DIRECTION_UP report
						// nothing here.
						slidingChangeListener.onSliding((float) (animation.getAnimatedValue()) / Math.abs(animEndY - animStartY), DIRECTION_DOWN);
					} else if (slideDirection == DIRECTION_UP) {
					}
				}
			}
		});
		slideAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				if (slidingChangeListener != null) {
					// Compared after truncating to int; ending on the middle stop is reported as
					// CALLBACK_CRITICAL whichever way the view moved.
					if ((int) slidingView.getTranslationY() == criticalValue) {
						slidingChangeListener.onSlideStateChanged(CALLBACK_CRITICAL, (int) (slidingView.getTranslationY()));
					} else if (slideDirection == DIRECTION_DOWN) {
						slidingChangeListener.onSlideStateChanged(DIRECTION_DOWN, (int) slidingView.getTranslationY());
					} else if (slideDirection == DIRECTION_UP) {
						slidingChangeListener.onSlideStateChanged(DIRECTION_UP, (int) slidingView.getTranslationY());
					}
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

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Derives criticalValue and halfCriticalValue from totalDistance only if no critical value
		// has been set yet.
		getSlideCriticalValue();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Recorded before the children or onInterceptTouchEvent see the press, so the
				// first move's dy is measured from the press point.
				lastTouchX = (int) ev.getX();
				lastTouchY = (int) ev.getY();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		float translationY = slidingView.getTranslationY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = (int) event.getX();
				lastTouchY = (int) event.getY();
				// Returning true on down keeps the later move and up events coming to this view.
				return true;
			case MotionEvent.ACTION_MOVE:
				int dy = y - lastTouchY;
				float newDistance = translationY + dy;

				if (newDistance > totalDistance) {
					newDistance = totalDistance;
				} else if (newDistance < 0) {
					newDistance = 0;
				}
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				}
				velocityTracker.addMovement(event);
				slidingView.setTranslationY(newDistance);

				if (slidingView.getTranslationY() > translationY) {
					// A growing translationY is tagged DIRECTION_UP and a shrinking or unchanged
					// one DIRECTION_DOWN; animateTo uses the same convention.
					slideDirection = DIRECTION_UP;
				} else {
					slideDirection = DIRECTION_DOWN;
				}
				if (slidingChangeListener != null) {
					if (slideDirection == DIRECTION_DOWN) {
						// Drag callbacks pass the absolute translationY, unlike the animator,
						// which passes a fraction. DIRECTION_UP is reported only at or past
						// criticalValue.
						slidingChangeListener.onSliding(newDistance, DIRECTION_DOWN);
					} else if (slideDirection == DIRECTION_UP) {
						if (newDistance >= criticalValue) {
							slidingChangeListener.onSliding(newDistance, DIRECTION_UP);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				dragging = false;
				if (slidingView.getTranslationY() <= halfCriticalValue) {// 判断属于最上面一层
				}
				// With totalDistance 800 (critical 400, half 200), a release below 200 goes to 0,
				// 200 to 600 goes to 400, and above 600 goes to 800. With halfCriticalValue 0 only
				// the last rule applies, so a release above 400 closes and any lower one opens.
				int finalY = 0;
				if (halfCriticalValue != 0) {

					if (halfCriticalValue <= slidingView.getTranslationY() && slidingView.getTranslationY() < criticalValue) {

						finalY = criticalValue;
					}

					if (criticalValue <= slidingView.getTranslationY() && slidingView.getTranslationY() <= criticalValue + halfCriticalValue) {
						finalY = criticalValue;
					}
				}

				if (slidingView.getTranslationY() > criticalValue + halfCriticalValue) {
					finalY = totalDistance;
				}

				// the tracker only exists after a move event
				if (velocityTracker != null) {
					velocityTracker.computeCurrentVelocity(1000);
					// A negative y velocity means the finger moved up the screen; a fling faster
					// than flingVelocity overrides the position rule and opens fully.
					if (velocityTracker.getYVelocity() < -flingVelocity) {
						finalY = 0;
					}
					velocityTracker.clear();
				}
				animateTo(slidingView.getTranslationY(), finalY);
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
			default:
				break;
		}
		lastTouchX = x;
		lastTouchY = y;
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean isIntercept = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = (int) event.getX();
				lastTouchY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float translationY = slidingView.getTranslationY();
				int dx = x - lastTouchX;
				int dy = y - lastTouchY;
				lastTouchX = x;
				lastTouchY = y;
				Logger.error(lastTouchY + "", "mlastY");
				float newDistance = translationY + dy;
				Logger.error(newDistance + "", "newTranslationY");
				// Only a mostly vertical move counts as a drag.
				if (Math.abs(dy) - Math.abs(dx) > 0) {
					dragging = true;
					if (newDistance > totalDistance) {
						newDistance = totalDistance;
					} else if (newDistance < 0) {
						newDistance = 0;
					}
					// lastTouchY already holds this event's y here. The drag is taken only inside
					// a band 100 dp tall that starts at the clamped new translationY.
					if (lastTouchY > newDistance && lastTouchY < newDistance + UiUtils.dpToPx(100.0F)) {
						isIntercept = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				dragging = false;
				isIntercept = super.onInterceptTouchEvent(event);
				break;
			default:
				isIntercept = super.onInterceptTouchEvent(event);
				break;
		}

		return isIntercept;
	}

	private int getSlideCriticalValue() {
		if (criticalValue == 0) {
			criticalValue = totalDistance / 2;
			halfCriticalValue = criticalValue / 2;
		}
		return criticalValue;
	}

	/**
	 * Always resets criticalValue to half the distance, so call setSlideCriticalValue after this
	 * to keep a custom stop.
	 */
	public void setTotalDistance(int totalDistance) {
		this.totalDistance = totalDistance;
		criticalValue = totalDistance / 2;
		halfCriticalValue = criticalValue / 2;
	}

	public void setSlideCriticalValue(int criticalValue) {
		this.criticalValue = criticalValue;
		halfCriticalValue = this.criticalValue / 2;
	}

	public void setSupportCenter(boolean supportCenter) {
		this.supportCenter = supportCenter;
		if (!supportCenter) {
			// Removes the middle stop on release. A later setSupportCenter(true), setTotalDistance
			// or setSlideCriticalValue restores it.
			halfCriticalValue = 0;
		} else {
			halfCriticalValue = getSlideCriticalValue() / 2;
		}
	}

	private void animateTo(float startY, float endY) {
		slideAnimator.setFloatValues(startY, endY);
		animStartY = startY;
		animEndY = endY;
		if (startY > endY) {
			slideDirection = DIRECTION_DOWN;
		} else {
			slideDirection = DIRECTION_UP;
		}
		slideAnimator.start();
	}

	public void slideToOpen() {
		animateTo(slidingView.getTranslationY(), 0);
	}

	public void slideToClose() {
		animateTo(slidingView.getTranslationY(), totalDistance);
	}

	public void moveToCritical() {
		// Jumps without animation, so no listener callback is made.
		slidingView.setTranslationY(criticalValue);
	}

	public void setOnSlidingChangeListener(SlidingChangeListener slidingChangeListener) {
		this.slidingChangeListener = slidingChangeListener;
	}

	public int getSlideState() {
		float translationY = slidingView.getTranslationY();
		// Exact float comparisons, so any position between the stops, including mid-animation,
		// returns STATE_SLIDING. The 0 check comes first, so it wins if criticalValue is 0.
		if (translationY == 0) {
			return STATE_OPEN;
		}
		if (translationY == criticalValue) {
			return STATE_CRITICAL;
		}
		if (translationY == totalDistance) {
			return STATE_CLOSED;
		}
		return STATE_SLIDING;

	}

	public interface SlidingChangeListener {
		void onSliding(float offset, int dir);

		void onSlideStateChanged(int slideState, int offset);
	}
}
