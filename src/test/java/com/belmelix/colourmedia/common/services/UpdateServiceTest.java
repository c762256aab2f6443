/*
 * Runs UpdateService by hand: each start command the app records is taken from the application's
 * queue and delivered to one controller-built instance, the main looper is settled, and the test
 * checks which activity or service the app starts next. The service field carries that instance
 * across calls within a test, so later commands reach the same service unless it stopped itself.
 * Tests cover a newer version opening the prompt, an equal version opening nothing, the prompt's
 * notes and download-then-install path, and the prompt's cancel button.
 */
package com.belmelix.colourmedia.common.services;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
 * The update check, prompt and download: UpdateService asks the stand-in server for its version
 * (the app is versionCode 1).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * Robolectric's application, whose shadow records every started service and activity the tests
     * read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first runStartedService in a test, then kept so that repeated commands go to
     * one instance.
     */
    private ServiceController<UpdateService> service;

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

    /** Hands the service the command the app started last, as Android would: one running instance. */
    private UpdateService runStartedService() {
        // Precondition: the app must have started the service by now. getNextStartedService takes
        // the intent off the queue, so each call consumes one command.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // A fresh instance is built only when none exists or the last one stopped itself, as
        // Android would create a new service after a self-stop.
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            service = Robolectric.buildService(UpdateService.class).create();
        }
        // Every command is delivered with flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);
        AppRun.settle();
        return service.get();
    }

    /** The prompt the service opens once the server's answer is in (and 1.2 s have passed). */
    private Intent awaitPrompt() {
        // peekNextStartedActivity leaves the queue unchanged, so the loop settles at most 10 times
        // and stops once an activity is queued; if none comes, the method returns null.
        for (int i = 0; i < 10 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            AppRun.settle();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newerServerVersionOpensUpdatePrompt() {
        // The server answers with version 2, above the app's versionCode 1.
        AppServer.setVersion(2, 1, "2.0", "新功能");

        // Starting the home screen is what makes the app start UpdateService; runStartedService
        // checks that class before delivering.
        AppRun.start(new Intent(app, MainActivity.class));
        runStartedService();

        Intent prompt = awaitPrompt();
        assertEquals(UpdateTipActivity.class.getName(), prompt.getComponent().getClassName());
    }

    @Test
    public void sameServerVersionOpensNothingAndStopsAfterThreeMinutes() {
        AppServer.setVersion(1, 1, "1.0", "");

        AppRun.start(new Intent(app, MainActivity.class));
        runStartedService();

        // Moves the main looper's clock on three minutes, running whatever the service posted for
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(shadowOf(runStartedService()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void promptShowsNotesDownloadsFromServerAndInstalls() throws Exception {
        AppServer.setVersion(2, 1, "2.0", "修复问题\\n更快");
        // Starts the service directly, without the home screen.
        app.startService(new Intent(app, UpdateService.class).putExtra("data", 0));
        runStartedService();
        Activity prompt = AppRun.start(awaitPrompt());
        assertTrue(AppRun.texts(prompt).contains("修复问题\n更快"));

        // The start button must finish the prompt and queue a service command, which
        // runStartedService then delivers.
        prompt.findViewById(R.id.btn_updata_start).performClick();
        assertTrue(prompt.isFinishing());
        runStartedService();

        // the request waits in Android's download manager, for the server's package
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // An unfiltered query returns every queued download; the first row is taken as the app's
        // request.
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        // The package address is the app's base address plus a path that carries the server's
        // version name, 2.0.
        assertEquals(AppConfig.appName + "sampleco/download/belmelix_2.0.apk",
                shadowOf(request).getUri().toString());
        // the app's own check got the package from that address
        assertEquals(1, AppServer.downloadsServed());

        // the manager is done: the file is there and the completion is broadcast
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The shadow download manager writes no file, so the test creates it, with its folders, at
        // the request's destination.
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The status is set before the broadcast, so the app sees a successful download when it
        // handles the completion.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.settle();

        // The install intent must be a VIEW of the package-archive type pointing at the downloaded
        // file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void promptLaterCloses() {
        AppServer.setVersion(2, 1, "2.0", "新功能");
        app.startService(new Intent(app, UpdateService.class).putExtra("data", 0));
        runStartedService();
        Activity prompt = AppRun.start(awaitPrompt());

        prompt.findViewById(R.id.btn_updata_cancel).performClick();
        AppRun.settle();
        assertTrue(prompt.isFinishing());
        // Unlike the start button, cancel queues no service command.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
