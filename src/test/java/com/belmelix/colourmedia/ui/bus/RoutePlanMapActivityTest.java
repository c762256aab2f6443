package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.belmelix.colourmedia.AppRun;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanMapActivityTest {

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

    @Test
    public void tappedPlanDrawnOnMapWithStepsAndPagesToNextPlan() {
        Activity plans = BusUi.planTo("北京站");
        ((ListView) plans.findViewById(R.id.bus_result_list)).getChildAt(0).performClick();
        RoutePlanMapActivity planMap = (RoutePlanMapActivity) AppRun.start(AppRun.nextStarted(plans));

        List<String> texts = AppRun.texts(planMap);
        // walk to 天安门东, 1路 to 东单, 2路 to 北京站
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "1路 → 2路", "天安门东", "1路", "( 国贸方向 )", "东单", "2路", "( 北京站方向 )", "北京站")));
        LatLng shown = centre(planMap);

        // the next plan rides other lines: its route is drawn and the map fits it
        ViewPager pages = planMap.findViewById(R.id.vp_route_detail);
        pages.setCurrentItem(1);
        AppRun.settle();
        assertEquals(1, pages.getCurrentItem());
        assertNotEquals(shown, centre(planMap));
    }

    private static LatLng centre(RoutePlanMapActivity planMap) {
        return planMap.mv_route_map.getMap().getProjection().fromScreenLocation(new Point(
                planMap.mv_route_map.getWidth() / 2, planMap.mv_route_map.getHeight() / 2));
    }
}
