/*
 * Robolectric test of WeChat's callback activity, named by the package name plus
 * .wxapi.WXEntryActivity. The activity must be exported in the manifest, must resolve to this
 * WXEntryActivity, and must finish at once when started with no payload. Each test starts from a
 * fresh app process with the server running, and stops the server afterwards.
 */
package com.ixberix.colourmedia.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.belmelix.colourmedia.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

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
    public void weChatCallbackAtManifestPackageIsRegisteredAndStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat calls back <package>.wxapi.WXEntryActivity
        ComponentName callback = new ComponentName(app, app.getPackageName() + ".wxapi.WXEntryActivity");

        // getActivityInfo throws NameNotFoundException when the activity is not declared, which
        // fails the test. Exported is required because WeChat starts it from another app.
        assertTrue(app.getPackageManager().getActivityInfo(callback, 0).exported);
        Activity entry = AppRun.start(new Intent().setComponent(callback));

        // The name is built from the manifest package, not this class's package, so this checks
        // that it resolves to this class.
        assertEquals(WXEntryActivity.class, entry.getClass());
        // nothing to hand on here: it closes
        assertTrue(entry.isFinishing());
    }
}
