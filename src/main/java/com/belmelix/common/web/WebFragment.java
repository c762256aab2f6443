/*
 * Fragment that hosts a WebView page with its own title bar, progress indicators, a not-found
 * panel, file picking for web forms and a JavaScript bridge. The URL arrives in the arguments
 * bundle and is read in onCreate; in onCreateView it gets the server token appended before the
 * first load. PageClient and ChromeClient update the UI from page events, and query flags in each
 * starting URL set the back behaviour that onClick uses. The fragment talks to the rest of the app
 * over the event bus from onAttach to onDetach. Login events reload the page or close the
 * activity, based on tags the bridge sets on the WebView.
 */
package com.belmelix.common.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelix.common.R;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.event.ActivityCloseEvent;
import com.belmelix.common.event.DataSynEvent;
import com.belmelix.common.event.EnabledEvent;
import com.belmelix.common.event.FlagEvent;
import com.belmelix.common.event.MessageEvent;
import com.belmelix.common.event.NotLoggedInEvent;
import com.belmelix.common.event.SimpleEvent;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.UrlUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_URL_KEY = "ARG_URL";

    /**
     * Bus payload posted once the view is built, so subscribers can reach this fragment's WebView.
     */
    public static class WebViewHolder {
        public WebView webView;

        public WebViewHolder(WebView webView) {
            this.webView = webView;
        }
    }

    protected class PageClient extends WebViewHelper.WebClientBase {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // An empty history means the first page is loading, and bus listeners are told with
            // EnabledEvent(true).
            if (!webView.canGoBack()) {
                BusUtil.post(new EnabledEvent(true));
            }

            btn404Container.setVisibility(View.GONE);

            horizontalProgress.setVisibility(View.VISIBLE);
            horizontalProgress.show();

            // The flags are plain substring checks on the whole URL and are recomputed on every
            // page start. For example, "page?closeWhenBack=1" sets closeWhenBack, and a later link
            // without that text clears it again.
            if (url.contains("noBackButton=1")) {
                BusUtil.post(new FlagEvent(false));
                if (titleBarLeft != null) {
                    titleBarLeft.setVisibility(View.GONE);
                }
            } else {
                BusUtil.post(new FlagEvent(true));
                if (titleBarLeft != null) {
                    titleBarLeft.setVisibility(View.VISIBLE);
                }
            }

            if (url.contains("closeWhenBack=1")) {
                closeWhenBack = true;
            } else {
                closeWhenBack = false;
            }

            if (url.contains("gotoHomepage=1")) {
                gotoHomepage = true;
            } else {
                gotoHomepage = false;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // Once history exists a SimpleEvent is posted. The title bar text changes only for a
            // non-empty title.
            if (webView.canGoBack()) {
                BusUtil.post(new SimpleEvent());
            }
            String title = view.getTitle();
            if (titleBarCenter != null && !TextUtils.isEmpty(title)) {
                titleBarCenter.setText(title);
            }

            // Choose between the two public visibility fields depending on history; both default
            // to GONE, so the bar stays hidden unless a caller sets them.
            if (webView.canGoBack()) {
                if (titleBarRoot != null) {
                    titleBarRoot.setVisibility(titleBarVisibilityOnBack);
                }
            } else {
                if (titleBarRoot != null) {
                    titleBarRoot.setVisibility(titleBarVisibilityOnRoot);
                }
            }
            btn404Container.setVisibility(View.GONE);
            progressBarContainer.setVisibility(View.GONE);
            // The title is posted to the bus even when empty.
            BusUtil.post(new MessageEvent(title));

        }
    }

    protected class ChromeClient extends WebViewHelper.ChromeClientBase {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (horizontalProgress != null) {
                // Progress is shown until 100, where the bar is hidden instead of being set; show
                // and hide timing is left to ContentLoadingProgressBar.
                if (newProgress != 100) {
                    horizontalProgress.setProgress(newProgress);
                } else {
                    horizontalProgress.hide();
                }
            }
            if (newProgress == 100) {
                updateWheelProgress(false);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!TextUtils.isEmpty(title)) {

            }

            // The not-found panel appears when the title contains one of two fixed error texts;
            // both page callbacks hide it.
            if (title.contains("The page cannot be found") || title.contains("找不到网页")) {
                btn404Container.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {

        }

        /**
         * Older WebView versions look up these undeclared overloads by name. All three end in the
         * fragment's chooser with the single-file callback and no array callback.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            openFileChooser(filePathCallback, null);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            openFileChooser(filePathCallback, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            WebFragment.this.openFileChooser(filePathCallback, (ValueCallback<Uri[]>) null);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the array callback will be answered later,
            // from onActivityResult.
            WebFragment.this.openFileChooser((ValueCallback<Uri>) null, filePathCallback);
            return true;
        }
    }

    /**
     * Title bar visibility applied in onPageFinished: the first while there is no history, the
     * second once back navigation is possible.
     */
    public int titleBarVisibilityOnRoot = View.GONE;
    public int titleBarVisibilityOnBack = View.GONE;
    public boolean titleBarHidden = false;

    public FrameLayout contentContainer;

    public ContentLoadingProgressBar horizontalProgress;

    public View rootView;
    public WebView webView;
    public FrameLayout progressBarContainer;
    public FrameLayout btn404Container;
    public ProgressBar progressBar;
    public ImageView refreshButton;
    public RelativeLayout titleBarRoot;
    public ProgressBar wheelProgress;
    public FrameLayout titleBarLeft;
    public TextView titleBarCenter;

    public boolean loadingDisabled = false;
    public boolean gotoHomepage;
    public boolean closeWhenBack;
    public String url;
    public WebJsBridge jsBridge;

    protected static final int REQUEST_FILE_CHOOSER = 1;

    /**
     * Shows the title bar's left button, or makes it invisible.
     */
    public void setTitleBarLeftVisible(boolean visible) {
        // Hiding uses INVISIBLE so the button keeps its space. PageClient uses GONE instead and
        // may override this value on the next page start.
        if (visible) {
            titleBarLeft.setVisibility(View.VISIBLE);
        } else {
            titleBarLeft.setVisibility(View.INVISIBLE);
        }
    }

    protected void initJsBridge() {
        // Exposes the bridge to page scripts under WebJsBridge.INTERFACE_NAME. initWebView calls
        // this before the first loadUrl so that page already sees it.
        jsBridge = new WebJsBridge(webView, getActivity());
        webView.addJavascriptInterface(jsBridge, WebJsBridge.INTERFACE_NAME);
    }

    protected WebFragment withUrl(String url) {
        // Stored in arguments so it survives recreation; setArguments must run before the fragment
        // is added.
        Bundle args = new Bundle();
        args.putString(ARG_URL_KEY, url);
        setArguments(args);
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            url = getArguments().getString(ARG_URL_KEY);
            // initWebView later overwrites this field with the token-bearing URL, and
            // reloadCurrentUrl compares hosts against it.
            url = adjustUrl(url);
        }

    }

    private String adjustUrl(String url) {

        return url;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);


        progressBarContainer = (FrameLayout) rootView.findViewById(R.id.progressBarContainer);
        btn404Container = (FrameLayout) rootView.findViewById(R.id.btn404Container);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        horizontalProgress = (ContentLoadingProgressBar) rootView.findViewById(R.id.horizontal_progress);
        // Shown before any page event; PageClient shows it again on each start, and ChromeClient
        // hides it at 100.
        horizontalProgress.show();

        contentContainer = (FrameLayout) rootView.findViewById(R.id.flContent);

        // These fields are filled before initWebView starts loading, because the page callbacks
        // read them.
        initTitleBar(rootView);

        initWebView();

        // Posted after setup, so subscribers receive a WebView that already has its clients,
        // bridge and first load.
        BusUtil.post(new WebViewHolder(webView));

        return rootView;
    }

    private void updateWheelProgress(boolean show) {
        if (wheelProgress != null && refreshButton != null) {

        }

    }

    /**
     * -1 means no custom background. It is applied only in initTitleBar, so it must be set before
     * the view is created.
     */
    public int titleBackgroundRes = -1;

    public void setTitleBackground(int resId) {
        this.titleBackgroundRes = resId;
    }

    private void initTitleBar(View root) {
        titleBarRoot = (RelativeLayout) root.findViewById(R.id.rlTitleRoot);
        titleBarLeft = (FrameLayout) root.findViewById(R.id.title_bar_left_fl);
        titleBarCenter = (TextView) root.findViewById(R.id.title_bar_center_tv);
        // Starts hidden; onPageFinished chooses the real visibility.
        titleBarRoot.setVisibility(View.GONE);
        titleBarLeft.setOnClickListener(this);

        refreshButton = (ImageView) root.findViewById(R.id.refresh);
        wheelProgress = (ProgressBar) root.findViewById(R.id.wheel_progress);
        updateWheelProgress(false);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWheelProgress(true);
                // reloadCurrentUrl adds the token again only when the page is on the first URL's
                // host.
                reloadCurrentUrl();
            }
        });

        if (titleBarRoot != null && titleBackgroundRes > 0) {
            titleBarRoot.setBackgroundResource(titleBackgroundRes);
        }

    }

    @Override
    public void onClick(View v) {
        // gotoHomepage takes priority and posts a HOME_SURVIVE close event before finishing. Next,
        // closeWhenBack finishes at once. Otherwise the WebView steps back through history, and
        // the activity finishes only when no history is left.
        if (v.getId() == R.id.title_bar_left_fl) {
            if (gotoHomepage) {
                BusUtil.post(new ActivityCloseEvent(ActivityCloseEvent.HomeAction.HOME_SURVIVE));
                getActivity().finish();
            } else {
                boolean canBack = webView.canGoBack();
                if (closeWhenBack) {
                    getActivity().finish();
                } else {
                    if (canBack) {
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }

            }
        }
    }

    private void initWebView() {

        WebViewHelper.setup(webView);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());

        initJsBridge();

        WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent);

        // A null or empty URL loads nothing and leaves a blank WebView.
        if (!TextUtils.isEmpty(this.url)) {
            this.url = appendToken(this.url);
            webView.loadUrl(this.url);
        }
    }

    /**
     * @param url
     * @return url with the token added to its params.
     */
    protected String appendToken(String url) {
        // AppConfig.serverToken is read on each call, so reloads pick up the current token.
        return UrlUtils.appendParam(url, "token", AppConfig.serverToken);
    }

    /**
     * Reloads the current page, with the token appended only on the host of the page first opened.
     */
    public void reloadCurrentUrl() {
        String url = webView.getUrl();
        // A page on a different host from the first URL is reloaded as is, so the token is only
        // sent to the original host.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(this.url).getHost())) {
            url = appendToken(url);
        }
        webView.loadUrl(url);
    }

    public void reload() {
        // Reloads the URL now shown, with whatever token it already carries.
        webView.reload();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The bus subscribers below read webView, so they rely on the view having been created
        // while the fragment is registered.
        BusUtil.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPageWhenLogin(DataSynEvent event) {
        // Reloads after a login sync only when a page script flagged the WebView through the
        // bridge's loginBeforeLoad or login.
        Boolean flag = (Boolean) webView.getTag(R.id.webview_refresh_when_logged_in);

        if (flag != null && flag) {
            reloadCurrentUrl();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishParentActivity(NotLoggedInEvent event) {
        // Only loginBeforeLoad sets this tag, so pages that called login alone stay open.
        Boolean flag = (Boolean) webView.getTag(R.id.webview_close_when_not_logged_in);
        if (flag != null && flag) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // Loading stops first; the bridge then leaves the bus, and dropping the field releases it.
        webView.stopLoading();

        if (jsBridge != null) {
            jsBridge.unregister();
            jsBridge = null;
        }
        super.onDestroy();
    }

    private void updateLoadingState() {

        // Shows the loading overlay unless loadingDisabled is set, and asks for low-profile system
        // bars while it shows.
        if (!loadingDisabled) {
            progressBarContainer.setVisibility(View.VISIBLE);
            progressBar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            progressBarContainer.setVisibility(View.GONE);
        }
    }

    protected ValueCallback<Uri> filePathCallback;
    protected ValueCallback<Uri[]> filePathCallbackArray;

    @SuppressLint("NewApi")
    protected void openFileChooser(ValueCallback<Uri> filePathCallback, ValueCallback<Uri[]>
            filePathCallbackArray) {
        // Only one request is kept open: any earlier callback of either kind gets null first,
        // because the WebView waits for each callback to be answered. Both fields are then
        // replaced, and each caller passes one of them as null, so exactly one is pending. The
        // picker accepts any openable content type.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }

        this.filePathCallback = filePathCallback;
        if (this.filePathCallbackArray != null) {
            this.filePathCallbackArray.onReceiveValue(null);
        }

        this.filePathCallbackArray = filePathCallbackArray;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "选择"), REQUEST_FILE_CHOOSER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The waiting callback receives the picked item and is then cleared. The array form gets a
        // one-element array from the data string, and null if building it throws. On any result
        // other than RESULT_OK, the waiting callback gets null.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (filePathCallback != null) {
                        Uri uri = data.getData();
                        filePathCallback.onReceiveValue(uri);
                        filePathCallback = null;
                    } else if (filePathCallbackArray != null) {
                        Uri[] uriArray = null;
                        try {
                            uriArray = new Uri[]{Uri.parse(data.getDataString())};
                        } catch (Exception e) {
                        }
                        filePathCallbackArray.onReceiveValue(uriArray);
                        filePathCallbackArray = null;
                    }
                }
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                } else if (filePathCallbackArray != null) {
                    filePathCallbackArray.onReceiveValue(null);
                    filePathCallbackArray = null;
                }
            }
        }
    }
}
