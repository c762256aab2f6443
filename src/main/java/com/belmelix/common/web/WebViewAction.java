package com.belmelix.common.web;

import android.webkit.WebView;

/**
 * Work done on the bridge's WebView, if it still exists (see WebJsBridge.runWithWebView).
 */
public interface WebViewAction {
    void run(WebView webView);
}
