package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.ixberix.colourmedia.R;

import org.robolectric.RuntimeEnvironment;

/**
 * What a person does on the bus screens: types into the search box, picks a row of the search
 * list, taps a place on the map or a text.
 */
public class BusUi {

    /** The search page as the map's search box opens it. */
    public static Activity openSearch() {
        return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BusRouteSearchActivity.class));
    }

    public static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_input_busline)).setText(text);
        AppRun.settle();
    }

    /** Scrolls the search list to the first row named so, taps it and returns what it started. */
    public static Intent pick(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.lv_bus_seach);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof NearBusEntity.NearBusBean && name.equals(((NearBusEntity.NearBusBean) row).busline)) {
                list.setSelection(i);
                AppRun.settle();
                list.getChildAt(i - list.getFirstVisiblePosition()).performClick();
                AppRun.settle();
                return AppRun.nextStarted(screen);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Types a place into the search page and picks it: trip planning to it. */
    public static Activity planTo(String place) {
        Activity search = openSearch();
        type(search, place);
        return AppRun.start(pick(search, place));
    }

    /** Lets the screen run until it shows the text (live data comes over the network in real time). */
    public static void waitFor(Activity screen, String text) {
        for (int i = 0; i < 10 && !AppRun.texts(screen).contains(text); i++) {
            AppRun.settle();
        }
    }

    /**
     * A tap on the screen's map just up left of a point of the map (a bubble stands left of its
     * point); first the map is dragged to bring the point to the middle if it is near an edge.
     */
    public static void tap(Activity screen, AMap map, LatLng at) {
        View view = find(screen.getWindow().getDecorView(), TextureMapView.class);
        Point p = map.getProjection().toScreenLocation(at);
        int w = view.getWidth(), h = view.getHeight();
        if (p.x < w / 4 || p.x > w * 3 / 4 || p.y < h / 4 || p.y > h * 3 / 4) {
            touch(view, MotionEvent.ACTION_DOWN, p.x, p.y);
            touch(view, MotionEvent.ACTION_MOVE, (p.x + w / 2) / 2, (p.y + h / 2) / 2);
            touch(view, MotionEvent.ACTION_MOVE, w / 2, h / 2);
            touch(view, MotionEvent.ACTION_UP, w / 2, h / 2);
            AppRun.settle();
            p = map.getProjection().toScreenLocation(at);
        }
        touch(view, MotionEvent.ACTION_DOWN, p.x - 2, p.y - 2);
        touch(view, MotionEvent.ACTION_UP, p.x - 2, p.y - 2);
        AppRun.settle();
    }

    private static void touch(View view, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Taps the shown text (or the row that holds it). */
    public static void tapText(Activity screen, String text) {
        TextView view = (TextView) find(screen.getWindow().getDecorView(), text);
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        AppRun.settle();
    }

    private static View find(View view, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && view.isShown() && what.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
