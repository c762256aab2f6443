/*
 * Checks the bus route plan list. The trip runs from the current location to 北京站, and the start
 * point is then changed through the search page, with the choice returned as an activity result.
 * Other tests cover a line named without its end stations and a destination that has no bus route.
 * PLAN matches one plan's summary line, and firstPlan returns the first text that matches it, so
 * plans can be compared or shown to be absent.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.belmelix.colourmedia.AppRun;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanActivityTest {

    /** A plan's walk, distance and cost, as "3.5公里 | 步行500米 | 4元". */
    private static final String PLAN = "[\\d.]+公?里 \\| 步行[\\d.]+公?[里米] \\| [\\d.]+元";

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    private static String firstPlan(List<String> texts) {
        for (String text : texts) {
            if (text.matches(PLAN)) {
                return text;
            }
        }
        // null means no plan summary is on screen.
        return null;
    }

    @Test
    public void placePickedInSearchListsBusPlansAndStartChangesThroughSearch() {
        Activity plan = BusUi.planTo("北京站");
        List<String> texts = AppRun.texts(plan);
        assertEquals("我的位置", texts.get(0));
        assertEquals("北京站", texts.get(1));
        // first, a change at 东单 from 1路 to 2路, tagged as the fastest, with its minutes
        assertTrue(texts.toString(), texts.indexOf("1路 → 2路") == 2 && texts.get(3).equals("最快") && texts.get(4).matches("\\d+分钟"));
        // Kept to show that the first plan changes once the start point moves.
        String before = firstPlan(texts);
        assertTrue(texts.toString(), before != null);

        plan.findViewById(R.id.tv_start_position).performClick();
        Intent pickStart = AppRun.nextStarted(plan);
        Activity search = AppRun.start(pickStart);
        BusUi.type(search, "王府井");
        BusUi.pick(search, "王府井百货大楼");
        assertTrue(search.isFinishing());
        // receiveResult hands the picker's result code and intent to plan, as onActivityResult
        // would get them, and settle lets the new plans load.
        shadowOf(plan).receiveResult(pickStart, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppRun.settle();

        texts = AppRun.texts(plan);
        assertEquals("王府井百货大楼", texts.get(0));
        assertEquals("北京站", texts.get(1));
        assertNotEquals(before, firstPlan(texts));
    }

    @Test
    public void planOnLineNamedWithoutEndStationsIsListed() throws Exception {
        Activity plan = BusUi.planTo("北京站");
        ListView list = plan.findViewById(R.id.bus_result_list);
        // the line's name as "1路", without "(公主坟--国贸)"
        Field name = BusLineItem.class.getDeclaredField("busLineName");
        name.setAccessible(true);
        // The first plan's first step has its line renamed through the private busLineName field.
        // notifyDataSetChanged and settle then redraw the row, which must still read 1路 → 2路.
        name.set(((BusPath) list.getAdapter().getItem(0)).getSteps().get(0).getBusLine(), "1路");
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        AppRun.settle();
        assertTrue(AppRun.texts(plan).toString(), AppRun.texts(plan).contains("1路 → 2路"));
    }

    @Test
    public void placeWithoutBusRouteSaysNoPlan() {
        Activity search = BusUi.openSearch();
        // Opens the plan screen for 上海 at these coordinates; no bus route reaches it from the test
        // location, so no summary may match PLAN.
        RoutePlanActivity.launch(search, "上海", new LatLonPoint(31.2304, 121.4737));
        Activity plan = AppRun.start(AppRun.nextStarted(search));

        List<String> texts = AppRun.texts(plan);
        assertTrue(texts.toString(), texts.contains("没有找到合适的公交方案"));
        assertFalse(texts.toString(), firstPlan(texts) != null);
    }
}
