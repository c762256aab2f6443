/*
 * Lets the user search bus lines and places in the current city. With empty input it shows search
 * history, or nearby lines when there is no history, together with home and work shortcuts. Each
 * text change passes through an Rx pipeline that switches panels at once and, after a 200 ms
 * pause, calls either a bus-line suggestion API or input tips. The suggestion path falls back to
 * input tips when it returns nothing or fails. Line-name tips start one lookup per name, counted
 * in countBeans under the keyword, and collectResults merges them once every lookup has reported.
 * Every result path refills busLines, the list SearchAdapter wraps, and then calls refreshList.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.data.event.EventHomeWork;
import com.belmelix.colourmedia.data.local.HomeWorkInfo;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.data.response.SuggestBusLineInfo;
import com.belmelix.colourmedia.ui.bus.amap.SearchAdapter;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.base.LifecycleActivity;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.utils.KeyboardUtils;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import rx.functions.Func1;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * busLines is shared by the adapter, the history loader and every search path, so each writer
 * clears and refills it and then calls refreshList so the ListView reflects the change.
 */
public class BusRouteSearchActivity extends BaseActivity {


    @BindView(R.id.tv_exit)
    TextView tv_exit;
    @BindView(R.id.tv_city)
    TextView tv_city;
    @BindView(R.id.et_input_busline)
    EditText et_input_busline;

    @BindView(R.id.home_work)
    LinearLayout home_work;
    @BindView(R.id.jia)
    ImageView jia;
    @BindView(R.id.list_top_info)
    TextView list_top_info;
    @BindView(R.id.list_top_info_parent)
    LinearLayout list_top_info_parent;
    @BindView(R.id.jia_desc)
    TextView jia_desc;
    @BindView(R.id.gongsi)
    ImageView gongsi;
    @BindView(R.id.gongsi_desc)
    TextView gongsi_desc;
    @BindView(R.id.jia_pre)
    TextView jia_pre;
    @BindView(R.id.gongsi_pre)
    TextView gongsi_pre;

    @BindView(R.id.lv_bus_seach)
    ListView lv_bus_seach;

    @BindView(R.id.iv_edittext_cancel)
    ImageView iv_edittext_cancel;
    @BindView(R.id.progress_search)
    ProgressBar progress_search;
    @BindView(R.id.not_found)
    LinearLayout not_found;
    @BindView(R.id.get_focus)
    EditText get_focus;



    /**
     * Set by setupSearchInput and handed to addSubscription.
     */
    private Subscription searchSubscription;
    /**
     * Kept so onDestroy removes the same listener instance that setupListView registered with the
     * LocationService singleton.
     */
    private LocationService.LocationChangedListener cityListener;

    private SearchAdapter searchAdapter;

    //历史和搜索结果
    private ArrayList<NearBusEntity.NearBusBean> busLines = new ArrayList<>();

    /**
     * Read in initLocationAndHomeWork and read again before a search whenever any of the three is
     * empty.
     */
    private String uid;
    private String phoneNumber;
    private String token;
    private SharedPrefsHelper prefsHelper = SharedPrefsHelper.getInstance();

    //footerview
    TextView clearHistoryButton;
    /**
     * Inflated by hand rather than bound, because it is added to the ListView as a footer; its
     * button asks for confirmation before clearing history.
     */
    LinearLayout footerView;
    /**
     * Maps a search keyword to how many line lookups were started for it and how many have
     * reported; filled by registerCountBean and advanced by collectResults.
     */
    HashMap<String, CountBean> countBeans = new HashMap<>();
    /**
     * count is the number of lookups that have reported and total is the number started; the merge
     * runs when they become equal, so three line names give total 3 and the third report triggers
     * it.
     */
    public static class CountBean{
        public int count;
        public int total;
        public CountBean(int count, int total){
            this.count = count;
            this.total = total;
        }
    }

    /*
    * EventBus subscribers
    * */
    //设置回家和前公司的地址时
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventHomeWork event){
        // Builds a HomeWorkInfo from the chosen bean's coordinates and busline name, shows it on
        // the matching shortcut and saves it through BusHelper.
        NearBusEntity.NearBusBean poiItem = event.bean;
        HomeWorkInfo info = new HomeWorkInfo(poiItem.lat,poiItem.lng,poiItem.busline);
        showHomeWork(info,event.isHome);
        BusHelper.saveHomeWorkAddress(info,event.isHome);
    }

    /**
     * Stores info as the ImageView's tag; onClick reads that tag, so a null tag means no address
     * is set yet and a tap opens HomeWorkActivity instead.
     */
    private void showHomeWork(HomeWorkInfo info,boolean isHome){
        if(isHome){
            jia.setImageResource(R.mipmap.icon_huijia);
            jia_desc.setText(info.name);
            jia_pre.setText("回家");
            // Type 1 marks the jia entry and type 0 the gongsi entry; initLocationAndHomeWork
            // switches on the same values when restoring saved addresses, so both places must
            // agree.
            info.type = 1;
            jia.setTag(info);
        }else{
            gongsi.setImageResource(R.mipmap.icon_qugongsi);
            gongsi_desc.setText(info.name);
            gongsi_pre.setText("去公司");
            info.type = 0;
            gongsi.setTag(info);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_search);
        ButterKnife.bind(this);
        footerView = (LinearLayout) AppContext.layoutInflater.inflate(R.layout.route_search_footer,null);
        clearHistoryButton = footerView.findViewById(R.id.clear_history);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearHistory();
            }
        });
        // setupListView must run before loadBusLines, because refreshList does nothing while
        // searchAdapter is null.
        initLocationAndHomeWork();

        setupListView();
        loadBusLines();
    }

    //加载历史记录或者附近线路
    private void loadBusLines(){

        // The local list shadows the field, so the field is written through this.busLines; history
        // is shown when any exists, otherwise the nearby lines from the intent's "data" extra.
        final List<NearBusEntity.NearBusBean> busLines = BusHelper.getSearchHistory();
        if(busLines == null || busLines.size() == 0){
            list_top_info.setText("附近线路");

            this.busLines.clear();
            NearBusEntity nearBusEntity = (NearBusEntity) getIntent().getSerializableExtra("data");

            if(nearBusEntity != null){
                // A missing extra or an empty buslist leaves the list empty, and only the header
                // text changes.
                if(nearBusEntity.buslist != null && nearBusEntity.buslist.size() > 0){
                    this.busLines.addAll(nearBusEntity.buslist);
                }
            }
            refreshList();
        }else{
            list_top_info.setText("历史查询");
            // Reverses the returned list in place, so the last stored entry is shown first.
            Collections.reverse(busLines);
            this.busLines.clear();
            this.busLines.addAll(busLines);
            refreshList();
        }

        // Gets the history list, which may be empty, so the clear button shows only when history
        // exists and the input is blank.
        refreshClearButton(busLines);
    }

    /**
     * A null list means the caller has none at hand, so history is fetched again; the button is
     * visible only when the trimmed input is empty and history is non-empty.
     */
    private void refreshClearButton(List<NearBusEntity.NearBusBean> busLines ){
        //容错 如果传null则默认获取一次搜索记录
        if(busLines == null){
            busLines = BusHelper.getSearchHistory();
        }

        if(TextUtils.isEmpty(UiUtils.getTrimmedText(et_input_busline))){
            if(busLines == null || busLines.size() == 0){
                clearHistoryButton.setVisibility(View.GONE);
            }else{
                clearHistoryButton.setVisibility(View.VISIBLE);
            }
        }else{
            clearHistoryButton.setVisibility(View.GONE);
        }

    }

    private void initLocationAndHomeWork(){
        uid = prefsHelper.getUid(this);
        phoneNumber = prefsHelper.getPhoneNumber(this);
        token = prefsHelper.getToken(this);

        // Removes every 市 character for display only; the searches read LocationService.city
        // directly.
        tv_city.setText(LocationService.city.replace("市",""));
        setupSearchInput();
        List<HomeWorkInfo> addresses = BusHelper.getHomeWorkAddresses();
        // Each saved address goes to the shortcut matching its type; any other type value is
        // ignored.
        for(HomeWorkInfo addr : addresses){
            switch (addr.type){
                case 0:
                    showHomeWork(addr,false);
                    break;
                case 1:
                    showHomeWork(addr,true);
                    break;
            }
        }
    }

    private void setupListView(){
        searchAdapter = new SearchAdapter(busLines,false,this);
        // addFooterView is called before setAdapter, which older Android releases required.
        lv_bus_seach.addFooterView(footerView);
        lv_bus_seach.setAdapter(searchAdapter);
        lv_bus_seach.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a finger scroll hides the keyboard and moves focus to get_focus, so the
                // search box loses focus while results are browsed.
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                    KeyboardUtils.hideSoftInput(AppContext.context,et_input_busline);
                    get_focus.requestFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Updates the city label whenever a new location arrives.
        LocationService.getInstance().addListener(cityListener = new LocationService.LocationChangedListener() {
            @Override
            public void onLocated() {
                tv_city.setText(LocationService.city.replace("市",""));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the singleton would keep the anonymous listener and, through it, this
        // activity.
        LocationService.getInstance().removeListener(cityListener);
    }

    @OnClick({R.id.x_parent, R.id.tv_exit, R.id.home_parent, R.id.job_parent})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.x_parent:
                // An empty text flows into the search pipeline, which restores the home/work panel
                // and the history or nearby list.
                et_input_busline.setText("");
                break;

            case R.id.tv_exit://返回
                finish();
                break;

            case R.id.home_parent: //回家
                // A saved tag is turned into a bus-stop bean for BusHelper.selectBusStop; without
                // one, HomeWorkActivity opens with isHome true to pick an address.
                HomeWorkInfo homeInfo = (HomeWorkInfo) jia.getTag();
                if (homeInfo != null){
                    BusHelper.selectBusStop(this,NearBusEntity.NearBusBean.getInstance(homeInfo.lat,homeInfo.lng,homeInfo.name));
                }else{
                    HomeWorkActivity.start(this,true);
                }
                
                break;

            case R.id.job_parent: //去公司

                // Mirrors the home branch for the gongsi shortcut, opening HomeWorkActivity with
                // false.
                HomeWorkInfo jobInfo = (HomeWorkInfo) gongsi.getTag();
                if (jobInfo != null){
                    BusHelper.selectBusStop(this,NearBusEntity.NearBusBean.getInstance(jobInfo.lat,jobInfo.lng,jobInfo.name));
                }else{
                    HomeWorkActivity.start(this,false);
                }
                break;
        }
    }

    /**
     * Empties the list at once, then asks for nearby lines and shows them only if the input is
     * still empty when they arrive, so a search typed meanwhile is not overwritten.
     */
    private void clearHistory(){
        clearHistoryButton.setVisibility(View.GONE);
        busLines.clear();
        refreshList();
        BusHelper.loadNearBuses(new BusHelper.NearBusCallback() {
            @Override
            public void onNearBusesLoaded(final ArrayList<NearBusEntity.NearBusBean> lines) {
                // The callback result is posted to the main handler before busLines and the
                // adapter are touched.
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(TextUtils.isEmpty(et_input_busline.getText())){
                            busLines.clear();
                            busLines.addAll(lines);
                            refreshList();
                        }
                    }
                });
            }
        });
        list_top_info.setText("附近线路");
        BusHelper.clearSearchHistory();
    }

    private void confirmClearHistory(){
        // The dialog is built on the activity that LifecycleActivity reports as current, not on
        // this one.
        AlertDialog.Builder builder = new AlertDialog.Builder(LifecycleActivity.getCurrentActivity());
        builder.setMessage("清空历史记录");
        builder.setPositiveButton("立即清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearHistory();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Called once per finished line lookup; a keyword with no registered CountBean is logged and
     * ignored. At the last report, tips are walked in order: each type 1 tip is replaced by every
     * line with the same busline, and other tips are kept. For example, tips [place A, line L] and
     * lines [L1, L2] matching L give [A, L1, L2].
     */
    public synchronized void collectResults(String keyWord, ArrayList<NearBusEntity.NearBusBean> lines,ArrayList<NearBusEntity.NearBusBean> tips){
        CountBean countBean = countBeans.get(keyWord);
        if(countBean == null){
            Logger.error(keyWord,"jdoe countBean == null");
            return;
        }
        // Reports arriving after the merge push count past total, so the equality check fires once
        // per registration.
        countBean.count++;
        if(countBean.count == countBean.total){
            ArrayList<NearBusEntity.NearBusBean> results = new ArrayList<>();
            for(NearBusEntity.NearBusBean tip:tips){
                if(tip.type == 1){
                    for(NearBusEntity.NearBusBean line : lines){
                        if(TextUtils.equals(line.busline,tip.busline)){
                            results.add(line);
                        }
                    }
                }else{
                    results.add(tip);
                }
            }
            // busLines is the adapter's own list, so changing it changes what the ListView shows.
            // refreshList must follow to notify the adapter.
            // The merge runs on the thread that delivered the last report, but the adapter's list
            // is changed and the adapter notified on the main thread.
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    busLines.clear();
                    busLines.addAll(results);
                    refreshList();
                }
            });
        }
    }

    public void registerCountBean(String keyWord,int total){
        // Registering the same keyword again replaces its counter, dropping the progress of
        // earlier lookups for that keyword.
        countBeans.put(keyWord,new CountBean(0,total));
    }


    /**
     * VISIBLE reloads history or nearby lines and GONE empties the list, but only when the
     * visibility actually changes, so repeated calls with the same value keep the current results.
     */
    private void setHomeWorkVisibility(int v){
        if(home_work.getVisibility() != v){
            switch (v){
                case View.VISIBLE:
                    loadBusLines();
                    break;
                case View.GONE:
                    busLines.clear();
                    refreshList();

                    break;
            }
        }
        // Set after the comparison above, which depends on the old value.
        home_work.setVisibility(v);
        list_top_info_parent.setVisibility(v);
        refreshClearButton(null);

    }

    /**
     * INVISIBLE rather than GONE keeps the icons' space in the layout when hidden.
     */
    private void updateSearchIcons(boolean showX, boolean showProgress) {
        iv_edittext_cancel.setVisibility(showX ? View.VISIBLE : View.INVISIBLE);
        progress_search.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Latest keyword from the filter, upper-cased; asynchronous handlers compare against it to
     * drop results for text the user has since changed.
     */
    String  keyword = "";
    /**
     * The filter runs on every change without delay, updating keyword and the panels; only
     * non-empty text passes to the 200 ms debounce on the main thread, so a search starts once
     * typing pauses.
     */
    private void setupSearchInput() {
        // 实现每输入框内容发生变化200ms后进行搜索的逻辑
        searchSubscription = RxTextView.textChanges(et_input_busline)
                .compose(ServiceHolder.textInputTransformer())
                .filter(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        // Upper-casing means "abc" is searched as "ABC", and onBusLinesCollected
                        // checks reports against this upper-cased value.
                        keyword = charSequence.toString().toUpperCase();

                        // Empty input hides the not-found panel and shows the home/work panel and
                        // history again. Any other input hides them and shows the progress spinner.
                        if (TextUtils.isEmpty(keyword)) {
                            updateSearchIcons(false, false);
                            not_found.setVisibility(View.GONE);
                            setHomeWorkVisibility(View.VISIBLE);
                            return false;
                        }
                        updateSearchIcons(false, true);
                        setHomeWorkVisibility(View.GONE);
                        return true;
                    }}).debounce(200, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DialogSubscriber() {

                    @Override
                    public void onNext(Object o) {
                        // The stored uid, phone number and token may have been empty when the
                        // screen opened, so they are read again before every search.
                        if(uid.isEmpty() || phoneNumber.isEmpty() || token.isEmpty()){
                            uid = prefsHelper.getUid(BusRouteSearchActivity.this);
                            phoneNumber = prefsHelper.getPhoneNumber(BusRouteSearchActivity.this);
                            token = prefsHelper.getToken(BusRouteSearchActivity.this);
                        }

                        // Without a city no search is made; the suggestion API is used in only one
                        // city and only for keywords BusHelper.isBusLineName accepts, and every
                        // other case uses input tips.
                        if(TextUtils.isEmpty(LocationService.city)){
                            UiUtils.showShortToast("正在获取城市中，请稍后");
                        }else if(LocationService.city.contains("北京")){
                            if(BusHelper.isBusLineName(keyword)){
                                searchSuggestBusLines(keyword);
                            }else{
                                searchInputTips(keyword);
                            }
                        }else{
                            searchInputTips(keyword);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                    }
                });
        addSubscription(searchSubscription);
    }

    /**
     * The spinner is hidden on each call, and the clear icon shows only when the trimmed input is
     * non-empty.
     */
    private void refreshList() {
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
            if (TextUtils.isEmpty(UiUtils.getTrimmedText(et_input_busline))) {
                updateSearchIcons(false, false);
            } else {
                updateSearchIcons(true, false);
            }
        }
    }

    private void searchSuggestBusLines(final String keywords) {
        // Sends a fixed method name with the keyword and the city with 市 removed.
        ServiceHolder.busApi.suggestBusLine("getSuggetBusListbyNameNew", keywords, LocationService.city.replace("市","")).compose(ServiceHolder.requestTransformer()).subscribe(new DialogSubscriber() {
            @Override
            public void onNext(Object o) {
                SuggestBusLineInfo suggestBusLineInfo = (SuggestBusLineInfo) o;
                // A missing or empty list falls back to input tips instead of leaving the results
                // empty.
                if (suggestBusLineInfo.getBuslist() == null || suggestBusLineInfo.getBuslist().size() == 0) {
                    searchInputTips(keywords);
                }else{
                    ArrayList<SuggestBusLineInfo.BuslistBean> newLines = (ArrayList<SuggestBusLineInfo.BuslistBean>) suggestBusLineInfo.getBuslist();
                    if(newLines == null || newLines.size() == 0){
                        not_found.setVisibility(View.VISIBLE);
                    }else{
                        not_found.setVisibility(View.GONE);
                    }
                    busLines.clear();
                    for (SuggestBusLineInfo.BuslistBean busLine : newLines) {
                        NearBusEntity.NearBusBean busLineBean = new NearBusEntity.NearBusBean();
                        busLineBean.busline = busLine.busline;
                        busLineBean.endstationname = busLine.getEndstationname();
                        busLineBean.starttime = busLine.getStarttime();
                        busLineBean.endtime = busLine.getEndtime();
                        busLineBean.buslineid = busLine.getBuslineid();
                        // Type 1 marks bus-line entries, the same value searchInputTips gives
                        // line-name tips.
                        busLineBean.type = 1;
                        busLines.add(busLineBean);
                    }
                    refreshList();
                }
            }

            // A failed request also falls back to input tips.
            @Override
            public void onError(Throwable e) {
                //保证一定可以搜到
                searchInputTips(keywords);
            }
        });
    }




    /**
     * Queries input tips limited to the current city; the listener turns tips into beans, shows
     * them, then resolves line-name tips into full lines through BusHelper.
     */
    private void searchInputTips(final String keywords){
        InputtipsQuery inputtipsQuery = new InputtipsQuery(keywords, LocationService.city);
        inputtipsQuery.setCityLimit(true);

        Inputtips inputTips = new Inputtips(BusRouteSearchActivity.this, inputtipsQuery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(final List<Tip> list, int rCode) {
                final ArrayList<String> buslinenames = new ArrayList<>();
                final ArrayList<NearBusEntity.NearBusBean> beans = new ArrayList<>();
                // A null tip list is treated as empty.
                for(Tip tip:list == null ? Collections.<Tip>emptyList() : list){
                    String poiId = tip.getPoiID();

                    LatLonPoint latLonPoint = tip.getPoint();


                    NearBusEntity.NearBusBean bean = new NearBusEntity.NearBusBean();
                    bean.busline = tip.getName();
                    bean.address = tip.getAddress();
                    bean.district = tip.getDistrict();

                    // Drops tips whose district contains 市 but not the current city's name,
                    // leaving tips from other cities out.
                    if(!TextUtils.isEmpty(bean.district) && bean.district.contains("市") && !bean.district.contains(LocationService.city)){
                        continue;
                    }
                    if(latLonPoint != null){
                        bean.lat = latLonPoint.getLatitude();
                        bean.lng = latLonPoint.getLongitude();
                    }

                    // Tips without a POI id are skipped, even though their coordinates were
                    // already copied.
                    if(TextUtils.isEmpty(poiId)){
                        continue;
                    }

                    //如果存在地址，则判断是站还是公交线路
                    if(latLonPoint != null){ //为地址，这里暂时不做判断先不考虑公交站
                        // Tips with coordinates become place entries with type 3; the rest count
                        // as line names, except names containing 地铁, which are dropped.
                        bean.type = 3;
                        beans.add(bean);
                    }else{ //为公交线路名
                        String name  = tip.getName();
                        if(!name.contains("地铁")){
                            buslinenames.add(name);
                            bean.type = 1;
                            beans.add(bean);
                        }
                    }
                }


                // Checks the latest keyword rather than this query's keywords, so results arriving
                // after the box was cleared are discarded.
                if(TextUtils.isEmpty(keyword)){
                    busLines.clear();
                    refreshList();
                }else{
                    busLines.clear();
                    busLines.addAll(beans);
                    if(beans.size() > 0){
                        not_found.setVisibility(View.GONE);
                    } else{
                        not_found.setVisibility(View.VISIBLE);
                    }


                    // refreshList is posted to the main handler rather than called directly.
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();

                        }
                    });
                    // Each line name starts one lookup, so total equals buslinenames.size(); for
                    // example, two names give total 2, and the merge runs on the second report.
                    if(buslinenames.size() > 0 && beans.size() > 0){
                        registerCountBean(keywords,buslinenames.size());
                        // One list is handed to every lookup of this query.
                        final ArrayList<NearBusEntity.NearBusBean> linebeans = new ArrayList<>();
                        for(String name:buslinenames){
                            BusHelper.searchBusLinesByName(linebeans,name, LocationService.city,new BusHelper.NearBusCollectCallback() {
                                @Override
                                public void onBusLinesCollected(ArrayList<NearBusEntity.NearBusBean> list,String queryStr) { //这里可以根据关键字来判断，防止api乱序
                                    if(TextUtils.isEmpty(keyword)){
                                        return;
                                    }
                                    // Reports whose query string does not contain the current
                                    // keyword belong to an older search and are ignored; matching
                                    // reports are counted under keywords, the key this query
                                    // registered.
                                    if(queryStr.contains(keyword)){
                                        collectResults(keywords,list,beans);
                                    }
                                }
                            });
                        }

                    }
                    // A null or empty tip list shows not found again; for tips that were all
                    // filtered out, beans is empty and the branch above has already shown it.
                    if(list == null || list.size() == 0){
                        not_found.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Starts the asynchronous request; the listener above receives its result.
        inputTips.requestInputtipsAsyn();
    }


}
