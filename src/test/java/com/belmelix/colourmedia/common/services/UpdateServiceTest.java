package com.belmelix.colourmedia.common.services;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.ui.base.MainActivity;
import com.belmelix.colourmedia.ui.my.UpdateTipActivity;
import com.belmelix.common.base.AppConfig;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check that the home screen starts: UpdateService asks the stand-in server for its
 * version (the app is versionCode 1).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    private Activity main;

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

    /** Opens the home screen and runs the service it starts, as Android would. */
    private UpdateService runStartedService() {
        if (main == null) {
            main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        System.out.println("DBG svc " + started + " " + started.getExtras());
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, started);
        service.create().startCommand(0, 1);
        AppRun.settle();
        return service.get();
    }

    @Test
    public void newerServerVersionOpensUpdatePrompt() {
        AppServer.setVersion(2, 1, "2.0", "新功能");

        runStartedService();

        Intent prompt = AppRun.nextStarted(main);
        assertEquals(UpdateTipActivity.class.getName(), prompt.getComponent().getClassName());
    }

    @Test
    public void sameServerVersionOpensNothingAndStopsAfterThreeMinutes() {
        AppServer.setVersion(1, 1, "1.0", "");

        runStartedService();
        assertNull(AppRun.nextStarted(main));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        UpdateService later = runStartedService();
        assertTrue(shadowOf(later).isStoppedBySelf());
    }

    @Test
    public void promptShowsNotesDownloadsFromServerAndInstalls() throws Exception {
        AppServer.setVersion(2, 1, "2.0", "修复问题\\n更快");
        runStartedService();
        Activity prompt = AppRun.start(AppRun.nextStarted(main));
        assertTrue(AppRun.texts(prompt).contains("修复问题\n更快"));

        prompt.findViewById(R.id.btn_updata_start).performClick();
        assertTrue(prompt.isFinishing());
        UpdateService service = runStartedService();

        // the request waits in Android's download manager; it fetches the server's package
        DownloadManager manager = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);
        System.out.println("DBG " + service + " " + manager + " " + RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) + " " + com.belmelix.common.utils.AppContext.mainHandler);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(1);
        assertEquals(AppConfig.appName + "sampleco/download/belmelix_2.0.apk",
                shadowOf(request).getUri().toString());

        // the manager finishes: the file is there and the completion is broadcast
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        service.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        AppRun.settle();

        Intent install = AppRun.nextStarted(prompt);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
