/*
 * Exposes methods to page JavaScript under JS_INTERFACE_NAME. Each call becomes an event posted
 * through BusUtil for subscribers elsewhere to act on.
 */
package com.belmelix.colourmedia.common.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belmelix.common.event.ActivityCloseEvent;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.web.WebJsBridge;

public class WebJsInterface extends WebJsBridge {
    public static final String JS_INTERFACE_NAME = "16wifi";

    public WebJsInterface(WebView webView, Activity activity) {
        super(webView, activity);
    }

    @JavascriptInterface
    public void gotoHomePage(){
        BusUtil.post(new ActivityCloseEvent(ActivityCloseEvent.HomeAction.HOME_SURVIVE));
    }

    @JavascriptInterface
    public void showRightButton(String text){
        // The text is posted as a plain String event, so subscribers pick it up by the String
        // type.
        BusUtil.post(new String(text));
    }
}
