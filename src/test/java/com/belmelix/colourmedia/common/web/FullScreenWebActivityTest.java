/*
 * Drives FullScreenWebActivity through Robolectric's ShadowWebView: loaded URLs are only recorded,
 * and the test fires the page's client callbacks itself. The bridge object is taken from the
 * WebView's registered JavaScript interfaces and its methods are called through fromPage.
 * AppConfig.serverToken is a static value shared with the app; it is set to "t1" before each test
 * and emptied after, and the checks expect it appended to the server's URLs. The cases cover the
 * title bar, refresh, error view, toast, right button, login and returning home.
 */
package com.belmelix.colourmedia.common.web;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.view.CustomDialog;
import com.belmelix.colourmedia.ui.base.MainActivity;
import com.belmelix.common.R;
import com.belmelix.common.base.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Full-screen web pages and the page bridge; pages are the stand-in server's, the host's WebView
 * fetches nothing. Bridge calls come on another thread, as the WebView's JavaBridge thread makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenWebActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's page address, built on the app's base address.
     */
    private final String page = AppConfig.appName + "page";

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
        // Loads of server pages must then carry "?token=t1".
        AppConfig.serverToken = "t1";
    }

    @After
    public void tearDown() {
        AppServer.stop();
        // Emptied because it is static and would otherwise reach the next test.
        AppConfig.serverToken = "";
    }

    /**
     * Takes the activity the app started last off the queue and starts it.
     */
    private Activity started() {
        return AppRun.start(shadowOf(app).getNextStartedActivity());
    }

    private static WebJsInterface bridge(Activity web) {
        // The object the activity registered with addJavascriptInterface under JS_INTERFACE_NAME.
        return (WebJsInterface) shadowOf(webView(web)).getJavascriptInterface(WebJsInterface.JS_INTERFACE_NAME);
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * join waits for the call to finish, so anything it posted to the main thread is queued before
     * settling runs it.
     */
    private static void fromPage(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
        AppRun.settle();
    }

    @Test
    public void pageShowsTitleBarRefreshesAndShowsErrorView() {
        FullScreenWebActivity.startWithUrl(app, page, "标题");
        Activity web = started();
        WebView webView = webView(web);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(page + "?token=t1", shadow.getLastLoadedUrl());

        // onPageFinished is fired by hand, since the shadow loads nothing.
        shadow.getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.rlTitleRoot).getVisibility());
        // The title bar must show the WebView's own title.
        assertEquals(webView.getTitle(), ((TextView) web.findViewById(R.id.title_bar_center_tv)).getText().toString());

        // a link on the page, then refresh: the current page again, with the token
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, page + "2");
        web.findViewById(R.id.refresh).performClick();
        assertEquals(page + "2?token=t1", shadow.getLastLoadedUrl());

        // a link to an outside site, then refresh: that page again, without the token
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/news");
        web.findViewById(R.id.refresh).performClick();
        assertEquals("https://www.example.org/news", shadow.getLastLoadedUrl());

        shadow.getWebChromeClient().onReceivedTitle(webView, "找不到网页");
        assertEquals(View.VISIBLE, web.findViewById(R.id.btn404Container).getVisibility());
    }

    /**
     * Collects every String posted on the default EventBus; the class and method are public
     * because EventBus only finds public subscriber methods.
     */
    public static class Strings {
        public final List<String> received = new ArrayList<>();

        @Subscribe
        public void onString(String text) {
            received.add(text);
        }
    }

    @Test
    public void bridgeShowsToastAndPostsRightButton() throws Exception {
        BusHelper.openWebPage(app, "标题", page);
        WebJsInterface js = bridge(started());
        Strings strings = new Strings();
        EventBus.getDefault().register(strings);

        fromPage(() -> js.showToast("你好"));
        fromPage(() -> js.showRightButton("分享"));

        // Unregistered before asserting, so the list holds only what the two bridge calls posted.
        EventBus.getDefault().unregister(strings);
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // Only the right button's text is posted; showToast posts no String.
        assertEquals("[分享]", strings.received.toString());
    }

    @Test
    public void bridgeLoginAsksForLoginAndLoginBeforeLoadPageClosesWithoutOne() throws Exception {
        // Logged out.
        AppConfig.serverToken = "";
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        // The home map must be running, because login() opens its verify dialog.
        AppRun.start(new Intent(app, MainActivity.class));
        BusHelper.openWebPage(app, "标题", page);
        Activity web = started();
        WebView webView = webView(web);
        // Moves to a second page, so the reload after login must target the current page, not the
        // first one.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page + "2");

        // login(): the home map's verify dialog; the right code reloads the page with the token
        fromPage(bridge(web)::login);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.inputAccoutEdit)).setText("138 0013 8000");
        dialog.findViewById(R.id.nextStepBtn).performClick();
        AppRun.settle();
        // The code issued for the typed number with its spaces removed.
        String code = AppServer.lastCode("13800138000");
        int[] digits = {R.id.inputVerifiEdit0, R.id.inputVerifiEdit1, R.id.inputVerifiEdit2, R.id.inputVerifiEdit3};
        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.findViewById(digits[i])).setText(code.substring(i, i + 1));
        }
        AppRun.settle();
        assertFalse(AppConfig.serverToken.isEmpty());
        // The current page is reloaded with the token the login stored.
        assertEquals(page + "2?token=" + AppConfig.serverToken, shadowOf(webView).getLastLoadedUrl());
        assertFalse(web.isFinishing());

        // loginBeforeLoad(), then the dialog closed without a login: the page closes
        fromPage(bridge(web)::loginBeforeLoad);
        // Closing the dialog without logging in must finish the web page.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeGotoHomePageKeepsOnlyHomeScreen() throws Exception {
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        Activity main = AppRun.start(new Intent(app, MainActivity.class));
        BusHelper.openWebPage(app, "标题", page);
        Activity web = started();

        // Returning home must finish the web page and leave the running home map open.
        fromPage(bridge(web)::gotoHomePage);

        assertTrue(web.isFinishing());
        assertFalse(main.isFinishing());
    }
}
