/*
 * Robolectric tests that drive the gold page against the local AppServer. Each test starts a fresh
 * process, then the server, then signs the phone in. The tests open the page, click its views and
 * let queued work run with AppRun.settle. They then read the balance view, the pool's digit views,
 * toasts or started intents. Balances are checked by opening a new page, so the value has to come
 * back from the server and not from the first page's views.
 */
package com.belmelix.colourmedia.ui.my;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.view.CustomRedPointImageView;
import com.belmelix.colourmedia.common.view.CustomSpaceTextView;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGoldActivityTest {

    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        // The process is reset before the server starts so no login or prefs from an earlier test
        // carry over; SignIn.as needs both the server and the reset process.
        AppRun.freshProcess();
        AppRun.startServer();
        SignIn.as(PHONE);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start a new one.
        AppServer.stop();
    }

    /**
     * Each call starts a new page instance, which loads balance and pool again from the server;
     * tests use a second call to check what the server kept.
     */
    private static Activity openGold() {
        Activity page = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MyGoldActivity.class));
        // the window on top gets the focus
        page.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        return page;
    }

    /**
     * Reads the balance as the view's number rather than its text, so assertions compare floats
     * with a delta of 0.
     */
    private static float gold(Activity page) {
        return ((CustomSpaceTextView) page.findViewById(R.id.tv_gold_icon)).getNumber();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void goldPageShowsServerPoolAndDetailDot() throws Exception {
        Activity page = openGold();

        assertTrue(AppRun.texts(page).contains("红包总额10000金币"));
        // the pool's five digit wheels: 1 0 0 0 0
        assertEquals("1", text(page, R.id.tv_wan));
        assertEquals("0", text(page, R.id.tv_ge));
        // the detail list is new to this phone
        Field showPoint = CustomRedPointImageView.class.getDeclaredField("showPoint");
        showPoint.setAccessible(true);
        assertTrue(showPoint.getBoolean(page.findViewById(R.id.crpiv_gold_detail)));
    }

    @Test
    public void claimGrowsBalanceOnceAndSecondClaimAddsNothing() {
        Activity page = openGold();

        page.findViewById(R.id.tv_get_redbag).performClick();
        // the bag opens, the list slides up, the reward rolls, then the balance
        for (int i = 0; i < 4; i++) {
            AppRun.settle();
        }
        float won = gold(page);
        assertTrue(won > 0);
        // The five digit views together spell the remaining pool as one number; a win of 23 leaves
        // 0 9 9 7 7, which parses to 9977 = 10000 - 23.
        assertEquals(10000 - (int) won, Integer.parseInt(text(page, R.id.tv_wan) + text(page, R.id.tv_qian)
                + text(page, R.id.tv_bai) + text(page, R.id.tv_shi) + text(page, R.id.tv_ge)));

        page.findViewById(R.id.tv_get_redbag).performClick();
        AppRun.settle();
        // A second claim on the same day brings only the already-claimed toast, and a reopened
        // page shows the same balance as after the first claim.
        assertEquals("亲，今天已经抢过红包了", ShadowToast.getTextOfLatestToast());
        assertEquals(won, gold(openGold()), 0);
    }

    @Test
    public void sharesGoOutWithTitleTextLinkImageAndChooserShareIsRewarded() throws Exception {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        ComponentName target = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // Registering an activity that accepts ACTION_SEND for an image type gives the package
        // manager a target that the share button's intent can resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, send);
        Activity page = openGold();

        page.findViewById(R.id.ll_share_weixin).performClick();
        Intent weixin = AppRun.nextStarted(page);
        assertEquals(Intent.ACTION_SEND, weixin.getAction());
        assertEquals("公交实时查询", weixin.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("公交信息随时查，实时显示公交位置\nhttp://api.buslink.example/app/mobile", weixin.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = weixin.getParcelableExtra(Intent.EXTRA_STREAM);
        // EXTRA_STREAM points at an image file the page wrote, which must not be empty.
        assertTrue(new File(image.getPath()).length() > 0);

        page.findViewById(R.id.ll_share_all).performClick();
        Intent chooser = AppRun.nextStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent all = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(all.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("——公交查询"));
        // The chooser share text ends with the signed-in uid from SharedPrefsHelper.
        assertTrue(all.getStringExtra(Intent.EXTRA_TEXT).endsWith("/app/mobile?uid=" + SharedPrefsHelper.getInstance().getUid(page)));
        assertTrue(all.hasExtra(Intent.EXTRA_STREAM));
        AppRun.settle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // No claim happens in this test, so the reopened balance of 10 is the reward the server
        // granted for the chooser share.
        assertEquals(10f, gold(openGold()), 0);
    }

    @Test
    public void detailEntryListsServerAccountDetail() {
        Activity page = openGold();
        // Claiming first gives the account an entry for the detail list to show.
        page.findViewById(R.id.tv_get_redbag).performClick();
        AppRun.settle();

        page.findViewById(R.id.crpiv_gold_detail).performClick();
        // The click only records the intent; starting it here creates the detail page so its texts
        // can be read.
        Activity detail = AppRun.start(AppRun.nextStarted(page));

        assertEquals(GoldDetailInfoActivity.class, detail.getClass());
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).toString().contains("抢红包    +"));
    }
}
