/*
 * Places children left to right and wraps them onto a new line when the next one would pass the
 * width inside the padding. onMeasure walks the visible children to find the widest line and the
 * sum of line heights, then sizes the layout from the measure modes. onLayout rebuilds the lines
 * into three parallel lists holding each line's views, height and left offset. The left offset
 * comes from horizontal gravity, and a shared vertical shift for the whole block comes from
 * vertical gravity. Each child can also align within its line through layout_gravity, and children
 * whose height is MATCH_PARENT are measured again to fill their line. Children must carry
 * FlowLayoutParams.
 */
package com.belmelix.colourmedia.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public class FlowLayout extends ViewGroup {

    /**
     * Children added without params get MATCH_PARENT in both directions.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return createLayoutParams(p);
    }

    /**
     * Horizontal START is used on API 14 and later and LEFT before that; vertical TOP is always
     * added.
     */
    private int gravity = (supportsRtlGravity() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;
    /**
     * The three lists are filled in step by onLayout, one entry per line at the same index, and
     * are cleared at the start of each pass.
     */
    private final List<List<View>> lineViews = new ArrayList<>();
    private final List<Integer> lineHeights = new ArrayList<>();
    private final List<Integer> lineOffsets = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyleAttr, 0);
        try {
            // -1 marks a missing attribute; only positive values are applied, so 0 also leaves the
            // default gravity.
            int gravity = array.getInt(R.styleable.FlowLayout_android_gravity, -1);
            if (gravity > 0) {
                setGravity(gravity);
            }
        } finally {
            array.recycle();
        }
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super here is replaced by the setMeasuredDimension call at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width excludes horizontal padding, but the height keeps the full spec size.
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        // widthBound is the widest closed line; heightBound starts with the vertical padding and
        // gains each closed line's height; childX and childY are the current line's width and
        // height.
        int widthBound=0, heightBound = getPaddingTop() + getPaddingBottom(), childX = 0, childY = 0;

        final int childCount = getChildCount();
        for (int i = 0 ; i < childCount; i++) {
            final View child = getChildAt(i);
            final boolean isLastChild = i == (childCount - 1);

            // A GONE last child still has to close the line in progress, or that line's height
            // would be lost.
            if (child.getVisibility() == View.GONE) {
                // if view gone, currentX and currentY won't change
                if (isLastChild) {
                    widthBound = Math.max(widthBound, childX);
                    heightBound += childY;
                }
                continue;
            }

            // The child.measure call further down runs again with specs built from the layout
            // params, and its result is the one read afterward.
            measureChildWithMargins(child, widthMeasureSpec, childX, heightMeasureSpec, heightBound);
            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            int layoutWidth = lp.width;

            // Measure child
            final int childWidthMeasureMode;
            final int childWidthMeasureSize;
            final int childHeightMeasureMode;
            final int childHeightMeasureSize;

            if (layoutWidth == LayoutParams.MATCH_PARENT) {
                // Match parent
                childWidthMeasureMode = MeasureSpec.EXACTLY;
                childWidthMeasureSize = availableWidth - (lp.leftMargin + lp.rightMargin);
            } else if (layoutWidth >= 0) {
                // Use what we have
                childWidthMeasureMode = MeasureSpec.EXACTLY;
                childWidthMeasureSize = layoutWidth;
            } else {
                // Wrap content
                childWidthMeasureMode = MeasureSpec.AT_MOST;
                childWidthMeasureSize = availableWidth;
            }

            int layoutHeight = lp.height;

            // Any height that is not a fixed size is measured AT_MOST the available height, unless
            // the parent is unspecified; MATCH_PARENT is stretched to its line only later, in
            // onLayout.
            if (layoutHeight >= 0) {
                // Use what we have
                childHeightMeasureMode = MeasureSpec.EXACTLY;
                childHeightMeasureSize = layoutHeight;
            } else {
                if (heightMeasureMode == MeasureSpec.UNSPECIFIED) {
                    // Unspecified
                    childHeightMeasureMode = MeasureSpec.UNSPECIFIED;
                    childHeightMeasureSize = 0;
                } else {
                    // Wrap content and fill parent hehaviour is similar

                    childHeightMeasureMode = MeasureSpec.AT_MOST;
                    childHeightMeasureSize = availableHeight;
                }
            }

            child.measure(
                    MeasureSpec.makeMeasureSpec(childWidthMeasureSize, childWidthMeasureMode),
                    MeasureSpec.makeMeasureSpec(childHeightMeasureSize, childHeightMeasureMode)
            );

            // Get child's width
            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            // With 300 px available, a line at 250 and a child 80 px wide, 330 > 300 starts a new
            // line with childX = 80. If the first child is wider than the space, an empty line of
            // height 0 is closed first.
            if (childX + childWidth > availableWidth) {
                // Close the current line and start a new one with this child
                widthBound = Math.max(widthBound, childX);
                heightBound += childY;

                childX = childWidth;
                childY = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                childX += childWidth;
                childY = Math.max(childY, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            // The last child closes whatever line is open.
            if (isLastChild) {
                widthBound = Math.max(widthBound, childX);
                heightBound += childY;
            }
        }

        // Compose width
        widthBound = getPaddingLeft() + getPaddingRight() + widthBound;

        // Compose result
        final int w, h;
        // AT_MOST and UNSPECIFIED report the widest line plus padding; EXACTLY takes the spec
        // size.
        switch (widthMeasureMode) {
            case MeasureSpec.AT_MOST:
                w = widthBound;
                break;

            case MeasureSpec.EXACTLY:
                w = MeasureSpec.getSize(widthMeasureSpec);
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                w = widthBound;
        }

        // Same rule as width, except EXACTLY uses the full spec height.
        switch (heightMeasureMode) {
            case MeasureSpec.AT_MOST:
                h = heightBound;
                break;

            case MeasureSpec.EXACTLY:
                h = availableHeight;
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                h = heightBound;
        }

        // Finish measuring
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lineViews.clear();
        lineHeights.clear();
        lineOffsets.clear();

        int currentX = 0, currentY = getPaddingTop();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight();

        // This local list shadows the field; this.lineViews means the field, the bare name means
        // the line being filled.
        List<View> lineViews = new ArrayList<>();

        // START and END reduce to LEFT and RIGHT under this mask, so alignment does not follow
        // layout direction.
        int alignment = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        final float alignmentMultiplier;

        switch (alignment) {
            case Gravity.CENTER_HORIZONTAL:
                alignmentMultiplier = 0.5f;
                break;
            case Gravity.RIGHT:
                alignmentMultiplier = 1.0f;
                break;
            default:
                alignmentMultiplier = 0f;
                break;
        }

        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            int childW = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childH = child.getMeasuredHeight()+ lp.bottomMargin+ lp.topMargin;

            // Wraps at the width minus padding, as onMeasure does.
            if (currentX + childW > width) {
                lineHeights.add(lineHeight);
                this.lineViews.add(lineViews);
                lineOffsets.add((int)((width - currentX) * alignmentMultiplier) + getPaddingLeft());

                currentX = 0;
                currentY += lineHeight;
                lineHeight = 0;

                lineViews = new ArrayList<>();
            }

            currentX += childW;
            lineHeight = Math.max(lineHeight, childH);

            lineViews.add(child);
        }

        // The open line is closed after the loop, so the lists hold at least one entry even with
        // no children.
        lineHeights.add(lineHeight);
        this.lineViews.add(lineViews);
        lineOffsets.add((int)((width - currentX) * alignmentMultiplier) + getPaddingLeft());

        currentY += lineHeight;

        // The gravity to apply for items on the same row
        int secondaryGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        final int childLayoutHeight;

        switch (secondaryGravity) {
            case Gravity.BOTTOM:
                childLayoutHeight = height - currentY;
                break;
            case Gravity.CENTER_VERTICAL:
                childLayoutHeight = (height - currentY) / 2;
                break;
            default:
                childLayoutHeight = 0;
        }

        int offsetY = getPaddingTop();
        int offsetX;
        int lineHeightFinal;
        View child;
        FlowLayoutParams lp;
        int childWidth, childHeight, layoutTop;

        final int lineViewsCount = this.lineViews.size();
        for (int i = 0; i < lineViewsCount; i++) {
            lineHeightFinal = lineHeights.get(i);
            lineViews = this.lineViews.get(i);
            offsetX = lineOffsets.get(i);

            final int lineViewCount = lineViews.size();
            for (int j = 0; j < lineViewCount; j++) {
                child = lineViews.get(j);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                lp = (FlowLayoutParams) child.getLayoutParams();

                // MATCH_PARENT heights are measured again to fill the line minus vertical margins;
                // the width keeps its own rule.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // Stretch the child to the height of its line
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        child.measure(
                                MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(lineHeightFinal - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY)
                        );
                    } else if (lp.width >= 0) {
                        child.measure(
                                MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(lineHeightFinal - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY)
                        );
                    } else {
                        child.measure(
                                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                                MeasureSpec.makeMeasureSpec(lineHeightFinal - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY)
                        );
                    }
                }

                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();

                layoutTop = 0;

                // Can apply vertical gravity
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            layoutTop = (lineHeightFinal - childHeight - lp.topMargin - lp.bottomMargin) / 2;
                            break;
                        case Gravity.BOTTOM:
                            layoutTop = lineHeightFinal - childHeight - lp.topMargin - lp.bottomMargin;
                            break;
                    }
                }

                // Left is the running line offset plus the left margin; top adds the line top, top
                // margin, child gravity and block shift.
                child.layout(
                        offsetX + lp.leftMargin,
                        offsetY + lp.topMargin + layoutTop + childLayoutHeight,
                        offsetX + childWidth + lp.leftMargin,
                        offsetY + childHeight + lp.topMargin + layoutTop + childLayoutHeight
                );
                offsetX += childWidth + lp.leftMargin + lp.rightMargin;
            }

            offsetY += lineHeightFinal;
        }
    }

    protected FlowLayoutParams createLayoutParams(LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    public FlowLayoutParams createLayoutParams(AttributeSet attr) {
        return new FlowLayoutParams(getContext(), attr);
    }

    protected FlowLayoutParams createDefaultLayoutParams() {
        return new FlowLayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
    }

    /**
     * Params of any other class fail here, and ViewGroup then converts them through
     * generateLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return super.checkLayoutParams(p) && p instanceof FlowLayoutParams;
    }

    /**
     * Missing parts are filled in before storing: CENTER_HORIZONTAL alone becomes
     * CENTER_HORIZONTAL with TOP.
     */
    @TargetApi(14)
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= supportsRtlGravity() ? Gravity.START : Gravity.LEFT;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            requestLayout();
        }
    }

    public int getGravity() {
        return gravity;
    }

    private static boolean supportsRtlGravity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Child gravity is read from android:layout_gravity and defaults to -1.
     */
    public static class FlowLayoutParams extends MarginLayoutParams {

        /**
         * The gravity to apply with the View to which these layout parameters
         * are associated.
         * <p>
         * The default value is -1
         */
        public int gravity = -1;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * layout_gravity is read as an integer, and -1 when absent, which onLayout then ignores.
         */
        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            final TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {
                gravity = array.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
            } finally {
                array.recycle();
            }
        }

        /**
         * gravity stays at -1 for params converted this way.
         */
        public FlowLayoutParams(LayoutParams p) {
            super(p);
        }
    }
}
