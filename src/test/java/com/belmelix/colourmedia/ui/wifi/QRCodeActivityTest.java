/*
 * Robolectric tests of QRCodeActivity, the in-app browser. Intent extras such as isWebStart,
 * shcreme or ScanFinishJumpToUrl decide the first URL, and ShadowWebView records what the page
 * loads. Tests press toolbar buttons through click, which settles after each press. They call the
 * page's WebViewClient directly to act out link clicks and load errors.
 */
package com.belmelix.colourmedia.ui.wifi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.common.base.AppConfig;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser; pages are the stand-in server's, the host's WebView fetches nothing. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    /**
     * Settling after each click lets the page's queued work finish before the test reads the
     * WebView.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRun.settle();
    }

    @Test
    public void browserLoadsLinkNavigatesSearchesAndExits() {
        // Both URLs begin with AppConfig.appName, the app's own server address.
        String first = AppConfig.appName + "first";
        String second = AppConfig.appName + "second";
        // as the home screen opens it for an outside link
        Activity browser = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("isWebStart", true).putExtra("shcreme", "colourmedia://open?url=" + first));
        WebView webView = browser.findViewById(R.id.wv_QRcode);
        ShadowWebView page = shadowOf(webView);
        // The url query of the shcreme link is the first page loaded.
        assertEquals(first, page.getLastLoadedUrl());

        // a link on the page opens in place; back and forward walk the history
        page.pushEntryToHistory(first);
        page.getWebViewClient().shouldOverrideUrlLoading(webView, second);
        page.pushEntryToHistory(second);
        assertEquals(second, page.getLastLoadedUrl());
        click(browser, R.id.iv_web_goback);
        assertEquals(first, webView.getUrl());
        click(browser, R.id.iv_web_goforward);
        assertEquals(second, webView.getUrl());

        // typed words are searched
        EditText address = browser.findViewById(R.id.et_web_load);
        address.requestFocus();
        shadowOf(browser).setCurrentFocus(address); // the host's part of focus
        address.setText("公交");
        click(browser, R.id.iv_jump_web);
        // Typed words go into the search URL encoded with Uri.encode.
        assertTrue(page.getLastLoadedUrl().startsWith("https://m.baidu.com/from=YOUR_PARTNER_ID/s?word=" + Uri.encode("公交") + "&"));

        click(browser, R.id.iv_web_home);
        assertTrue(page.getLastLoadedUrl().startsWith("https://api.skylink.example/skylink/mobile/scheme/?uid="));

        click(browser, R.id.iv_web_more);
        // The more button shows a popup whose exit entry finishes the browser.
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        more.getContentView().findViewById(R.id.tv_web_exit).performClick();
        assertTrue(browser.isFinishing());
    }

    /** The link a scanned code opens, as the skylink call passes it on. */
    private static String scanned(String link) {
        Activity page = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("ScanFinishJumpToUrl", link));
        // The scanned link is passed on inside the loaded URL, so it is read back from that URL's
        // url parameter.
        return Uri.parse(shadowOf((WebView) page.findViewById(R.id.wv_QRcode)).getLastLoadedUrl()).getQueryParameter("url");
    }

    @Test
    public void scannedLinkKeepsItsQueryAndOnlyOwnServerGetsTheLogin() {
        String own = AppConfig.appName + "page?a=1&b=2";
        String passed = scanned(own);
        // A link on the app's own server keeps its a and b parameters and gets the login appended,
        // starting with &mobile=.
        assertTrue(passed, passed.startsWith(own + "&mobile="));
        String foreign = "http://other.example/?next=" + AppConfig.appName;
        // A link on another host comes back unchanged and gets no login, even though appName
        // appears in its query.
        assertEquals(foreign, scanned(foreign));
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // The proxy answers every interface call with mainFrame, so only boolean methods such as
        // isForMainFrame can be called on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void missingImageKeepsPageOpenAndPageErrorClosesIt() {
        Activity browser = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("isWebStart", true));
        WebView webView = browser.findViewById(R.id.wv_QRcode);
        // An HTTP error for a sub-resource, given a null response, leaves the browser open; the
        // same error for the main frame finishes it.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request(false), null);
        assertFalse(browser.isFinishing());
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request(true), null);
        assertTrue(browser.isFinishing());
    }
}
