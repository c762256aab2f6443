/*
 * Tests of the line search page as the home map opens it. setUp brings up the main screen at the
 * test location, and openSearch clicks the map's search box and starts the intent that click
 * produced. Tests type into the box through BusUi and check the listed rows, the detail intent a
 * picked row starts, and the search history kept by BusHelper. One test uses reflection to read
 * the location service's listener list after the page is destroyed.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.common.location.LocationService;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BusRouteSearchActivityTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        // Every test reuses this main screen; openSearch depends on it being set here.
        main = AppRun.start(AppRun.nextStarted(AppRun.launch()));
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    /** The map's search box, as the map opens it (with the nearby lines it loaded). */
    private Activity openSearch() {
        main.findViewById(R.id.search_line_dest).performClick();
        return AppRun.start(AppRun.nextStarted(main));
    }

    @Test
    public void typedLineNameListsMatchesAndPickedLineOpensItsDetail() {
        Activity search = openSearch();
        List<String> texts = AppRun.texts(search);
        // Before anything is typed, the list shows the nearby-lines header and the direction text
        // of a nearby line.
        assertTrue(texts.toString(), texts.contains("附近线路") && texts.contains("开往国贸"));

        BusUi.type(search, "1");
        // pick scrolls to the 1路 row, clicks it and returns the intent it started. The pick also
        // puts 1路 into the history that is checked at the end of the test.
        Intent detail = BusUi.pick(search, "1路");
        texts = AppRun.texts(search);
        // 1路 and 10路 (and 102路) from the server's suggestions
        assertTrue(texts.toString(), texts.contains("1路") && texts.contains("10路"));
        assertFalse(texts.contains("附近线路"));
        assertEquals(TwinMapActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1路", detail.getStringExtra("buslinename"));
        assertEquals("110100000001", detail.getStringExtra("buslineid"));

        // A name that matches no line must produce the empty-result text.
        BusUi.type(search, "火星");
        assertTrue(AppRun.texts(search).contains("没有找到相关结果"));
        // an empty box brings back the shortcuts and the history, now with the picked line
        search.findViewById(R.id.x_parent).performClick();
        AppRun.settle();
        texts = AppRun.texts(search);
        assertTrue(texts.toString(), texts.contains("历史查询") && texts.contains("1路") && texts.contains("设置家的地址"));
        assertFalse(texts.toString(), texts.contains("10路") || texts.contains("没有找到相关结果"));
    }

    @Test
    public void clearingHistoryEmptiesItAndShowsNearbyLines() {
        // The first search page is used only to pick 1路, so the history is not empty when the
        // second page opens.
        BusUi.pick(openSearch(), "1路");
        Activity search = openSearch();
        assertTrue(AppRun.texts(search).contains("历史查询"));

        search.findViewById(R.id.clear_history).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog clears the history. The checks that follow expect the nearby-lines
        // header, more than one list row and an empty BusHelper history.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();

        // the server's nearby lines in place of the history
        assertTrue(AppRun.texts(search).contains("附近线路"));
        assertTrue(((ListView) search.findViewById(R.id.lv_bus_seach)).getAdapter().getCount() > 1);
        assertTrue(BusHelper.getSearchHistory().isEmpty());
    }

    @Test
    public void closedSearchIsNoLongerHeldByTheLocationService() throws Exception {
        Field field = LocationService.class.getDeclaredField("listeners");
        field.setAccessible(true);
        // listeners is private, so reflection reads the LocationService singleton's own list
        // object, which is then checked again after the page is destroyed.
        List<?> listeners = (List<?>) field.get(LocationService.getInstance());
        int before = listeners.size();
        // A full create-to-destroy cycle; the list may not end up larger than before, which it
        // would if the closed page were still registered.
        Robolectric.buildActivity(BusRouteSearchActivity.class).setup().pause().stop().destroy();
        assertTrue(listeners.size() <= before);
    }
}
