/*
 * Swipe-to-refresh layout that can tie the pull gesture to a chosen scrolling child and can hand
 * touches inside targetView entirely to the children. onInterceptTouchEvent stores in
 * touchInTarget whether each event falls inside targetView's on-screen bounds, and onTouchEvent
 * reads that flag, so interception must run first for each event.
 */
package com.belmelix.common.view;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollUpChild;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollUpChild != null) {
            // Refresh stays blocked while the chosen child can still scroll toward its top; -1
            // means upward.
            return ViewCompat.canScrollVertically(scrollUpChild, -1);
        } else {
            return super.canChildScrollUp();
        }
    }

    public void setScrollUpChild(View view) {
        this.scrollUpChild = view;
    }

    public View targetView;
    public boolean touchInTarget;


    public static RectF getViewRect(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        return new RectF(location[0],
                location[1],
                location[0] + v.getWidth(),
                location[1] + v.getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent always sees the event first so its drag tracking stays current. This result
        // is discarded, and the parent may be called a second time below.
        super.onInterceptTouchEvent(ev);

        int currentX = (int) ev.getRawX();
        int currentY = (int) ev.getRawY();

        if (targetView == null) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Raw coordinates are screen-based, like getLocationOnScreen, so the test does not
            // depend on where this layout sits.
            touchInTarget = getViewRect(targetView).contains(currentX, currentY);
            if (touchInTarget) {
                return false;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchInTarget) {
            return false;
        } else {
            return super.onTouchEvent(ev);

        }
    }
}
