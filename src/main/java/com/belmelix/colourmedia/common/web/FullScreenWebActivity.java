/*
 * Shows a web page full-screen inside a MyWebFragment. onCreate builds the fragment from the URL
 * extra, copies the two title-bar visibility extras onto it and puts it in the web container.
 * onDestroy tears down the fragment's WebView. startWithUrl and startWithIntent start the activity
 * through ActivityStack.
 */
package com.belmelix.colourmedia.common.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belmelix.common.base.ActivityInterface;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.utils.ActivityStack;
import com.belmelix.common.utils.FragmentUtils;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

public class FullScreenWebActivity extends BaseActivity implements ActivityInterface {

    MyWebFragment webFragment;
    public static String EXTRA_TITLE = "TITLE";
    public static String EXTRA_URL = "URL";
    public static String EXTRA_FIRST_TITLE_DISPLAY_TYPE="FIRST_TITLE_DISPLAY_TYPE";
    public static String EXTRA_NEXT_TITLE_DISPLAY_TYPE="NEXT_TITLE_DISPLAY_TYPE";

    private boolean hideTitleBar = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        UiUtils.setFullScreen(getWindow());
        // getStringExtra gives null when the launching intent carries no URL extra.
        webFragment = MyWebFragment.newInstance(getIntent().getStringExtra(EXTRA_URL));
        // Both visibilities fall back to View.VISIBLE when the extras are absent, which is the
        // case for intents built by startWithUrl.
        webFragment.titleBarVisibilityOnRoot=getIntent().getIntExtra(EXTRA_FIRST_TITLE_DISPLAY_TYPE,View.VISIBLE);
        webFragment.titleBarVisibilityOnBack=getIntent().getIntExtra(EXTRA_NEXT_TITLE_DISPLAY_TYPE,View.VISIBLE);
        // hideTitleBar is only ever assigned false in this class, so the fragment always receives
        // false here.
        webFragment.titleBarHidden=hideTitleBar;
        FragmentUtils.replaceFragment(getSupportFragmentManager(), webFragment, R.id.web_container, FullScreenWebActivity.class);
    }

    public static void startWithUrl(Context context, String url, String title) {
        Intent in = new Intent(context, FullScreenWebActivity.class);
        in.putExtra(EXTRA_URL, url);
        in.putExtra(EXTRA_TITLE, title);
        ActivityStack.startActivityIntent(context, in);
    }

    public static void startWithIntent(Context context,Intent intent){
        // A null context or intent means nothing is started and no error is raised.
        if (context!=null&&intent!=null){
            ActivityStack.startActivityIntent(context,intent);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is reached through the fragment created in onCreate and is destroyed once
        // the activity itself has gone.
        webFragment.webView.destroyDrawingCache();
        webFragment.webView.destroy();
    }
}
