package com.belmelix.colourmedia.common.bus;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.ui.base.MainActivity;
import com.belmelix.common.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.ZoneOffset;
import java.util.TimeZone;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The daily count of red packets on the map, as MainActivity.onResume keeps it: two on a new day,
 * topped up to two once an hour has passed since the last ones came out, at most 12 a day.
 */
@RunWith(RobolectricTestRunner.class)
public class ChickenCacheTest {

    private static final long HOUR = 60 * 60 * 1000;
    private TimeZone zone;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
        // a zone where it is about noon now, so that two hours ago is still today
        zone = TimeZone.getDefault();
        int utcHour = (int) (System.currentTimeMillis() / HOUR % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)));
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.settle();
    }

    @After
    public void tearDown() {
        AppServer.stop();
        TimeZone.setDefault(zone);
        // as a new process starts
        ChickenCache.realTimeEnabled = true;
    }

    /** The user comes back to the map when the last packets came out hoursAgo, with these counts. */
    private void returnToMap(double hoursAgo, int left, int produced) {
        SpUtils.put("chicken_mark_time", System.currentTimeMillis() - (long) (hoursAgo * HOUR));
        ChickenCache.setChickenCount(left);
        ChickenCache.setProducedCount(produced);
        main.pause().resume();
    }

    private static void assertCounts(int left, int produced) {
        assertEquals(left, ChickenCache.getChickenCount());
        assertEquals(produced, ChickenCache.getProducedCount());
    }

    @Test
    public void newDayStartsWithTwo() {
        returnToMap(24, 0, 12);
        assertCounts(2, 2);
    }

    @Test
    public void topUpToTwoOnlyOnceAnHourPassed() {
        returnToMap(0.5, 0, 4);
        assertCounts(0, 4);

        returnToMap(2, 0, 4);
        assertCounts(2, 6);
        returnToMap(2, 1, 6);
        assertCounts(2, 7);
    }

    @Test
    public void noMoreThanTwelveADay() {
        returnToMap(2, 0, 11);
        assertCounts(1, 12);
        assertTrue(ChickenCache.realTimeEnabled);

        returnToMap(2, 0, 12);
        assertCounts(0, 12);
        assertFalse(ChickenCache.realTimeEnabled);
    }
}
