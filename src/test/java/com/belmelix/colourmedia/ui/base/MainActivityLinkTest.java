/*
 * Robolectric tests that drive MainActivity with VIEW intents and relaunches, then check which
 * screen it starts next and how many red-bag events it posts. Each test begins with a fresh
 * process, the stub server running and a location set, and the server is stopped afterwards. A
 * link carrying a url parameter must start QRCodeActivity with the web-start flag and the whole
 * link, and a link without one must start nothing. The class also subscribes itself to the default
 * EventBus to count EventShowHongbao posts across relaunch and resume cycles.
 */
package com.belmelix.colourmedia.ui.base;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.data.event.EventShowHongbao;
import com.belmelix.colourmedia.ui.wifi.QRCodeActivity;
import com.belmelix.common.base.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Outside links: a VIEW intent to the home screen opens the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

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

    /**
     * Builds an explicit intent to MainActivity with ACTION_VIEW and the parsed link as data, the
     * shape an outside link takes when it reaches the home screen.
     */
    private Intent view(String data) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(data), app, MainActivity.class);
    }

    /** The browser the home screen opened, with the link it was given. */
    private void assertBrowserOpened(MainActivity main, String link) {
        Intent next = AppRun.nextStarted(main);
        assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isWebStart", false));
        // The whole link, scheme and query included, is expected under the "shcreme" extra, not
        // just the value of its url parameter.
        assertEquals(link, next.getStringExtra("shcreme"));
    }

    @Test
    public void linkAtStartAndOnRelaunchOpensBrowser() {
        // The url parameter is AppConfig.appName plus a suffix, so the two links differ and the
        // test can tell which one was passed on.
        String first = "colourmedia://open?url=" + AppConfig.appName + "first";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, view(first)).setup();
        AppRun.settle();
        assertBrowserOpened(main.get(), first);

        String second = "colourmedia://open?url=" + AppConfig.appName + "second";
        // newIntent hands the second link to the same running activity instead of building a new
        // one, which covers the relaunch path.
        main.newIntent(view(second));
        AppRun.settle();
        assertBrowserOpened(main.get(), second);

        // a relaunch without data reopens the link kept last
        main.newIntent(new Intent(app, MainActivity.class));
        AppRun.settle();
        assertBrowserOpened(main.get(), second);
    }

    @Test
    public void linkWithoutUrlOpensNothing() {
        // The link has only a page parameter and no url, so the assertion expects nextStarted to
        // find nothing started.
        MainActivity main = (MainActivity) AppRun.start(view("colourmedia://open?page=1"));

        assertNull(AppRun.nextStarted(main));
    }

    /**
     * Counts EventShowHongbao posts that onRedBag receives while this test object is registered on
     * the default EventBus.
     */
    private int redBags;

    @Subscribe
    public void onRedBag(EventShowHongbao event) {
        redBags++;
    }

    @Test
    public void relaunchShowsRedBagOnceNotOnEveryReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        AppRun.settle();
        // Registering only after the first setup and settle keeps posts from the first launch out
        // of the count, so only the relaunch and later resumes add to redBags.
        EventBus.getDefault().register(this);
        main.newIntent(new Intent(app, MainActivity.class));
        main.pause().resume();
        assertTrue(redBags > 0);
        // Snapshot taken after the relaunch; the next pause and resume must leave redBags at this
        // value.
        int shown = redBags;

        // back from another screen
        main.pause().resume();
        assertEquals(shown, redBags);
    }
}
