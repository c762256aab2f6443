/*
 * Robolectric test of the update prompt: it opens XiaomiUpdateActivity with tips, presses the
 * start button and checks that the page closes after starting a store view intent for this app's
 * package.
 */
package com.belmelix.colourmedia.ui.wifi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belmelix.colourmedia.AppRun;
import com.ixberix.colourmedia.R;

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
public class XiaomiUpdateActivityTest {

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
    public void promptHandsUpdateToStoreAgent() {
        Application app = RuntimeEnvironment.getApplication();
        Activity prompt = AppRun.start(new Intent(app, XiaomiUpdateActivity.class)
                .putExtra("tips", "修复问题\\n更快"));
        assertTrue(AppRun.texts(prompt).contains("修复问题\n更快"));

        prompt.findViewById(R.id.btn_updata_start).performClick();
        AppRun.settle();

        assertTrue(prompt.isFinishing());
        Intent store = AppRun.nextStarted(prompt);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market details URI built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
