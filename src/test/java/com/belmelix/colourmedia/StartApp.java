/*
 * Launches the app and follows it screen by screen on a 360x640 dp xxhdpi device with native
 * graphics. Each activity that comes up is printed, along with its texts and a saved screenshot,
 * and the intent it started is then opened as the next screen. The walk ends when an activity
 * starts nothing, or starts an intent that names no component.
 */
package com.belmelix.colourmedia;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.AppServer;

/**
 * The start command (see README): the app as Android starts it, each screen's texts printed and
 * its screenshot saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    /**
     * Runs after the test even if it fails, so the server started in start() is shut down before
     * the next test class.
     */
    @After
    public void stopServer() {
        AppServer.stop();
    }

    @Test
    public void start() throws Exception {
        // Process reset, server and device location all come before launch, so the first screen
        // already runs against them.
        AppRun.freshProcess();
        AppRun.startServer();
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        Activity activity = AppRun.launch();
        for (int screen = 1; activity != null; screen++) {
            // Screens are numbered from 1; the second screen, if it is a MainActivity, is called
            // "2-MainActivity".
            String name = screen + "-" + activity.getClass().getSimpleName();
            System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
            // A finishing activity, such as one that starts the next screen and closes, is listed
            // but not captured; its started intent is still followed below.
            if (!activity.isFinishing()) {
                for (String text : AppRun.texts(activity)) {
                    System.out.println("   " + text);
                }
                System.out.println("   screenshot: " + AppRun.screenshot(activity, name));
            }
            Intent next = AppRun.nextStarted(activity);
            // Only an intent naming its activity class can be started here, so an implicit intent
            // ends the loop just as no intent does.
            activity = next == null || next.getComponent() == null ? null : AppRun.start(next);
        }
    }
}
