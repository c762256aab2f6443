/*
 * Hosts the home screen: a pager holding one map fragment, an update service started on creation
 * and sent a stop command three minutes later, handling of links that launch or relaunch the app,
 * a back-press guard and a daily counter refresh on each resume. A link string comes from the
 * intent, or from the last saved link. It flows into an observable that yields a task opening
 * QRCodeActivity only when the device is connected and the link contains "url=", and that task
 * runs through the main handler. onPause saves location and city to preferences, and onDestroy
 * syncs city bus lines and cancels the pending stop.
 */
package com.belmelix.colourmedia.ui.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.ChickenCache;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.common.services.UpdateService;
import com.belmelix.colourmedia.common.view.ChangeColorIconWithText;
import com.belmelix.colourmedia.common.view.UnScrollViewPager;
import com.belmelix.colourmedia.data.event.EventShowHongbao;
import com.belmelix.colourmedia.ui.bus.BusRouteMapFragment;
import com.belmelix.colourmedia.ui.wifi.QRCodeActivity;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.base.HomePage;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.IntervalGuard;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.SpUtils;
import com.belmelix.common.utils.ConnectivityMonitor;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, HomePage {
    /**
     * Assigned by MainActivity_ViewBinding during ButterKnife.bind, so it is null before that call
     * in onCreate.
     */
    @BindView(R.id.viewpager)
    public UnScrollViewPager viewpager;
    /**
     * Pages in adapter order. setupViewPager adds only the map fragment, so the adapter reports
     * one page.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Icons whose alpha follows the pager scroll offset in onPageScrolled.
     */
    private List<ChangeColorIconWithText> tabIcons = new ArrayList<>();
    private BusRouteMapFragment mapFragment ;

    /**
     * Created with the activity on the main thread, so it posts to that thread's looper. It only
     * carries the delayed timeoutTask, and its handleMessage ignores messages.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Runs once, 3 minutes after scheduling, and starts UpdateService with COMMAND_STOP, while
     * onCreate starts it with state 0.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            startUpdateService(UpdateService.COMMAND_STOP);
        }
    };
    /**
     * Set in onNewIntent and cleared by the next resume, so a relaunch posts EventShowHongbao
     * once.
     */
    private boolean launchedByScheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationService.getInstance(); //初始化定位服务
        Intent intent = getIntent();
        setContentView(R.layout.activity_main);
        UiUtils.setFullScreen(getWindow());
        // Binds viewpager from the layout set just above. setupViewPager needs the bound pager, so
        // this order must hold.
        ButterKnife.bind(this);
        setupViewPager();
        startUpdateService(0);
        SystemUtils.getScreenWidth(this);
        // Only a VIEW intent is treated as carrying a link at cold start. extractSchemeData also
        // saves the link under SCHEME_DATA for later relaunches.
        if (isViewIntent(intent)) {
            handleScheme( extractSchemeData(intent));
        }

    }

    /**
     * 拉起App，此方法会被调用
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchedByScheme = true;

        String dataString = extractSchemeData(intent);
        // If the new intent has no link, this falls back to the link last saved by
        // extractSchemeData, or to empty. prepareSchemeTask turns an empty link into no task.
        handleScheme(TextUtils.isEmpty(dataString) ?

                                  SpUtils.getString(SCHEME_DATA, "") :
                                  dataString);
    }

    /**
     * Preference key holding the last non-empty link data string.
     */
    private static final String SCHEME_DATA = "SCHEME_DATA";

    /**
     * Returns the intent's data string and saves it. When the intent or its data is missing, it
     * returns empty and leaves the saved value untouched.
     */
    private String extractSchemeData(Intent intent) {
        if (intent != null) {
            String dataString = intent.getDataString();
            if (!TextUtils.isEmpty(dataString)) {
                SpUtils.put(SCHEME_DATA, dataString);
                return dataString;
            }
        }
        return "";
    }

    private boolean isViewIntent(Intent intent) {
        // TextUtils.equals accepts a null action and then returns false, so intents without an
        // action are not VIEW intents.
        return intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW);
    }

    private void handleScheme(String schemeUrl) {
        // The observable emits one Runnable or null and then completes. timeout(1, SECONDS) turns
        // a slower emission into onError, which only logs, so nothing opens in that case.
        Observable.<Runnable>create(subscriber -> prepareSchemeTask(schemeUrl, subscriber))
                  .timeout(1, TimeUnit.SECONDS)
                  .compose(ServiceHolder.getIoScheduler())
                  .subscribe(new DialogSubscriber<Runnable>() {
                      @Override
                      public void onNext(Runnable runnable) {
                          postRunnable(runnable);
                      }

                      public void postRunnable(Runnable runnable) {
                          Logger.error("is runnable null:" + (runnable == null));
                          // Runs the task through AppContext.mainHandler rather than on the thread
                          // that delivered onNext. A null item posts nothing.
                          if (runnable != null) AppContext.mainHandler.post(runnable);
                      }

                      @Override
                      public void onError(Throwable e) {
                          Logger.error("myTimeOUt" + e.toString());

                      }
                  });
    }

    /**
     * Always emits exactly one item before completing. It emits the open task only when connected
     * and the link is non-empty and contains "url=", otherwise null. For example, an empty
     * fallback link or a link without "url=" yields null.
     */
    void prepareSchemeTask(String dataString, Subscriber<? super Runnable> subscriber) {
        Runnable openTask = () -> openQrCodePage(dataString);
        if (ConnectivityMonitor.isCurrentlyConnected() && !TextUtils.isEmpty(dataString) && dataString.contains("url=")) {
            subscriber.onNext(openTask);
        } else {
            subscriber.onNext(null);
        }
        subscriber.onCompleted();
    }

    /**
     * Passes the whole link string, not only its url= part, under the "shcreme" extra, with
     * isWebStart set to true.
     */
    void openQrCodePage(String url) {
        Intent intent = new Intent(this, QRCodeActivity.class);
        intent.putExtra("isWebStart", true);
        intent.putExtra("shcreme", url);
        startActivity(intent);
    }

    private void openAutoStartSettings() {

        Intent intent = new Intent();
        intent.setAction("miui.intent.action.OP_AUTO_START");
        intent.addCategory("android.*intent.category.DEFAULT");
        startActivity(intent);

    }

    private void openAppDetailSettings() {

        Intent localIntent = new Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.applications.InstalledAppDetails"));
        localIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(localIntent);
    }

    private void openPermissionSettings(Activity activity, String packageName) {

        Intent appIntent = new Intent();
        appIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
        appIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appIntent.putExtra("extra_pkgname", packageName);
        activity.startActivity(appIntent);

    }

    /**
     * Builds the single map page, registers this activity as the page listener, and schedules the
     * delayed stop command.
     */
    private void setupViewPager() {
        mapFragment = new BusRouteMapFragment();

        fragments.add(mapFragment);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewpager.addOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one alive. With a single page there is
        // nothing else to keep.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(pagerAdapter);

        // Posting to the decor view defers scheduling until its message queue runs the runnable.
        // The 3 × 60 × 1000 = 180000 ms delay then counts from that point.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                delayHandler.postDelayed(timeoutTask, 3 * 60 * 1000); //3分钟更新数据
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // Saves location and city before super.onPause, so the latest values are written to
        // preferences each time the screen leaves the foreground.
        LocationService locationService = LocationService.getInstance();

        String lat = locationService.getLatitudeText();
        String lng = locationService.getLongitudeText();
        // A "-1" text for either coordinate counts as no fix. Both coordinates are then replaced
        // together by fixed fallback values, never only one.
        if (TextUtils.equals(lat, "-1") || TextUtils.equals(lng, "-1")) {
            lat = "39.908692";
            lng = "116.397477";
        }

        SpUtils.put("lat", lat);
        SpUtils.put("lng", lng);

        String city = LocationService.city;
        // An empty or null city is saved as the fixed default city name.
        SpUtils.put("city", TextUtils.isEmpty(city) ? "北京市" : city);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BusHelper.syncCityBusLines();
        // Removes the pending stop command so it cannot call startService for an activity that has
        // been destroyed.
        if(delayHandler!=null){
            delayHandler.removeCallbacks(timeoutTask);
        }
        super.onDestroy();
    }

    private void resetTabIcons() {
        for (int i = 0; i < tabIcons.size(); i++) {
            tabIcons.get(i).setIconAlpha(0);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset is the scroll offset between page position and position + 1; an offset of
        // 0.25 gives the left icon alpha 0.75 and the right 0.25. tabIcons must hold index
        // position + 1.
        if (positionOffset > 0) {
            ChangeColorIconWithText left = tabIcons.get(position);
            ChangeColorIconWithText right = tabIcons.get(position + 1);
            left.setIconAlpha(1 - positionOffset);
            right.setIconAlpha(positionOffset);
        }

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    /**
     * state goes to UpdateService under the "data" extra: 0 at creation, COMMAND_STOP from the
     * delayed task.
     */
    private void startUpdateService(int state) {
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("data", state);
        startService(intent);
    }


    @Override
    public void onBackPressed() {
        // Passes the key "ExitApp", a 2 × 1000 = 2000 ms interval and forceActive true to
        // IntervalGuard.tryRun. A true result shows the toast and keeps the screen, and false
        // finishes the activity.
        IntervalGuard ins = IntervalGuard.getInstance();
        String tag="ExitApp";
        long interval =2 * 1000;//间距
        boolean forceActive =true;
        boolean failed = ins.tryRun(tag,interval,forceActive);
        if(failed){
            UiUtils.showLongToast("再次点击返回键将退出客户端");
        }else{
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChickenCache.mockEnabled = true;
        // On a day that is not today per ChickenCache, both counters reset to 2 and nothing else
        // changes on this resume. On the same day, counts change only once isHourPassed reports
        // true.
        if (ChickenCache.isToday()) {
            boolean hourPassed = ChickenCache.isHourPassed();
            if (hourPassed) {
                int producedCount = ChickenCache.getProducedCount();
                int chickenCount = ChickenCache.getChickenCount();
                // At most 12 are produced per day. For example, producedCount = 11 and
                // chickenCount = 0 give availableCount 1, so only one is added and producedCount
                // reaches 12; later resumes then set realTimeEnabled to false.
                int availableCount = 12 - producedCount;
                if (availableCount > 0) {
                    ChickenCache.realTimeEnabled = true;
                    // Tops the chicken count up to at most 2. From 0 it adds 2, or only the
                    // remaining allowance when just 1 is left. From 1 it adds 1, and from 2 or
                    // more it adds nothing, though realTimeEnabled is still set true. For example,
                    // producedCount 6 and chickenCount 1 give availableCount 6, and the counts
                    // become 2 chickens and 7 produced.
                    switch (chickenCount) {
                        case 0:
                            if (availableCount >= 2) {
                                ChickenCache.setChickenCount(chickenCount + 2);
                                ChickenCache.setProducedCount(producedCount + 2);
                            } else {
                                ChickenCache.setChickenCount(chickenCount + availableCount);
                                ChickenCache.setProducedCount(producedCount + availableCount);
                            }
                            break;
                        case 1:
                            if(availableCount >=1){
                                ChickenCache.setChickenCount(chickenCount + 1);
                                ChickenCache.setProducedCount(producedCount + 1);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    ChickenCache.realTimeEnabled = false;
                }
            }
        } else {
            ChickenCache.setChickenCount(2);
            ChickenCache.setProducedCount(2);
        }

        // onCreate never sets this flag, so a cold start through a link posts no event. Only the
        // resume that follows onNewIntent posts it.
        if(launchedByScheme){
            launchedByScheme = false;
            BusUtil.post(new EventShowHongbao());
        }
    }
}
