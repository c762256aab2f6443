/*
 * Starts TestActivity directly in a fresh process with the stub server running and passes when the
 * texts it shows include 测试页.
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
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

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
    public void testScreenOpens() {
        // The intent names TestActivity explicitly, so no launcher or link routing is involved.
        Activity test = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));

        assertTrue(AppRun.texts(test).contains("测试页"));
    }
}
