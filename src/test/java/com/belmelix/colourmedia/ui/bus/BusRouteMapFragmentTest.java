/*
 * Robolectric tests of the home map fragment. Each test builds the home screen through the
 * launcher, lets the stub server and the map run, then reads the fragment's fields (station and
 * bus markers, route points, line id, own-position marker) and the screen's texts. Setup pins the
 * stub server's bus clock to 12:00 so buses run. Helpers find the fragment, name a line's end
 * stations, tap the map at a place and read the camera centre through the map projection.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.data.response.BusLineStoreItem;
import com.belmelix.colourmedia.ui.my.MyActivity;
import com.belmelix.colourmedia.ui.my.SignIn;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.utils.AesCrypto;
import com.belmelix.common.utils.SpUtils;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusRouteMapFragmentTest {

    /**
     * The phone number SignIn.as signs in with; the profile page is expected to show it after "账号:
     * ".
     */
    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
        // buses run whatever the hour of the run
        AppServer.setBusClock(12, 0);
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    /** The home map at 天安门, as the launcher opens it. */
    private static Activity home() {
        // The fix is set before launching, so the home screen starts with a known place.
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        // launch returns the launcher activity; the intent it started is then started by hand to
        // get the main screen.
        return AppRun.start(AppRun.nextStarted(AppRun.launch()));
    }

    private static BusRouteMapFragment map(Activity main) {
        // Assumes the map fragment is the first fragment held by the main activity's support
        // fragment manager.
        return (BusRouteMapFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
    }

    private static String stations(BusRouteMapFragment map) {
        // Joins the titles of the first and last station markers, e.g. "公主坟-国贸" for 1路, so a test
        // can tell which line and which direction is drawn.
        return map.stationMarkers.get(0).getTitle() + "-" + map.stationMarkers.get(map.stationMarkers.size() - 1).getTitle();
    }

    private static void waitForBuses(BusRouteMapFragment map) {
        // Settles up to ten times and stops as soon as any bus marker exists. If none appear the
        // loop simply ends, and the test then fails when it takes the first marker.
        for (int i = 0; i < 10 && map.busMarkers.isEmpty(); i++) {
            AppRun.settle();
        }
    }

    /** A finger tap on the map view where the point is. */
    private static void tap(BusRouteMapFragment map, LatLng at) {
        View view = map.mapContainer.getChildAt(0);
        // The projection turns the place into pixel coordinates of the map view, so the tap lands
        // where the marker is drawn.
        Point point = map.aMap.getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same pixel, with no move between them, so the
        // map reads a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    private static LatLng centre(BusRouteMapFragment map) {
        // Projects the middle pixel of the map container back to a place; tests compare it with a
        // tolerance of 0.001 degrees.
        return map.aMap.getProjection().fromScreenLocation(new Point(map.mapContainer.getWidth() / 2, map.mapContainer.getHeight() / 2));
    }

    @Test
    public void recommendedLinesFirstOneDrawnWithMyStation() {
        Activity main = home();
        BusRouteMapFragment map = map(main);

        List<String> texts = AppRun.texts(main);
        assertTrue(texts.toString(), texts.contains("1路") && texts.contains("5路"));
        assertTrue(texts.toString(), texts.contains("开往 国贸"));
        assertTrue(texts.toString(), texts.contains("天安门东"));
        assertTrue(texts.toString(), texts.contains("分钟") || texts.contains("已到站"));
        assertEquals("公主坟-国贸", stations(map));
        assertEquals(11, map.routeLatLngs.length);
        assertEquals("110100000001", map.busLineId);
    }

    @Test
    public void pickingAnotherLineRedrawsIt() {
        Activity main = home();
        BusRouteMapFragment map = map(main);

        RecyclerView titles = main.findViewById(R.id.rcv_bus_title);
        // Clicking the second title row picks the second suggested line, 5路, whose id and end
        // stations replace those of 1路.
        titles.getChildAt(1).performClick();
        AppRun.settle();

        assertEquals("5路", ((TextView) titles.getChildAt(1).findViewById(R.id.tv_busline_name_item)).getText().toString());
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("开往 永定门"));
        assertEquals("德胜门-永定门", stations(map));
        assertEquals("110100000005", map.busLineId);
    }

    @Test
    public void liveBusesMoveAndTappedBusShowsItsCard() {
        Activity main = home();
        BusRouteMapFragment map = map(main);

        waitForBuses(map);
        // Takes any one live bus marker. Three more settles must change its position, which shows
        // that bus positions keep updating while the screen runs.
        Marker bus = map.busMarkers.values().iterator().next();
        LatLng before = bus.getPosition();
        AppRun.settle();
        AppRun.settle();
        AppRun.settle();
        assertNotEquals(before, bus.getPosition());

        tap(map, bus.getPosition());
        // The card's plate text must equal the tapped marker's title, proving the card belongs to
        // that bus.
        assertEquals(bus.getTitle(), ((TextView) map.markerView.findViewById(R.id.tv_plate)).getText().toString());
        assertEquals("1路", ((TextView) map.markerView.findViewById(R.id.tv_bus_name)).getText().toString());
    }

    @Test
    public void oppositeDirection() {
        Activity main = home();
        BusRouteMapFragment map = map(main);

        // The reverse button switches to the opposite direction, which has its own line id
        // (110100100001 against 110100000001) and swapped end stations.
        main.findViewById(R.id.img_reverse_new).performClick();
        AppRun.settle();

        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("开往 公主坟"));
        assertEquals("国贸-公主坟", stations(map));
        assertEquals("110100100001", map.busLineId);
    }

    @Test
    public void locateMeMovesCameraBackToMe() {
        Activity main = home();
        BusRouteMapFragment map = map(main);
        // The camera is first moved away to Shanghai at zoom 10, so a pass shows that the locate
        // button brought it back.
        map.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2304, 121.4737), 10));

        main.findViewById(R.id.target_self_location).performClick();
        AppRun.settle();

        LatLng centre = centre(map);
        assertEquals(AppRun.LAT, centre.latitude, 0.001);
        assertEquals(AppRun.LNG, centre.longitude, 0.001);
    }

    @Test
    public void tickerShowsHeadlineAndOpensHeadlines() {
        // a headline on the server, paid with the gold of today's red bag
        SignIn.as(PHONE);
        String vie = "bonus/vie?uid=" + AppConfig.userId + "&token=" + AppConfig.serverToken;
        // The red-bag path carries the user id and server token, encrypted to hex with the
        // PrefKeys prefix and key. It is fetched before saveRule posts the headline, and both
        // calls block, so the headline is already on the server when home() loads the screen.
        ServiceHolder.deviceService.getRedBag(AesCrypto.encryptToHex(vie, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY)).toBlocking().single();
        ServiceHolder.deviceService.saveRule("head/add?", "1", "1路今天很准时").toBlocking().single();
        Activity main = home();

        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("1路今天很准时"));
        // Clicking the ticker must start NewsInCityActivity, which then lists the same headline.
        main.findViewById(R.id.csul_ad).performClick();
        Intent next = AppRun.nextStarted(main);
        assertEquals(NewsInCityActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppRun.texts(AppRun.start(next)).contains("1路今天很准时"));
    }

    @Test
    public void avatarOpensMyPageAndLogoutResetsIt() {
        SignIn.as(PHONE);
        Activity main = home();
        BusRouteMapFragment map = map(main);
        // Keeps the current own-position marker; a different marker object after logout means the
        // fragment rebuilt it.
        Marker self = map.selfMarker;

        main.findViewById(R.id.head_img_parent).performClick();
        Activity my = AppRun.start(AppRun.nextStarted(main));
        assertEquals(MyActivity.class, my.getClass());
        assertTrue(AppRun.texts(my).contains("账号: " + PHONE));
        // log out on the profile page
        my.findViewById(R.id.ll_user_info).performClick();
        Intent profile = AppRun.nextStarted(my);
        AppRun.start(profile).findViewById(R.id.tv_exitLogin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric does not deliver activity results itself, so receiveResult hands the profile
        // page's result code 500 back to MyActivity.
        shadowOf(my).receiveResult(profile, 500, null);
        AppRun.settle();

        // the map put its own-position marker back with the logged-out icon
        assertNotEquals(self, map.selfMarker);
        // The default "x" separates a stored empty value from a missing key, so this shows that
        // logout wrote an empty head_icon.
        assertEquals("", SpUtils.getString("head_icon", "x"));
    }

    @Test
    public void mapStarStoresAndRemovesTheLine() {
        SignIn.as(PHONE);
        Activity main = home();

        // The first click stores the line on the server's favourite list and the second removes
        // it. Each step is checked both by toast text and by fetching the list again.
        main.findViewById(R.id.iv_line_star_parent).performClick();
        AppRun.settle();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // getCreatedFromResId tells which mipmap the star image was made from, here the filled
        // star.
        assertEquals(R.mipmap.home_btn_shoucang_s, shadowOf(((ImageView) main.findViewById(R.id.iv_line_star)).getDrawable()).getCreatedFromResId());
        BusLineStoreItem stored = ServiceHolder.deviceService.getBusLineStore("bus/favoriteList?", "").toBlocking().single();
        assertEquals("110100000001", stored.data.get(0).buslineid);

        main.findViewById(R.id.iv_line_star_parent).performClick();
        AppRun.settle();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(ServiceHolder.deviceService.getBusLineStore("bus/favoriteList?", "").toBlocking().single().data.isEmpty());
    }

    @Test
    public void noFixShowsLastPlaceThenLinesWhereIAm() {
        // a new process has no fix yet
        LocationService.located = false;
        // Launches without setting a location, so the first lines come from the last known place.
        Activity main = AppRun.start(AppRun.nextStarted(AppRun.launch()));
        BusRouteMapFragment map = map(main);
        // lines at the last known place (天安门)
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("开往 国贸"));

        // the fix comes in at 西直门
        AppRun.setLocation(39.9405, 116.3546);
        // Two settles let the new fix arrive and the lines near 西直门 load, so 10路 replaces the
        // earlier lines.
        AppRun.settle();
        AppRun.settle();
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("10路"));
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("开往 陶然亭"));
        assertEquals("西直门-陶然亭", stations(map));
    }

    @Test
    public void fixWhereNoLineRunsTakesTheLastPlacesLinesAway() {
        LocationService.located = false;
        Activity main = AppRun.start(AppRun.nextStarted(AppRun.launch()));
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("1路"));

        // the fix comes in at 昌平, 北京, where no line of the data runs
        AppRun.setLocation(40.2206, 116.2312);
        AppRun.settle();
        AppRun.settle();
        // Zero title rows means the lines of the earlier place were removed, not kept beside an
        // empty result.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rcv_bus_title)).getChildCount());
    }

    @Test
    public void noLinesNearbyLeavesMapEmpty() {
        // 上海: no bus stops of the data nearby
        AppRun.setLocation(31.2304, 121.4737);
        Activity main = AppRun.start(AppRun.nextStarted(AppRun.launch()));
        BusRouteMapFragment map = map(main);
        AppRun.settle();

        // Zero list items, no line item and no route points, while the camera still centres on the
        // fix at latitude 31.2304.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rcv_bus_title)).getAdapter().getItemCount());
        assertNull(map.busLineItem);
        assertNull(map.routeLatLngs);
        assertEquals(31.2304, centre(map).latitude, 0.001);
    }

    @Test
    public void serverErrorFallsBackToNearbyStopsLines() {
        // The stub server is stopped before launch, so every server request fails and the fragment
        // falls back to lines found by the map's own bus-stop search.
        AppServer.stop();
        Activity main = home();
        BusRouteMapFragment map = map(main);
        AppRun.settle();

        // the lines of the bus stops around me, from the map's search
        List<String> texts = AppRun.texts(main);
        assertTrue(texts.toString(), texts.contains("1路") && texts.contains("5路"));
        assertTrue(texts.toString(), texts.contains("开往 国贸"));
        assertEquals("公主坟-国贸", stations(map));
        // without the server's line id there are no live buses and nothing to favourite
        assertTrue(map.busMarkers.isEmpty());
        main.findViewById(R.id.iv_line_star_parent).performClick();
        // Favouriting needs the server's line id, so a click only shows the still-loading toast
        // and stores nothing.
        assertEquals("正在努力加载中，请稍后再收藏", ShadowToast.getTextOfLatestToast());
    }
}
