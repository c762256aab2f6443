/*
 * Covers the my page in several cases. Opened from the home map's avatar while logged out, its
 * user row must raise the login dialog. Opened while signed in, it must show the account, the dot
 * for an unclaimed red bag, and rows that start their screens. The version check gives an
 * up-to-date toast first, then an update prompt after AppServer is given a newer version. The last
 * test closes the page while the version result is pending and expects no new toast.
 */
package com.belmelix.colourmedia.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.view.CustomDialog;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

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
    public void loggedOutHeaderFromMapAvatarAsksForLogin() {
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        Activity main = AppRun.start(AppRun.nextStarted(AppRun.launch()));

        main.findViewById(R.id.head_img_parent).performClick();
        Activity my = AppRun.start(AppRun.nextStarted(main));

        assertEquals(MyActivity.class, my.getClass());
        assertTrue(AppRun.texts(my).toString(), AppRun.texts(my).contains("公交实时查询，等车不再盲目"));
        my.findViewById(R.id.ll_user_info).performClick();
        AppRun.settle();
        // the map's login dialog
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggedInShowsAccountRedBagDotAndOpensRows() {
        SignIn.as(PHONE);
        Activity my = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MyActivity.class));

        List<String> texts = AppRun.texts(my);
        assertTrue(texts.toString(), texts.contains("账号: " + PHONE));
        assertTrue(texts.toString(), texts.contains("未设置昵称"));
        assertTrue(texts.toString(), texts.contains("V1.0"));
        // today's red bag is still to be claimed
        assertEquals(View.VISIBLE, my.findViewById(R.id.iv_round_ball).getVisibility());

        // rows and opened are parallel arrays: a click on rows[i] must start opened[i].
        int[] rows = {R.id.ll_user_info, R.id.ll_my_coin, R.id.ll_my_store, R.id.ll_home_work};
        Class<?>[] opened = {UserInfoActivity.class, MyGoldActivity.class, MyStoreActivity.class, FrequentAddressActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            assertEquals(opened[i].getName(), AppRun.nextStarted(my).getComponent().getClassName());
        }
    }

    @Test
    public void checkVersionSaysCurrentOrOpensUpdatePrompt() {
        Activity my = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MyActivity.class));

        my.findViewById(R.id.ll_check_version).performClick();
        AppRun.settle();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // The server now reports a newer version, so the same click opens UpdateTipActivity with
        // that text instead of toasting.
        AppServer.setVersion(2, 1, "2.0", "新版本");
        my.findViewById(R.id.ll_check_version).performClick();
        AppRun.settle();
        Intent update = AppRun.nextStarted(my);
        assertEquals(UpdateTipActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(AppRun.texts(AppRun.start(update)).contains("新版本"));
    }

    @Test
    public void leavingBeforeVersionResultShowsIsQuiet() throws Exception {
        ActivityController<MyActivity> my = Robolectric.buildActivity(MyActivity.class).setup();
        my.get().findViewById(R.id.ll_check_version).performClick();
        AppRun.settle();
        // The first check's toast is counted, so the test can show that the second check adds
        // none.
        int toasts = ShadowToast.shownToastCount();

        my.get().findViewById(R.id.ll_check_version).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waits up to 250 rounds until the loading dialog closes. Each round advances the main
        // looper by 1 ms and sleeps 20 ms so the reply from the server thread can arrive.
        for (int i = 0; i < 250 && loading.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)); // the reply comes
            Thread.sleep(20);
        }
        // the result waits out the loading second; the user leaves before it
        my.pause().stop().destroy();
        // Two idle seconds cover the delayed result; if the destroyed page still showed it, the
        // toast count would grow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
