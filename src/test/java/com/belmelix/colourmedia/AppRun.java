package com.belmelix.colourmedia;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.base.LifecycleActivity;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.utils.SpUtils;
import com.ixberix.colourmedia.R;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests and for the start command: starts the stand-in server, sets a
 * location, launches the LAUNCHER activity as Android would and follows the activities it starts.
 */
public class AppRun {

    /** 天安门, in 北京市 */
    public static final double LAT = 39.9087, LNG = 116.3975;

    /** Each test is a new process for the app: its singletons start empty. */
    public static void freshProcess() throws Exception {
        clear(LocationService.class, "instance");
        clear(SharedPrefsHelper.class, "instance");
        clear(EventBus.class, "defaultInstance");
        clear(LifecycleActivity.class, "currentActivity");
        SpUtils.appContext = RuntimeEnvironment.getApplication();
        LocationService.lastLatLng = null;
        LocationService.city = LocationService.lastCityName = "";
        LocationService.located = LocationService.locationError = false;
        // Frames come only as the clock moves, so endless animations don't hold up idling.
        ShadowChoreographer.setPaused(true);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Starts the stand-in server at the server_url setting; -Dserver.url=http://127.0.0.1:PORT/
     * moves it (and the app) to another port, so that two runs can share a machine.
     */
    public static void startServer() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.appName = System.getProperty("server.url", context.getString(R.string.server_url));
        AppConfig.SERVER_URL = AppConfig.appName;
        AppServer.start(URI.create(AppConfig.appName).getPort());
    }

    public static void setLocation(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Starts the LAUNCHER activity of the manifest and follows what it starts. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setComponent(new ComponentName(app, info.activityInfo.name));
        return start(main);
    }

    /**
     * Runs the main thread for 3 s of its clock, then on (without moving the clock) while a
     * request is still on its way between the app and the server.
     */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause(30);
        }
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            if (networkBusy()) {
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            pause(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request thread of the app (Rx io) or of the stand-in server is working. */
    private static boolean networkBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ((name.startsWith("RxIoScheduler") || name.startsWith("stub-server"))
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Builds the activity of the intent, as Android would, and lets it settle. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity that the given one (or the application) started, or null. */
    public static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** The texts a person sees on the activity's screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves what the activity's window shows as a PNG under target/. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
