/*
 * Supplies WebFragment with WebJsInterface as the page's JavaScript bridge; newInstance creates it
 * with a URL.
 */
package com.belmelix.colourmedia.common.web;

import com.belmelix.common.web.WebFragment;

public class MyWebFragment extends WebFragment {

    public static MyWebFragment newInstance(String url){
        // The cast succeeds only if withUrl returns this same fragment.
        return (MyWebFragment) new MyWebFragment().withUrl(url);
    }

    @Override
    protected void initJsBridge() {
        jsBridge = new WebJsInterface(webView,getActivity());
        webView.addJavascriptInterface(jsBridge, WebJsInterface.JS_INTERFACE_NAME);
    }
}
