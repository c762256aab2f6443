/*
 * Exercises the map view of one bus plan, opened by tapping the first row of the plan list for a
 * trip to 北京站. centre converts the MapView's middle pixel back into coordinates, which lets tests
 * tell whether the camera moved to fit a route. Other tests cover paging between plans, a plan
 * whose first walk has no steps, and the reuse of ride rows in the step list. The last test checks
 * that the orientation sensor listener is released when the screen is closed.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.WalkStep;
import com.belmelix.colourmedia.AppRun;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // The camera centre for the first plan, compared again after paging.
        LatLng shown = centre(planMap);

        // the next plan rides other lines: its route is drawn and the map fits it
        ViewPager pages = planMap.findViewById(R.id.vp_route_detail);
        // Page 1 is the second plan; because it rides other lines, fitting its route must move the
        // map centre.
        pages.setCurrentItem(1);
        AppRun.settle();
        assertEquals(1, pages.getCurrentItem());
        assertNotEquals(shown, centre(planMap));
    }

    @Test
    public void planWhoseFirstWalkHasNoStepsStillDrawsItsRides() {
        Activity plans = BusUi.planTo("北京站");
        ((ListView) plans.findViewById(R.id.bus_result_list)).getChildAt(0).performClick();
        Intent tapped = AppRun.nextStarted(plans);
        LatLng whole = centre((RoutePlanMapActivity) AppRun.start(tapped));

        // the same plan with a walk item that has no walk steps before 1路: the rides still fit the map
        Parcel noSteps = Parcel.obtain();
        noSteps.writeTypedList(new ArrayList<WalkStep>());
        noSteps.writeFloat(0);
        noSteps.writeLong(0);
        noSteps.setDataPosition(0);
        BusPath path = tapped.getParcelableExtra("bus_path");
        // The first step gets the empty walk and the changed path goes back into the same intent.
        // The map must show exactly the same centre as the full plan, so the empty walk leaves the
        // fitted view unchanged.
        path.getSteps().get(0).setWalk(RouteBusWalkItem.CREATOR.createFromParcel(noSteps));
        assertEquals(whole, centre((RoutePlanMapActivity) AppRun.start(tapped.putExtra("bus_path", path))));
    }

    @Test
    public void expandedRideRowReusedForTheNextRideShowsThatRideFolded() {
        Activity plans = BusUi.planTo("北京站");
        ((ListView) plans.findViewById(R.id.bus_result_list)).getChildAt(0).performClick();
        ListView steps = AppRun.start(AppRun.nextStarted(plans)).findViewById(R.id.lv_route_plan);
        // Ride rows are found by view type, so the test does not depend on how many walk rows lie
        // between them.
        List<Integer> rides = new ArrayList<>();
        for (int i = 0; i < steps.getCount(); i++) {
            if (steps.getAdapter().getItemViewType(i) == RoutePlanMapActivity.VIEW_TYPE_BUS) {
                rides.add(i);
            }
        }
        // 1路's row opened, then its view reused for 2路's row as the list scrolls
        View row = steps.getAdapter().getView(rides.get(0), null, steps);
        // ll_open expands the ride row so its stations show in ll_add_station.
        row.findViewById(R.id.ll_open).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_add_station).getVisibility());
        // Passing row as the convertView makes the adapter reuse it for the second ride, which
        // must come back folded.
        steps.getAdapter().getView(rides.get(1), row, steps);
        assertEquals(View.GONE, row.findViewById(R.id.ll_add_station).getVisibility());
    }

    @Test
    public void leftByBackItNoLongerListensToTheOrientationSensor() {
        Activity plans = BusUi.planTo("北京站");
        ((ListView) plans.findViewById(R.id.bus_result_list)).getChildAt(0).performClick();
        // The controller is built without setup, so an orientation sensor can be added to the
        // shadow SensorManager before the activity is created and registers for it.
        ActivityController<RoutePlanMapActivity> planMap = Robolectric.buildActivity(RoutePlanMapActivity.class, AppRun.nextStarted(plans));
        SensorManager sensors = (SensorManager) planMap.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        planMap.setup();
        // setup must have registered a listener; otherwise the empty check at the end would prove
        // nothing.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        planMap.get().findViewById(R.id.iv_back).performClick();
        planMap.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    private static LatLng centre(RoutePlanMapActivity planMap) {
        // Halving the MapView's width and height with integer division gives its centre pixel.
        // fromScreenLocation turns that pixel into the coordinates shown there, which change
        // whenever the camera moves.
        return planMap.mv_route_map.getMap().getProjection().fromScreenLocation(new Point(
                planMap.mv_route_map.getWidth() / 2, planMap.mv_route_map.getHeight() / 2));
    }
}
