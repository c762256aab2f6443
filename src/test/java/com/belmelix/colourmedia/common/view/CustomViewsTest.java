/*
 * Builds each custom view directly in the application context, gives it a fixed size or input, and
 * checks one result. FlowLayout must wrap lines inside its padding with right gravity.
 * CustomSpaceTextView must keep its attribute text after spacing is set, and ShapeBitmapTransform
 * must keep its own corner radius. DragLayout must stay expanded after a fling and then a tap.
 */
package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's own views, each on the input that its screens give it. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void flowLayoutKeepsItsLinesInsideItsPadding() {
        FlowLayout flow = new FlowLayout(context);
        flow.setPadding(10, 0, 10, 0);
        // Right gravity ends each line at the right padding, x = 200 - 10 = 190.
        flow.setGravity(Gravity.RIGHT);
        View first = new View(context), second = new View(context), full = new View(context);
        flow.addView(first, new FlowLayout.FlowLayoutParams(100, 20));
        flow.addView(second, new FlowLayout.FlowLayoutParams(90, 20));
        // A MATCH_PARENT child must take the inner width, 200 - 10 - 10 = 180.
        flow.addView(full, new FlowLayout.FlowLayoutParams(MATCH_PARENT, MATCH_PARENT));
        flow.addView(new View(context), new FlowLayout.FlowLayoutParams(50, 20));

        // Exact width 200 and an unspecified height, so the layout's height is whatever its lines
        // need.
        flow.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

        assertEquals(200, flow.getWidth());
        // 100 + 90 is more than the 180 inside the padding: two lines, each ending at the right padding
        assertEquals(190, first.getRight());
        assertEquals(190, second.getRight());
        // The second line starts at the first line's height, 20, since the top padding is 0.
        assertEquals(20, second.getTop());
        assertEquals(180, full.getWidth());
    }

    @Test
    public void spacedTextKeepsTheTextOfItsLayout() {
        CustomSpaceTextView gold = new CustomSpaceTextView(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "128").build());

        // After setSpacing(2), getText must still give the attribute's text unchanged.
        gold.setSpacing(2);

        assertEquals("128", gold.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedCornersKeepTheirOwnRadius() {
        ShapeBitmapTransform wide = new ShapeBitmapTransform(context, ShapeBitmapTransform.SHAPE_ROUNDED_RECT, 50);
        // A second instance with the default radius, built and discarded; the first must still use
        // 50, so the radius must not be shared between instances.
        new ShapeBitmapTransform(context, ShapeBitmapTransform.SHAPE_ROUNDED_RECT);
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);

        // Glide's BitmapPoolAdapter keeps no bitmaps, so the transform gets a new bitmap to draw
        // into.
        Bitmap shaped = wide.transform(new BitmapPoolAdapter(), photo, 100, 100);

        // The centre stays opaque red.
        assertEquals(Color.RED, shaped.getPixel(50, 50));
        // (10, 10) lies outside a 50 dp corner
        assertEquals(0, Color.alpha(shaped.getPixel(10, 10)));
    }

    @Test
    public void tapAfterShortUpwardFlingKeepsPanelExpanded() {
        // First child, then the content panel, added by hand; onFinishInflate is called directly
        // because nothing is inflated.
        DragLayout drag = new DragLayout(context);
        drag.addView(new View(context));
        LinearLayout content = new LinearLayout(context);
        content.addView(new View(context), new LinearLayout.LayoutParams(MATCH_PARENT, 100));
        drag.addView(content);
        drag.onFinishInflate();
        // Gives the DragLayout a parent before measuring and layout.
        new FrameLayout(context).addView(drag);
        drag.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
        drag.layout(0, 0, 400, 600);
        // Content moved 500 px down in a 600 px layout: the collapsed panel's band spans y 500 to
        // 600, so the touch at 530 lands on it.
        content.setTranslationY(500);

        // a short quick push up on the collapsed panel's band
        touch(drag, MotionEvent.ACTION_DOWN, 0, 530);
        // Moves up 60 px in 15 ms, fast enough to count as a fling.
        touch(drag, MotionEvent.ACTION_MOVE, 5, 510);
        touch(drag, MotionEvent.ACTION_MOVE, 10, 490);
        touch(drag, MotionEvent.ACTION_MOVE, 15, 470);
        touch(drag, MotionEvent.ACTION_UP, 15, 470);
        // One second of looper time lets the settling animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DragLayout.STATE_EXPANDED, drag.getSlideState());

        // A tap at y 50 with 50 ms between down and up and no move.
        touch(drag, MotionEvent.ACTION_DOWN, 1000, 50);
        touch(drag, MotionEvent.ACTION_UP, 1050, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(DragLayout.STATE_EXPANDED, drag.getSlideState());
    }

    /**
     * Every event has down time 0, x = 200 and meta state 0; only time, action and y vary.
     * Recycling returns the event to MotionEvent's pool.
     */
    private static void touch(View view, int action, long time, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, 200, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
