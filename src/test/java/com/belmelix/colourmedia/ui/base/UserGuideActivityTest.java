/*
 * Starts UserGuideActivity in a fresh process where SharedPrefsHelper reports a first run. It
 * checks that the pager has three pages, three indicator dots and an image on the first page.
 * After moving to the last page and letting the main looper run for three seconds, the guide must
 * have started MainActivity, be finishing and have cleared the first-run flag.
 */
package com.belmelix.colourmedia.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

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
    public void guidePagesWithDotsLeaveToMainFromLastPage() {
        // Precondition: a fresh process must start with the first-run flag set; otherwise the
        // final assertFalse would prove nothing.
        assertTrue(SharedPrefsHelper.getInstance().isFirstIn());
        Activity guide = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), UserGuideActivity.class));

        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) guide.findViewById(R.id.indicators)).getChildCount());
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.img)).getDrawable());

        pager.setCurrentItem(2);
        // Advances the paused main looper's clock by three seconds. Any task the guide posted with
        // a delay of up to that long has therefore run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = AppRun.nextStarted(guide);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(SharedPrefsHelper.getInstance().isFirstIn());
    }
}
