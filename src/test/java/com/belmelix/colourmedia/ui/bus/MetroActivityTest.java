/*
 * Opens the line detail screen directly, with the line name, id, end station and city in the
 * intent as a map search would pass them. The test checks that the screen lists the line's
 * stations, times and fare, that it refreshes the signed-in user's info from the server, and that
 * its drag layout toggles between states.
 */
package com.belmelix.colourmedia.ui.bus;

import android.content.Intent;
import android.widget.ListView;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.view.DragLayout;
import com.belmelix.colourmedia.ui.my.SignIn;
import com.belmelix.common.utils.SpUtils;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MetroActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    @Test
    public void lineStationsFromMapSearchListOpensAndClosesUserInfoLoaded() {
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        SignIn.as("13800138000");
        // A stale avatar value is planted first, so the later empty-string check proves the screen
        // reloaded user info and overwrote it.
        SpUtils.put("head_icon", (Object) "stale");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MetroActivity.class)
                .putExtra("buslinename", "1路").putExtra("buslineid", "110100000001")
                .putExtra("endstation", "国贸").putExtra("city", "北京市");
        MetroActivity metro = (MetroActivity) AppRun.start(intent);

        List<String> texts = AppRun.texts(metro);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1路", "公主坟", "国贸", "05:00", "23:00", "票价 2-3 元")));
        // The station list must hold exactly 11 rows for this line's data.
        assertEquals(11, ((ListView) metro.findViewById(R.id.station_list)).getAdapter().getCount());
        // the avatar of the signed-in user, as the server has it (none yet)
        assertEquals("", SpUtils.getString("head_icon", null));

        DragLayout drag = (DragLayout) metro.findViewById(R.id.drag_layout);
        assertEquals(DragLayout.STATE_EXPANDED, drag.getSlideState());
        // Each click on map_list_parent flips the drag layout, first from expanded to collapsed
        // and then back; settle runs the slide before the state is read.
        metro.findViewById(R.id.map_list_parent).performClick();
        AppRun.settle();
        assertEquals(DragLayout.STATE_COLLAPSED, drag.getSlideState());
        metro.findViewById(R.id.map_list_parent).performClick();
        AppRun.settle();
        assertEquals(DragLayout.STATE_EXPANDED, drag.getSlideState());
    }
}
