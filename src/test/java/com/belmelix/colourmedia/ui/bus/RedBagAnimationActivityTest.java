/*
 * Follows a red packet from the home map to its reward popup for a signed-in user. The test finds
 * BusRouteMapFragment among the main screen's fragments and polls its private chickenMarker until
 * a packet is placed. It then taps that marker's position on the map. Finally it checks that the
 * gold number the popup shows equals what the server reports for the user's own red bag.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.ChickenCache;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.ui.my.SignIn;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.utils.AesCrypto;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RedBagAnimationActivityTest {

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
    public void packetOnHomeMapIsPickedUpWithServersReward() throws Exception {
        SignIn.as("13800138000");
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        Activity main = AppRun.start(AppRun.nextStarted(AppRun.launch()));
        BusRouteMapFragment map = null;
        // If more than one fragment matches, the last one in the list is used.
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof BusRouteMapFragment) {
                map = (BusRouteMapFragment) f;
            }
        }
        Field field = BusRouteMapFragment.class.getDeclaredField("chickenMarker");
        field.setAccessible(true);
        // the packets come a while after the map shows the chosen line (7 s later when no bus runs)
        for (int i = 0; i < 15 && field.get(map) == null; i++) {
            AppRun.settle();
        }
        Marker packet = (Marker) field.get(map);
        // The snippet must be ID_CHICKEN_MARKER, the tag that marks this marker as the packet.
        assertEquals("ID_CHICKEN_MARKER", packet.getSnippet());

        BusUi.tap(main, map.aMap, packet.getPosition());
        // The tap must record exactly one collected packet in ChickenCache and start the popup
        // that is followed next.
        assertEquals(1, ChickenCache.getChickenCount());
        Activity popup = AppRun.start(AppRun.nextStarted(main));
        assertEquals(RedBagAnimationActivity.class, popup.getClass());
        // The popup is given window focus by hand, and the four settle rounds after it let the
        // popup fill in its gold number.
        popup.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        for (int i = 0; i < 4; i++) {
            AppRun.settle();
        }

        int shown = Integer.parseInt(((TextView) popup.findViewById(R.id.crntv_gold_number)).getText().toString());
        assertTrue(shown > 0);
        String amount = "bonus/amount?uid=" + SharedPrefsHelper.getInstance().getUid(main) + "&token=" + SharedPrefsHelper.getInstance().getToken(main);
        // The same kind of encrypted uid-and-token query, sent to bonus/amount, fetches the
        // server's figure so the shown number can be compared with it.
        assertEquals(shown, ServiceHolder.deviceService.getMySelfRedBag(AesCrypto.encryptToHex(amount, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY))
                .toBlocking().single().data.gold);
    }
}
