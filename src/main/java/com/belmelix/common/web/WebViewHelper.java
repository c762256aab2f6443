/*
 * Shared WebView settings plus base clients. WebClientBase keeps navigation in the same view, and
 * ChromeClientBase changes nothing.
 */
package com.belmelix.common.web;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 公用的 WebView 设置和基础 client
 */
public class WebViewHelper {

    /**
     * JS（页面桥接要用）、DOM storage、自适应屏幕宽度
     */
    public static void setup(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript is turned on for every WebView passed to setup.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * 链接都在当前 WebView 里打开
     */
    public static class WebClientBase extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Adds nothing to WebChromeClient.
     */
    public static class ChromeClientBase extends WebChromeClient {
    }
}
