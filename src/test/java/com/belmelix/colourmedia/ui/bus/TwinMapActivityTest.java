/*
 * Checks the line detail map in two ways. In the first, it is reached by typing 1 into the search
 * page and picking 1路. In the second, it is opened from an intent that holds only the line's id,
 * name and end station, with no line data. BusUi.waitFor holds until the nearest-station label
 * appears, and that label marks the line data as loaded.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belmelix.colourmedia.AppRun;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwinMapActivityTest {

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
    public void lineDetailShowsFareTimesStationsAndArrivalsAtTappedStation() {
        Activity search = BusUi.openSearch();
        BusUi.type(search, "1");
        TwinMapActivity twin = (TwinMapActivity) AppRun.start(BusUi.pick(search, "1路"));
        BusUi.waitFor(twin, "天安门东（离我最近）");

        List<String> texts = AppRun.texts(twin);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "1路", "公主坟", "国贸", "05:00", "23:00", "票价 2-3 元", "天安门东（离我最近）")));

        // 天安门西 is the fifth station
        ListView stations = twin.findViewById(R.id.station_list);
        // setSelection brings row 4 into view before that row is clicked.
        stations.setSelection(4);
        shadowOf(stations).performItemClick(4);
        AppRun.settle();
        texts = AppRun.texts(twin);
        // under it: minutes of the coming buses, or the server's word that none is coming
        String under = texts.get(texts.indexOf("天安门西") + 1);
        // Accepts minutes as a bare number or one of three words the server can send instead.
        assertTrue(texts.toString(), under.matches("\\d+|已到站|等待发车|不在运营时间"));
    }

    @Test
    public void refreshTappedBeforeTheLineHasLoadedWaitsForIt() {
        // as a favourite opens its line: no line data in the intent
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwinMapActivity.class)
                .putExtra("buslineid", "110100000001").putExtra("buslinename", "1路").putExtra("endstation", "国贸");
        // Built with setup directly, so the refresh tap comes before the line request has
        // returned.
        TwinMapActivity twin = Robolectric.buildActivity(TwinMapActivity.class, intent).setup().get();
        twin.findViewById(R.id.refresh_info).performClick();
        BusUi.waitFor(twin, "天安门东（离我最近）");
        assertTrue(AppRun.texts(twin).toString(), AppRun.texts(twin).contains("天安门东（离我最近）"));
    }
}
