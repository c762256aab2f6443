/*
 * Drives the home and work address picker from three entry points in a Robolectric run: the search
 * page's home shortcut, the frequent-address list reached from the my page, and a direct start.
 * Before every test, setUp gives a fresh process, a running AppServer, a location at
 * AppRun.LAT/LNG and a signed-in user. tearDown stops the server so the next test starts its own.
 * The tests check each place a saved address lands: the calling screen's texts, BusHelper's local
 * list, and the server's user info read back through onServer.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.ui.my.FrequentAddressActivity;
import com.belmelix.colourmedia.ui.my.MyActivity;
import com.belmelix.colourmedia.ui.my.SignIn;
import com.belmelix.common.location.LocationService;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeWorkActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        // Signing in is needed because each saved address is compared against this user's record
        // on the server.
        SignIn.as("13800138000");
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    /** The addresses the server keeps for the signed-in user. */
    private static MyInfoEntity.DataBean onServer() {
        // Blocks on the single emission of the service call, so the test reads the server's
        // current record synchronously; homeaddr and workaddr are the fields compared.
        return ServiceHolder.appService.getMyInfo("user/info?").toBlocking().single().getData();
    }

    @Test
    public void homeSetFromSearchPageIsSavedAndItsShortcutPlansTrip() {
        Activity search = BusUi.openSearch();
        search.findViewById(R.id.home_parent).performClick();
        // The click on home_parent starts the picker; nextStarted takes that intent and start runs
        // it, so the test can drive the new screen.
        Activity homeWork = AppRun.start(AppRun.nextStarted(search));
        // places around me before anything is typed
        assertTrue(AppRun.texts(homeWork).toString(), AppRun.texts(homeWork).contains("天安门广场"));

        BusUi.type(homeWork, "北京站");
        BusUi.pick(homeWork, "北京站");
        // Picking a result closes the picker, which is why the search page is read next rather
        // than homeWork.
        assertTrue(homeWork.isFinishing());
        List<String> texts = AppRun.texts(search);
        assertTrue(texts.toString(), texts.contains("回家") && texts.contains("北京站"));
        // Index 0 holds home because it is the only address saved in this fresh process.
        assertEquals("北京站", BusHelper.getHomeWorkAddresses().get(0).name);
        assertEquals("北京站", onServer().homeaddr);

        // Once a home is set, the same shortcut starts a trip plan instead of the picker, as the
        // class check below shows.
        search.findViewById(R.id.home_parent).performClick();
        Activity plan = AppRun.start(AppRun.nextStarted(search));
        assertEquals(RoutePlanActivity.class, plan.getClass());
        assertTrue(AppRun.texts(plan).toString(), AppRun.texts(plan).contains("1路 → 2路"));
    }

    @Test
    public void companySetFromFrequentAddressesAndDeletingClearsIt() {
        Activity my = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MyActivity.class));
        my.findViewById(R.id.ll_home_work).performClick();
        Activity addresses = AppRun.start(AppRun.nextStarted(my));
        assertEquals(FrequentAddressActivity.class, addresses.getClass());

        BusUi.tapText(addresses, "公司");
        Activity homeWork = AppRun.start(AppRun.nextStarted(addresses));
        BusUi.type(homeWork, "王府井");
        BusUi.pick(homeWork, "王府井百货大楼");
        assertTrue(AppRun.texts(addresses).contains("王府井百货大楼"));
        assertEquals("王府井百货大楼", onServer().workaddr);

        // 删除 removes the work address: the name and the delete control both go, the local list
        // empties, and the server's workaddr becomes the empty string rather than null.
        BusUi.tapText(addresses, "删除");
        List<String> texts = AppRun.texts(addresses);
        assertTrue(texts.toString(), !texts.contains("王府井百货大楼") && !texts.contains("删除"));
        assertTrue(BusHelper.getHomeWorkAddresses().isEmpty());
        assertEquals("", onServer().workaddr);
    }

    @Test
    public void emptiedInputHidesItsClearIconAndTips() {
        Activity homeWork = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeWorkActivity.class));
        BusUi.type(homeWork, "北京站");
        assertTrue(AppRun.texts(homeWork).contains("北京站"));
        // x_parent clears the input; settle lets the text-change handling run before the icon's
        // visibility and the tips are read.
        homeWork.findViewById(R.id.x_parent).performClick();
        AppRun.settle();
        assertEquals(View.INVISIBLE, homeWork.findViewById(R.id.iv_edittext_cancel).getVisibility());
        assertFalse(AppRun.texts(homeWork).toString(), AppRun.texts(homeWork).contains("北京站"));
    }

    @Test
    public void closedScreenIsNoLongerHeldByTheLocationService() throws Exception {
        // The private listeners list is read once by reflection, and the same list object is
        // checked after destroy, so removals made during the lifecycle show up.
        Field field = LocationService.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(LocationService.getInstance());
        // Running the lifecycle through destroy must take the activity out of the singleton's
        // list; an entry left behind would keep the closed screen reachable.
        Robolectric.buildActivity(HomeWorkActivity.class).setup().pause().stop().destroy();
        assertTrue(listeners.isEmpty());
    }
}
