/*
 * Covers the city headlines page from two sides. When reached from the home map's ticker while
 * logged out, publishing must raise the login dialog. When opened directly while signed in, a post
 * costs gold and shows up after a pull-to-refresh. claimRedBag adds gold through the device
 * service before the send page reads the balance, so both the shown balance and the 10-gold
 * deduction can be checked. pullDown feeds raw touch events to the refresh layout because its
 * refresh state is driven by a gesture.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.view.CustomDialog;
import com.belmelix.colourmedia.ui.my.SignIn;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.utils.AesCrypto;
import com.belmelix.common.view.MySwipeRefreshLayout;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsInCityActivityTest {

    private static final String PHONE = "13800138000";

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
    public void tickerOpensHeadlinesAndPublishAsksForLoginWhenLoggedOut() {
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        // launch starts the app's first screen, and the screen that it opens is started as the
        // main map page.
        Activity main = AppRun.start(AppRun.nextStarted(AppRun.launch()));

        main.findViewById(R.id.csul_ad).performClick();
        Activity news = AppRun.start(AppRun.nextStarted(main));

        assertEquals(NewsInCityActivity.class, news.getClass());
        assertTrue(AppRun.texts(news).contains("同城头条"));
        // With no posts on the server, the page toasts 暂无头条 as it loads.
        assertEquals("暂无头条", ShadowToast.getTextOfLatestToast());
        news.findViewById(R.id.pulish_ad).performClick();
        AppRun.settle();
        // the map's login dialog
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void publishSpendsGoldAndHeadlineShowsAfterPullToRefresh() {
        SignIn.as(PHONE);
        // Gold is claimed before the send page opens, so its balance line already includes it.
        int gold = claimRedBag();
        Activity news = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), NewsInCityActivity.class));
        news.findViewById(R.id.pulish_ad).performClick();
        Activity send = AppRun.start(AppRun.nextStarted(news));

        assertEquals(SendNewsActivity.class, send.getClass());
        assertTrue(AppRun.texts(send).toString(), AppRun.texts(send).containsAll(
                Arrays.asList("展示1小时", "10", "我的金币：" + gold)));
        ((EditText) send.findViewById(R.id.et_content)).setText("1路今天加车");
        // The send button is right_text in the common module's title bar, which is why the other R
        // class is used.
        send.findViewById(com.belmelix.common.R.id.right_text).performClick();
        AppRun.settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isFinishing());

        MySwipeRefreshLayout refresh = (MySwipeRefreshLayout) news.findViewById(R.id.refresh);
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        // the spinner's animation ends only on a drawn screen, where it calls the page's listener
        ((SwipeRefreshLayout.OnRefreshListener) news).onRefresh();
        AppRun.settle();
        ListView list = (ListView) news.findViewById(R.id.ad_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppRun.texts(news).toString(), AppRun.texts(news).contains("1路今天加车"));
        // A fresh send page reads the balance again, and it must be 10 lower after one post.
        Activity again = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SendNewsActivity.class));
        assertTrue(AppRun.texts(again).contains("我的金币：" + (gold - 10)));
    }

    /** A finger drawn down the list from its top. */
    private static void pullDown(View view) {
        // All events share one time stamp and only y changes: from 10 at the down event, then 40
        // to 800 in 40-pixel steps (20 moves), ending with the up event at 800. That travel must
        // reach the refresh trigger, as isRefreshing confirms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 800; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    /** Today's red bag, claimed as the gold page does (MyGoldActivity.requestRedBag). */
    private static int claimRedBag() {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        Context context = RuntimeEnvironment.getApplication();
        // Builds the plain query from this user's uid and token, encrypts it to hex with the app's
        // prefix and key, sends it to deviceService.getRedBag and returns the gold in the reply's
        // data.
        String param = "bonus/vie?uid=" + prefs.getUid(context) + "&token=" + prefs.getToken(context);
        return ServiceHolder.deviceService.getRedBag(AesCrypto.encryptToHex(param, PrefKeys.ENCRYPT_PREFIX,
                PrefKeys.ENCRYPT_KEY)).toBlocking().single().data.gold;
    }
}
