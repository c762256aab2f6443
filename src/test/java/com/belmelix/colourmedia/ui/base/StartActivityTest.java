/*
 * Checks the launcher path: with a location set and the stub server running, the launched
 * StartActivity finishes itself and starts an intent that, once started, is MainActivity showing
 * the server's suggested lines. Every text on the main screen is collected, and the whole list is
 * printed when an assertion fails.
 */
package com.belmelix.colourmedia.ui.base;

import android.app.Activity;
import android.content.Intent;

import com.belmelix.colourmedia.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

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
    public void launcherOpensHomeMapWithServersLines() {
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);

        Activity start = AppRun.launch();
        assertTrue(start instanceof StartActivity);
        assertTrue(start.isFinishing());
        // Robolectric records the started intent without starting it, so the test takes it and
        // starts the next activity itself.
        Intent next = AppRun.nextStarted(start);
        Activity main = AppRun.start(next);

        assertEquals(MainActivity.class, main.getClass());
        List<String> texts = AppRun.texts(main);
        // the server's suggested lines across the top, the first one picked and drawn
        assertTrue(texts.toString(), texts.contains("1路"));
        assertTrue(texts.toString(), texts.contains("开往 国贸"));
    }
}
