package com.belmelix.colourmedia.common.services;

import android.app.Application;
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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** An empty template service: it is built and registered, nothing more. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadGameServiceTest {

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
    public void startsAsRegisteredService() {
        Application app = RuntimeEnvironment.getApplication();
        DownLoadGameService.startFoo(app, "a", "b");

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadGameService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
    }
}
