/*
 * Runs an in-app browser in a WebView with a bottom control bar: back, forward, home, a text field
 * that shows the page title and doubles as a search box, and a "more" popup with an exit entry.
 * onCreate picks the first page from intent extras and wires the listeners and clients. It may
 * then load a wrapped scan-result URL, which replaces that first page. The chrome client keeps the
 * title field and progress bar in step with the page. The view client keeps link navigation inside
 * the WebView and records currentUrl, which search() and the HTTP error handler also use.
 */
package com.belmelix.colourmedia.ui.wifi;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.UiUtils;
import com.belmelix.common.utils.StatusBarUtils;
import com.ixberix.colourmedia.R;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.wv_QRcode)
    WebView wv_Qrcode;
    @BindView(R.id.iv_webview_share)
    ImageView iv_webview_share;
    @BindView(R.id.iv_webview_close)
    ImageView iv_webview_close;
    @BindView(R.id.iv_web_goback)
    ImageView iv_web_goback;
    @BindView(R.id.iv_web_goforward)
    ImageView iv_web_goforward;
    @BindView(R.id.et_web_load)
    EditText et_web_load;
    @BindView(R.id.tv_web_title)
    TextView tv_web_title;
    @BindView(R.id.rl_controll_web)
    LinearLayout rl_controll_web;
    @BindView(R.id.iv_jump_web)
    ImageView iv_jump_web;
    @BindView(R.id.tv_jump_cancel)
    TextView tv_jump_cancel;
    @BindView(R.id.iv_web_more)
    ImageView iv_web_more;
    @BindView(R.id.iv_web_home)
    ImageView iv_web_home;
    @BindView(R.id.pb_webprogress)
    ProgressBar pb_webprogress;
    /**
     * Last URL recorded by this activity; stays null when started with isWebStart false until a
     * link is followed or a search runs, and the wrapped scan URL load does not set it.
     */
    String currentUrl;
    String scanJumpUrl;
    String apiUrl;
    String pageTitle;
    /**
     * Replaced by a new instance on each showMorePopup call; null until the more button is first
     * pressed.
     */
    PopupWindow morePopup;

    /**
     * Counts taps on the text field; on even counts (0, 2, 4) the text is re-selected, so every
     * other tap selects all and the tap after it keeps the default cursor handling.
     */
    int clickCount = 0;
    boolean webStartFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ButterKnife.bind(this);
        int statusType = StatusBarUtils.detectType(this);
        // The status bar is recoloured only for the two detected system types tested here; any
        // other type keeps its default colour.
        if (statusType == StatusBarUtils.TYPE_MIUI || statusType == StatusBarUtils.TYPE_FLYME) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, com.belmelix.common.R.color.web_title_bar));
        }
        // With isWebStart true the page comes from the "shcreme" extra, otherwise from "webUrl";
        // the control bar is shown in both cases.
        boolean isWebStart = getIntent().getBooleanExtra("isWebStart", false);
        String url = getIntent().getStringExtra("webUrl");
        if (isWebStart) {
            rl_controll_web.setVisibility(View.VISIBLE);
            String schemeData = getIntent().getStringExtra("shcreme");
            if (schemeData != null && schemeData.contains("url=")) {
                String[] parts = schemeData.split("url=");
                if (parts[1] != null) {
                    wv_Qrcode.loadUrl(parts[1]);
                    currentUrl = parts[1];
                    Logger.error(currentUrl,"currentUrl");
                }
            } else {
                // With no usable scheme data a fixed default page is loaded and recorded as
                // currentUrl, which the HTTP error handler below matches on.
                wv_Qrcode.loadUrl("http://m.hao123.com");
                currentUrl = "http://m.hao123.com";
            }
        } else {
            rl_controll_web.setVisibility(View.VISIBLE);
            wv_Qrcode.loadUrl(url);
        }
        iv_web_goback.setOnClickListener(this);
        iv_web_goforward.setOnClickListener(this);
        scanJumpUrl = getIntent().getStringExtra("ScanFinishJumpToUrl");
        iv_web_more.setOnClickListener(this);
        iv_webview_close.setOnClickListener(this);
        iv_jump_web.setOnClickListener(this);
        wv_Qrcode.getSettings().setJavaScriptEnabled(true);
        wv_Qrcode.getSettings().setDomStorageEnabled(true);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_web_title.setText(title);
                // The title bar gets the raw title, while the field and pageTitle get it with a
                // fixed suffix removed; the cursor then moves to the end of the field.
                String newTitle = title.replace("- 百度", "");
                et_web_load.setText(newTitle);
                pageTitle = newTitle;
                et_web_load.setSelection(et_web_load.getText().length());
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown on every update and hidden only once progress reaches 100, so a
                // page that stops short leaves it visible.
                pb_webprogress.setVisibility(View.VISIBLE);
                pb_webprogress.setProgress(newProgress);
                if (newProgress == 100) {
                    pb_webprogress.setVisibility(View.INVISIBLE);
                }
            }
        };
        // With select-all on focus, the first tap into the field selects the whole title, ready to
        // type a query over it.
        et_web_load.setSelectAllOnFocus(true);
        et_web_load.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a search, so one press searches once;
                // returning false still lets the field handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    search();
                }
                return false;
            }
        });
        iv_web_home.setOnClickListener(this);
        et_web_load.setOnClickListener(this);
        tv_jump_cancel.setOnClickListener(this);
        wv_Qrcode.setWebChromeClient(webChromeClient);
        wv_Qrcode.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link loads in this same WebView rather than leaving the app, and currentUrl
                // follows it; returning true tells the WebView the load was handled here.
                view.loadUrl(url);
                currentUrl = url;
                return true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // currentUrl is only set once a page was loaded through this activity; an error of
                // an image or icon on the page leaves it open
                if (currentUrl == null || !request.isForMainFrame()) {
                    return;
                }
                if (currentUrl.contains("m.hao123.com")) {
                    finish();
                }
                if (currentUrl.contains("netbridge")) {
                    finish();
                }
            }
        });
        // This runs after the first loadUrl above, so when a scan URL is present its wrapped form
        // replaces the page chosen earlier.
        if (scanJumpUrl != null && !scanJumpUrl.isEmpty()) {
            if (scanJumpUrl.startsWith(AppConfig.appName)) {
                // Scan URLs starting with the app name also carry the stored phone number and
                // token; "%26" is an encoded "&", so both end up inside the url parameter's value
                // instead of being separate query parameters. Scanning "a b" gives url=a%20b.
                apiUrl = "https://api.skylink.example/skylink/mobile/url/?url=" + Uri.encode(scanJumpUrl) + "%26mobile="
                        + SharedPrefsHelper.getInstance().getPhoneNumber(QRCodeActivity.this)
                        + "%26token=" + SharedPrefsHelper.getInstance().getToken(QRCodeActivity.this);
            } else {
                apiUrl = "https://api.skylink.example/skylink/mobile/url/?url=" + Uri.encode(scanJumpUrl);
            }
            wv_Qrcode.loadUrl(apiUrl);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves every bound control and the popup's exit entry, dispatched by view
        // id.
        switch (v.getId()) {
            case R.id.iv_webview_close:
                finish();
                break;
            case R.id.iv_web_goback:
                wv_Qrcode.goBack();
                break;
            case R.id.iv_web_goforward:
                wv_Qrcode.goForward();
                break;
            case R.id.iv_jump_web:
                // The keyboard is hidden using the currently focused view's window token before
                // the search runs.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                search();
                break;
            case R.id.iv_web_home:
                // Home loads a page keyed by the stored uid and token.
                wv_Qrcode.loadUrl("https://api.skylink.example/skylink/mobile/scheme/?uid="
                        + SharedPrefsHelper.getInstance().getUid(QRCodeActivity.this)
                        + "&token=" + SharedPrefsHelper.getInstance().getToken(QRCodeActivity.this));
                break;
            case R.id.et_web_load:
                if ((clickCount % 2) == 0) {
                    et_web_load.setText(et_web_load.getText().toString());
                    et_web_load.selectAll();
                }
                clickCount++;

                break;
            case R.id.tv_jump_cancel:
                iv_jump_web.setVisibility(View.VISIBLE);
                tv_jump_cancel.setVisibility(View.GONE);
                et_web_load.setText(pageTitle);
                break;
            case R.id.iv_web_more:
                // Pressing more while the popup shows closes it; its dismiss listener then
                // restores the window alpha and the icon.
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                } else {
                    showMorePopup();
                    iv_web_more.setImageResource(R.mipmap.user_btn_web_more_s);
                }
                break;
            case R.id.tv_web_exit:
                finish();
                break;
        }
    }

    /**
     * Builds a fresh popup on each call, as wide as the screen and as tall as its content, placed
     * just above the control bar.
     */
    private void showMorePopup() {
        View popuView = View.inflate(this, R.layout.popuwindow_web_item, null);
        // measure(0, 0) uses unspecified specs, so the detached layout reports its natural height
        // for sizing and positioning.
        popuView.measure(0, 0);
        int popupHeight = popuView.getMeasuredHeight();
        TextView tv_web_exit = (TextView) popuView.findViewById(R.id.tv_web_exit);
        tv_web_exit.setOnClickListener(this);
        morePopup = new PopupWindow(popuView, UiUtils.screenWidth, popupHeight);
        morePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popu_web));
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);
        morePopup.setAnimationStyle(R.style.popuwindow_animation);
        // showAsDropDown places the popup below its anchor; moving it up by popup height plus bar
        // height puts its bottom at the bar's top, e.g. 120 and 48 px give y = -168.
        morePopup.showAsDropDown(rl_controll_web, 0, -(popupHeight + rl_controll_web.getMeasuredHeight()));
        // The 0.8 dimming is undone by the dismiss listener below, so any way of closing the popup
        // restores full opacity.
        setWindowAlpha(0.8f);
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
                iv_web_more.setImageResource(R.drawable.bg_web_more);
            }
        });
    }

    /**
     * Sets the opacity of the whole activity window, from 0 (fully clear) to 1 (opaque).
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and falls to the inherited handling only when there
        // is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_Qrcode.canGoBack()) {
            wv_Qrcode.goBack();   //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Above KitKat the status bar colour is cleared and the layout extends under it; on older
     * versions the translucent status and navigation flags are set instead.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarTransparent() {
        /**
         * 状态栏透明
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * A blank or whitespace-only field does nothing; otherwise the untrimmed text goes into
     * currentUrl and is percent-encoded into a fixed search URL, so "a b" becomes word=a%20b.
     */
    private void search() {
        if (!TextUtils.isEmpty(et_web_load.getText().toString().trim())) {
            currentUrl = et_web_load.getText().toString();
            wv_Qrcode.loadUrl("https://m.baidu.com/from=YOUR_PARTNER_ID/s?word=" + Uri.encode(currentUrl) + "&ts=8973172&t_kt=0&ie=utf-8&rsv_iqid=2961912084728665486&rsv_t=9b5ayu4e1fiOO6nKdGkBwzalAxaiKTdRZHThCtRKl3LKkmkD9Lvsc2U3R50Su3I&sa=ib&rsv_pq=2961912084728665486&rsv_sug4=3816&ss=101&inputT=1076");
        }
    }
}
