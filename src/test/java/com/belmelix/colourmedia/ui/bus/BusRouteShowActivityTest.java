/*
 * Follows a rider from the search page to a station page. The test types 5, picks 5路 into
 * TwinMapActivity and waits for the nearest-station label. It then taps the 南池子 marker and its
 * info bubble, and starts the station page that opens. That page must list the station, the line
 * with both end stations and an arrival state, and its first bus row must start TwinMapActivity
 * for 5路.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.maps.model.Marker;
import com.belmelix.colourmedia.AppRun;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
// a phone's screen: the map fits the whole line inside its 200 px padding
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BusRouteShowActivityTest {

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
    public void stationBubbleListsItsLinesWithArrivalAndRowOpensLine() {
        Activity search = BusUi.openSearch();
        BusUi.type(search, "5");
        TwinMapActivity twin = (TwinMapActivity) AppRun.start(BusUi.pick(search, "5路"));
        BusRouteMapFragment map = twin.mapFragment;
        // the camera comes to my station with the first buses
        BusUi.waitFor(twin, "天安门东（离我最近）");
        for (Marker station : map.stationMarkers) {
            // Every station marker titled 南池子 is tapped; BusUi.tap drags the map first when the
            // point lies near an edge.
            if (station.getTitle().equals("南池子")) {
                BusUi.tap(twin, map.aMap, station.getPosition());
            }
        }
        // the station's info bubble
        BusUi.tap(twin, map.aMap, map.stationMarker.getPosition());
        Activity show = AppRun.start(AppRun.nextStarted(twin));

        List<String> texts = AppRun.texts(show);
        assertTrue(texts.toString(), texts.contains("南池子") && texts.contains("5路"));
        assertTrue(texts.toString(), texts.contains("德胜门") && texts.contains("永定门"));
        // Any of three arrival states passes, because the live bus positions at the moment of the
        // check decide which one shows.
        assertTrue(texts.toString(), texts.contains("站后到达") || texts.contains("即将到站") || texts.contains("等候发车"));

        show.findViewById(R.id.ll_first_bus_info).performClick();
        Intent line = AppRun.nextStarted(show);
        assertEquals(TwinMapActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("5路", line.getStringExtra("buslinename"));
    }
}

