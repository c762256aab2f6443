/*
 * Lets the user drag the second child's content up and down between two resting positions:
 * translation 0 (expanded) and the collapse range, which is the content's measured height minus
 * the height of its first child. dispatchTouchEvent records where a gesture starts and sets
 * dragging once a move passes the touch slop inside the first child's current span.
 * onInterceptTouchEvent then takes the gesture, so onTouchEvent moves the content, reports
 * progress to the SlidingChangeListener and, on release, picks a resting position from drag
 * distance and fling speed. It animates there with the one shared animator that expand and
 * collapse also use. onFinishInflate must run first, since it binds the children and builds that
 * animator.
 */
package com.belmelix.colourmedia.common.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.ixberix.colourmedia.R;

public class DragLayout extends FrameLayout {

    /**
     * Values returned by getSlideState: expanded only when the content's translation is exactly 0,
     * dragging while a drag is live, and collapsed for every other translation, including midway
     * ones.
     */
    public static final int STATE_EXPANDED = 0x00;
    public static final int STATE_DRAGGING = 0x01;
    public static final int STATE_COLLAPSED = 0x02;

    /**
     * Direction codes passed to both listener callbacks; animateTranslation picks UP when the
     * content moves toward translation 0.
     */
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;

    /**
     * May stay null; every callback site checks it first.
     */
    public SlidingChangeListener slidingChangeListener;
    /**
     * The mode is read from the dragMode attribute. Only MODE_DOWN moves the content; the other
     * modes leave the drag offset as it was.
     */
    private static final int MODE_NONE = 0x00000000;// 无模式
    private static final int MODE_UP = 0x00000001;
    private static final int MODE_DOWN = 0x00000002;
    private static final int MODE_BOTH = 0x00000003;

    /** view的滑动模式 */
    private int slideMode;
    /** 最小的fling事件响应速度 */
    public float minFlingVelocity = 2000;
    /** view 内容 */
    private View contentView;
    /** view 头部 */
    private View headerView;
    private Scroller scroller;
    /** 当前滚动向偏移量 */
    int currentDragOffset = 0;
    /** 滑动开始时的translation */
    float startTranslation = 0;
    /** 按下时的x */
    private int touchDownX = 0;
    /** 按下时的y */
    private int touchDownY = 0;

    /** true说明已经到了边界 */
    private boolean edgeReached = false;

    /** 上下滑动必须要到达的临界值 */
    private int slideCriticalValue = 0;
    /**
     * One animator on the content's translationY, shared by drag release, expand and collapse;
     * each run takes 350 ms and animateTranslation sets new end values before starting it.
     */
    ObjectAnimator translationAnimator;
    /** true说明此时正处于拖动状态 */
    public boolean dragging = false;

    /** 速度测量类 */
    private VelocityTracker velocityTracker = null;

    /** 滑动方向 */
    private int animationDirection = 0;

    /**
     * The two shorter constructors end here, so attributes are always read.
     */
    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * dragMode defaults to MODE_DOWN; dragThreshold defaults to 0, which getSlideCriticalValue
     * later replaces with a third of the content height.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DragLayout);
        slideMode = array.getInt(R.styleable.DragLayout_dragMode, MODE_DOWN);
        slideCriticalValue = array
                .getDimensionPixelSize(R.styleable.DragLayout_dragThreshold, 0);
        array.recycle();
        scroller = new Scroller(context);
    }

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads contentView, so it is only valid after inflation.
     */
    public int getSlideState() {
        if (dragging) {
            return STATE_DRAGGING;
        }
        return contentView.getTranslationY() == 0 ? STATE_EXPANDED : STATE_COLLAPSED;
    }

    /**
     * Always animates from the full collapse range to 0, so the run is UP and ends with
     * onStateChanged(DIRECTION_UP); with content 900 px and first child 150 px it animates 750 to
     * 0.
     */
    public void expand() {
        animateTranslation(contentView.getMeasuredHeight()
                - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight(), 0);
    }

    /**
     * Only MODE_DOWN animates, from 0 to the collapse range; every other mode returns without
     * moving the content.
     */
    public void collapse() {
        switch (slideMode) {
            case MODE_DOWN:
                animateTranslation(
                        0,
                        contentView.getMeasuredHeight()
                                - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight());
                break;
            case MODE_UP:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Index 0 becomes the header and index 1 the content; the content must be a ViewGroup with
        // at least one child, because most methods cast it and read getChildAt(0).
        if (getChildCount() != 2) {
            throw new IllegalArgumentException("该view只支持2个子控件");
        }
        headerView = getChildAt(0);
        contentView = getChildAt(1);
        // The 0 to 0 values are never played as they stand, because animateTranslation sets the
        // real start and end before each start.
        translationAnimator = ObjectAnimator.ofFloat(contentView, "translationY", 0, 0).setDuration(350);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (slidingChangeListener != null) {
                    if (animationDirection == DIRECTION_UP) {
                        // UP reports the fraction of the way toward expanded: range 750 and
                        // animated value 300 give 1 - 300/750 = 0.6; DOWN reports 300/750 = 0.4,
                        // the fraction collapsed.
                        slidingChangeListener.onSlide(1 - (float) animation.getAnimatedValue()
                                / (contentView.getMeasuredHeight() - ((ViewGroup) contentView)
                                .getChildAt(0).getMeasuredHeight()), DIRECTION_UP);
                    } else if (animationDirection == DIRECTION_DOWN) {
                        slidingChangeListener.onSlide((float) animation.getAnimatedValue()
                                / (contentView.getMeasuredHeight() - ((ViewGroup) contentView)
                                .getChildAt(0).getMeasuredHeight()), DIRECTION_DOWN);
                    }
                }
            }
        });
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The state argument is a DIRECTION constant, not a STATE constant; Android also
                // calls onAnimationEnd after a cancel, so a cancelled run still reports.
                if (slidingChangeListener != null) {
                    if (animationDirection == DIRECTION_UP) {
                        slidingChangeListener.onStateChanged(DIRECTION_UP);
                    } else if (animationDirection == DIRECTION_DOWN) {
                        slidingChangeListener.onStateChanged(DIRECTION_DOWN);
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Once dispatchTouchEvent has set dragging, returning true sends ACTION_CANCEL to the child
     * that had the gesture, and routes the rest of it to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dragging) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Coordinates are in this layout's space and truncated to whole pixels.
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child consumed the down; dispatchTouchEvent has already
                // stored the same point.
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = eventX - touchDownX;
                int dy = eventY - touchDownY;
                switch (slideMode) {
                    // 只上推的模式
                    case MODE_UP:
                        break;
                    case MODE_DOWN:
                        // The offset is the total distance since touch down, not a per-event
                        // delta; positive means downward.
                        currentDragOffset = dy;
                        // An offset past the content height snaps to the collapse range: content
                        // 900, first child 150, dy 950 gives 750.
                        if (currentDragOffset > contentView.getMeasuredHeight()) {
                            currentDragOffset = contentView.getMeasuredHeight()
                                    - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight();
                        }
                        // 起始位置已在顶部时,上推(currentDragOffset < 0)保持不动
                        if (startTranslation <= 0 && currentDragOffset < 0) {
                            currentDragOffset = 0;
                        }

                        // 起始位置已在底部时,下拉(currentDragOffset > 0)保持不动
                        if (startTranslation >= contentView.getMeasuredHeight()
                                - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight()
                                && currentDragOffset > 0) {
                            currentDragOffset = 0;
                        }
                        break;
                }
                // Obtained on the first move and reused for later gestures; it is cleared, not
                // replaced, on release.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                // Translation is start plus offset, clamped to [0, range]: start 600 plus offset
                // 200 with range 750 gives 800, which becomes 750.
                if (startTranslation + currentDragOffset <= 0) {
                    contentView.setTranslationY(0);
                } else if (startTranslation
                        + currentDragOffset >= contentView.getMeasuredHeight()
                        - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight()) {
                    contentView
                            .setTranslationY(contentView.getMeasuredHeight()
                                    - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight());
                } else {
                    contentView.setTranslationY(startTranslation + currentDragOffset);
                }
                // The sign of the offset picks the direction, and the fraction follows the same
                // formulas as the animator's update listener.
                if (slidingChangeListener != null) {
                    if (currentDragOffset > 0) {
                        slidingChangeListener.onSlide(contentView.getTranslationY()
                                / (contentView.getMeasuredHeight() - ((ViewGroup) contentView)
                                .getChildAt(0).getMeasuredHeight()), DIRECTION_DOWN);
                        // 滑动到底部
                        if ((int) contentView.getTranslationY() == contentView
                                .getMeasuredHeight()
                                - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight()
                                && !edgeReached) {
                            // edgeReached makes onStateChanged fire once per arrival at an edge;
                            // it clears when the content leaves that edge, so a later return fires
                            // again.
                            edgeReached = true;
                            slidingChangeListener.onStateChanged(DIRECTION_DOWN);
                        } else if ((int) contentView.getTranslationY() != contentView
                                .getMeasuredHeight()
                                - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight()) {
                            edgeReached = false;
                        }
                    } else if (currentDragOffset < 0) {
                        slidingChangeListener.onSlide(1 - contentView.getTranslationY()
                                / (contentView.getMeasuredHeight() - ((ViewGroup) contentView)
                                .getChildAt(0).getMeasuredHeight()), DIRECTION_UP);
                        // 滑动到顶部
                        if ((int) contentView.getTranslationY() == 0 && !edgeReached) {
                            edgeReached = true;
                            slidingChangeListener.onStateChanged(DIRECTION_UP);
                        } else if ((int) contentView.getTranslationY() != 0) {
                            edgeReached = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // 0 means expanded. With content 900, first child 150 and threshold 300: from 0 a
                // drag of 400 settles at 750 and a drag of 200 returns to 0; from 750 a drag of
                // -100 stays at 750 and a drag of -400 goes to 0.
                int finalOffset = 0;
                switch (slideMode) {
                    case MODE_DOWN:
                        if (currentDragOffset > getSlideCriticalValue()) {
                            finalOffset = contentView.getMeasuredHeight()
                                    - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight();
                        }
                        // 下滑一段距离后保持不动
                        if (startTranslation >= contentView.getMeasuredHeight()
                                - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight()
                                && currentDragOffset >= 0) {
                            finalOffset = contentView.getMeasuredHeight()
                                    - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight();
                        }
                        // 上滑并且小于slideCriticalValue的情况下保持不动
                        if (currentDragOffset < 0 && currentDragOffset > -getSlideCriticalValue()) {
                            finalOffset = contentView.getMeasuredHeight()
                                    - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight();
                        }
                        break;
                    case MODE_UP:
                        break;
                }
                // Covers a release with no move before it, so the velocity call below still has a
                // tracker.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                // Units of 1000 give pixels per second, the same unit as minFlingVelocity. These
                // fling checks sit outside the mode switch, so they apply in every mode and
                // override the threshold result.
                velocityTracker.computeCurrentVelocity(1000);
                float vY = velocityTracker.getYVelocity();
                if (vY > minFlingVelocity) {

                    finalOffset = contentView.getMeasuredHeight()
                            - ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight();
                }
                if (vY < -minFlingVelocity) {
                    finalOffset = 0;
                }
                velocityTracker.clear();
                // Skips the animation when the content already rests at the target, so a fling
                // that ends at an edge starts no extra run.
                if (contentView.getTranslationY() != finalOffset) {
                    animateTranslation(contentView.getTranslationY(), finalOffset);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the whole gesture keeps arriving here.
        return true;
    }

    /**
     * Children still receive every event through super; this method only records gesture state and
     * decides when a drag starts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                // The starting translation and a zeroed offset give onTouchEvent the base for the
                // whole gesture.
                startTranslation = contentView.getTranslationY();
                currentDragOffset = 0;
                dragging = false;
                super.dispatchTouchEvent(ev);
                // Returning true even when no child handled the down keeps the later events of
                // this gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // While a settle animation runs, moves cannot start a drag; they still pass to the
                // children.
                if (translationAnimator != null && translationAnimator.isRunning()) {
                    break;
                }
                float touchY = ev.getY();
                float translationY = contentView.getTranslationY();
                // The grab area is the content's first child: at translation 600 with a 150 px
                // first child, only a y between 600 and 750 starts a drag.
                int viewHeight = ((ViewGroup) contentView).getChildAt(0).getMeasuredHeight();
                // Within the touch slop the gesture stays with the children. Past it, a drag starts
                // only if the point lies inside the content's first child as currently translated.
                if (Math.abs(touchY - touchDownY) < ViewConfiguration.getTouchSlop()) {
                    // 校验不通过,子view接受触摸
                } else {
                    // 判断当前触摸点是否在可拖动view的高度范围内
                    if (touchY > translationY && touchY < viewHeight + translationY) {
                        // 禁止父view拦截触摸事件,由本view处理拖动
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // The next onInterceptTouchEvent sees this and takes over the gesture.
                        dragging = true;
                    } else {
                        // 不在区间内,子view接受触摸
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only cancel lets the parent intercept again.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 获得slideCriticalValue值,为0时取内容高度的三分之一 */
    private int getSlideCriticalValue() {
        // Zero is replaced by a third of the content's measured height and kept, so 900 px gives
        // 300 from then on, even if the size changes later.
        if (slideCriticalValue == 0) {
            slideCriticalValue = contentView.getMeasuredHeight() / 3;
        }
        return slideCriticalValue;
    }

    /**
     * Passing 0 brings back the one-third default the next time the value is needed.
     */
    public void setSlideCriticalValue(int slideCriticalValue) {
        this.slideCriticalValue = slideCriticalValue;
    }

    /**
     * Direction is UP only when start is larger than the end; equal values count as DOWN.
     */
    private void animateTranslation(float start, float finalPosition) {
        translationAnimator.setFloatValues(start, finalPosition);
        if (start > finalPosition) {
            animationDirection = DIRECTION_UP;
        } else {
            animationDirection = DIRECTION_DOWN;
        }
        translationAnimator.start();
    }

    public void setOnSlidingChangeListener(SlidingChangeListener listener) {
        slidingChangeListener = listener;
    }

    /**
     * onSlide gets a fraction from 0 to 1 while dragging, plus a DIRECTION code; onStateChanged
     * also receives a DIRECTION code.
     */
    public interface SlidingChangeListener {
        void onSlide(float percent, int direction);

        void onStateChanged(int state);
    }
}
