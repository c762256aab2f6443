package com.belmelix.colourmedia.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.ui.bus.TwinMapActivity;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyStoreActivityTest {

    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    /** Signed in with 1路 (to 国贸) stored on the server, the favourites list. */
    private static Activity favourites() {
        SignIn.as(PHONE);
        // The line is stored through the app's own service and blocked on, so it is on the server
        // before the list page loads.
        ServiceHolder.deviceService.saveBusLine("bus/favorite?", "110100000001", "1", SharedPrefsHelper.getInstance().getUid(null),
                "1路", "北京市", "公主坟", "国贸", "05:00", "23:00").toBlocking().single();
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MyStoreActivity.class));
    }

    private static int star(Activity activity, int id) {
        // Returns the resource id the star drawable was created from: home_btn_shoucang_s marks a
        // stored line, home_btn_shoucang_n one that is not stored.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int storedCount() {
        // Counts the lines the server currently holds as favourites, independent of any page.
        return ServiceHolder.deviceService.getBusLineStore("bus/favoriteList?", "").toBlocking().single().data.size();
    }

    @Test
    public void storedLinesListedAndRowOpensLineDetail() {
        Activity list = favourites();

        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("1路"));
        assertTrue(AppRun.texts(list).contains("国贸"));
        assertEquals(R.mipmap.home_btn_shoucang_s, star(list, R.id.store_line));
        list.findViewById(R.id.ll_whole).performClick();
        Intent detail = AppRun.nextStarted(list);
        assertEquals(TwinMapActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("110100000001", detail.getStringExtra("buslineid"));
    }

    @Test
    public void lineDetailStarAndListStarToggleTheFavourite() {
        Activity list = favourites();
        list.findViewById(R.id.ll_whole).performClick();
        // The detail page starts on top while the list stays alive, so the list's star can be
        // checked after a change made in the detail.
        Activity detail = AppRun.start(AppRun.nextStarted(list));
        AppRun.settle();

        // off in the line detail: the server forgets it, the list (EventRefreshMyStoreList) redraws its star
        detail.findViewById(R.id.store_icon_parent).performClick();
        AppRun.settle();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedCount());
        assertEquals(R.mipmap.home_btn_shoucang_n, star(detail, R.id.store_icon));
        assertEquals(R.mipmap.home_btn_shoucang_n, star(list, R.id.store_line));

        // on again from the list's star
        list.findViewById(R.id.store_parent).performClick();
        AppRun.settle();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedCount());
        assertEquals(R.mipmap.home_btn_shoucang_s, star(list, R.id.store_line));
    }

    /** More favourites than the screen holds: 1路, last and out of view, stored again in its detail. */
    @Test
    public void lineStoredAgainWhileOutOfViewIsListedOnce() {
        SignIn.as(PHONE);
        String[] lines = {"5路", "110100000005", "10路", "110100000010", "52路", "110100000052", "2路", "110100000002",
                "102路", "110100000102", "5路", "110100100005", "10路", "110100100010", "52路", "110100100052"};
        // The array holds name and id pairs, so the loop steps by two and stores eight lines;
        // equal names such as 5路 with different ids are separate entries.
        for (int i = 0; i < lines.length; i += 2) {
            ServiceHolder.deviceService.saveBusLine("bus/favorite?", lines[i + 1], "1", SharedPrefsHelper.getInstance().getUid(null),
                    lines[i], "北京市", "", "", "05:00", "23:00").toBlocking().single();
        }
        // favourites() adds 1路 after the eight, making nine lines.
        Activity list = favourites();
        ListView rows = list.findViewById(R.id.list_view);
        // Fewer than eight rows are visible, so 1路, the ninth line, has no row on screen when it
        // changes.
        assertTrue(rows.getLastVisiblePosition() < 8);

        Activity detail = AppRun.start(new Intent(list, TwinMapActivity.class)
                .putExtra("buslineid", "110100000001").putExtra("buslinename", "1路").putExtra("endstation", "国贸"));
        AppRun.settle();
        // The first click removes 1路 and the second stores it again; the list must end with nine
        // rows, not a duplicate tenth.
        detail.findViewById(R.id.store_icon_parent).performClick();
        AppRun.settle();
        detail.findViewById(R.id.store_icon_parent).performClick();
        AppRun.settle();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(9, rows.getAdapter().getCount());
    }
}
