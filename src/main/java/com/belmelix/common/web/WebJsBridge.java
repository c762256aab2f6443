/*
 * JavaScript interface that page scripts call to show toasts and to mark the hosting WebView for
 * login handling. It holds only weak references to the WebView and activity, so when the WebView
 * is gone the action is skipped. Interface methods run on a WebView background thread, so UI work
 * is posted to the main handler, while the tag writes in runWithWebView run on the calling thread.
 * The object is on the event bus from construction until unregister.
 */
package com.belmelix.common.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belmelix.colourmedia.data.event.EventShowVerifyDialog;
import com.belmelix.common.R;
import com.belmelix.common.base.LifecycleActivity;
import com.belmelix.common.base.LoginRequiredPage;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.UiUtils;

import java.lang.ref.WeakReference;

public class WebJsBridge extends JsBridgeBase {

    public static final String INTERFACE_NAME = "common";
    protected WeakReference<WebView> webViewRef;
    protected WeakReference<Activity> activityRef;

    public WebJsBridge(WebView webView, Activity activity) {
        super();
        this.webViewRef = new WeakReference<WebView>(webView);
        this.activityRef = new WeakReference<Activity>(activity);
        BusUtil.register(this);
    }

    public void unregister() {
        BusUtil.unregister(this);
    }

    // region 公用业务方法
    @JavascriptInterface
    public void showToast(final String message) {
        AppContext.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UiUtils.showLongToast(message);
            }
        });
    }


    // endregion

    private void runWithWebView(WebViewAction action) {
        // After the action runs, it posts an event to show a verification dialog for the current
        // activity, unless that activity is a LoginRequiredPage.
        WebView webView = this.webViewRef.get();
        if (webView != null) {
            action.run(webView);
            if (!(LifecycleActivity.getCurrentActivity() instanceof LoginRequiredPage)) {
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BusUtil.post(new EventShowVerifyDialog(LifecycleActivity.getCurrentActivity()));
                    }
                });
            }


        }

    }

    @JavascriptInterface
    public void loginBeforeLoad() {
        runWithWebView(new WebViewAction() {
            @Override
            public void run(WebView webView) {
                // WebFragment reads both tags: the first reloads the page on a login sync, and the
                // second closes the activity on a not-logged-in event.
                webView.setTag(R.id.webview_refresh_when_logged_in, true);
                webView.setTag(R.id.webview_close_when_not_logged_in, true);
            }
        });
    }

    @JavascriptInterface
    public void login() {
        runWithWebView(new WebViewAction() {
            @Override
            public void run(WebView webView) {
                webView.setTag(R.id.webview_refresh_when_logged_in, true);
            }
        });
    }
}
