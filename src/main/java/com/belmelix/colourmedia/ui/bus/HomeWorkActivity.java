/*
 * Lets the user pick a home or company address. On creation it fills the shared nearBusList with
 * places found within 1000 of the last known location. After that, typed text is checked,
 * debounced and turned into input-tip queries limited to the current city, and each reply replaces
 * the list that SearchAdapter draws. The inputText field is written by the text filter and read
 * again when the tips reply arrives, so a stale reply can't refill a list the user has cleared.
 * The city label follows LocationService through a listener that is added in initListView and
 * removed in onDestroy.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.ui.bus.amap.MapHelper;
import com.belmelix.colourmedia.ui.bus.amap.SearchAdapter;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.KeyboardUtils;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the callback for the nearby PoiSearch issued in searchNearbyPois; only onPoiSearched
 * does any work.
 */
public class HomeWorkActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener{

    @BindView(R.id.tv_city)
    TextView mTvCity;
    @BindView(R.id.et_input_busline)
    EditText mEtInputBusline;
    @BindView(R.id.get_focus)
    EditText get_focus;
    @BindView(R.id.iv_edittext_cancel)
    ImageView mIvEdittextCancel;
    @BindView(R.id.tv_exit)
    TextView mTvExit;
    @BindView(R.id.lv_bus_seach)
    ListView mLvBusSeach;

    /**
     * The single list that SearchAdapter draws. Nearby results append to it, tip replies replace
     * its contents, and clearing the input empties it.
     */
    private ArrayList<NearBusEntity.NearBusBean> nearBusList = new ArrayList<>();
    private SearchAdapter searchAdapter;
    /**
     * Passed to addSubscription so the base activity owns it.
     */
    private Subscription inputSubscription;
    /**
     * Kept in a field so onDestroy can remove the same listener instance it registered.
     */
    private LocationService.LocationChangedListener cityListener;
    //是否是家庭住址  否则为公司
    public boolean isHome = false;
    /**
     * The latest input text, in upper case, set on every text change before the debounce. The tips
     * request sends this value rather than the debounced argument.
     */
    String inputText = "";

    /**
     * Callers pass isHome to choose the mode. onCreate reads the "isHome" extra and falls back to
     * false, which means the company address.
     */
    public  static void start(Activity activity ,boolean isHome){
        Intent intent = new Intent(activity, HomeWorkActivity.class);
        intent.putExtra("isHome",isHome);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);
        ButterKnife.bind(this);
        initListView();
        Intent intent = getIntent();
        if(intent != null){
           isHome =  intent.getBooleanExtra("isHome",false);
        }
        // Every 市 character is removed before the city name is shown. onLocated in initListView
        // applies the same rule when the location changes.
        mTvCity.setText(LocationService.city.replace("市",""));
        mEtInputBusline.setHint(isHome ?"输入家庭住址":"输入公司地址");
        // Runs before the text stream is set up, so the nearby list is already requested before
        // any typing happens.
        searchNearbyPois();
        setupSearchInput();
    }

    private void setupSearchInput() {
        // Text changes pass the filter first and then wait for a 200 ms pause on the main thread,
        // so quick typing sends only one tips request. For example, typing "ab" quickly produces a
        // single request for "AB".
        inputSubscription = RxTextView.textChanges(mEtInputBusline)
                .compose(ServiceHolder.inputScheduling())
                .filter(new Func1<CharSequence, Boolean>() {

                    @Override
                    public Boolean call(CharSequence charSequence) {
                        // Upper-cased here so the tips request and the empty check in
                        // onGetInputtips both read this value.
                        inputText = charSequence.toString().toUpperCase();
                        // Empty text yields false; only non-empty text shows the clear icon. Text
                        // emptied after typing hides it again and empties the list of its tips.
                        if (TextUtils.isEmpty(inputText)){
                            // The clear icon doubles as the marker that text was present. The list
                            // is emptied only on the change from non-empty to empty, not on every
                            // empty event.
                            if (mIvEdittextCancel.getVisibility() == View.VISIBLE) {
                                mIvEdittextCancel.setVisibility(View.INVISIBLE);
                                nearBusList.clear();
                                searchAdapter.notifyDataSetChanged();
                            }
                            return false;
                        }else {
                            mIvEdittextCancel.setVisibility(View.VISIBLE);
                            return true;
                        }
                    }
                })
                .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new DialogSubscriber<CharSequence>(){
                    @Override
                    public void onError(Throwable e){
                        super.onError(e);
                    }

                    @Override
                    public void onNext(CharSequence input) {
                        onInput(input);
                    }


                    // Tip requests need a city to limit the search, so while LocationService.city
                    // is empty the user gets a wait toast instead.
                    void onInput(CharSequence input){
                        if (TextUtils.isEmpty(LocationService.city)){
                            UiUtils.showShortToast("正在获取城市中，请稍后");
                        }else {
                            requestInputTips(inputText);
                        }
                    }
                });
        addSubscription(inputSubscription);
    }

    private void initListView() {
        searchAdapter = new SearchAdapter(nearBusList, true,this);
        mLvBusSeach.setAdapter(searchAdapter);
        // Touch-scrolling the results hides the keyboard and moves focus to get_focus, which takes
        // focus away from the input field.
        mLvBusSeach.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    KeyboardUtils.hideSoftInput(AppContext.context, mEtInputBusline);
                    get_focus.requestFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Registered here, after the adapter is set, and removed in onDestroy.
        LocationService.getInstance().addListener(cityListener = new LocationService.LocationChangedListener() {
            @Override
            public void onLocated() {
                mTvCity.setText(LocationService.city.replace("市",""));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, LocationService would keep calling onLocated on a destroyed
        // activity.
        LocationService.getInstance().removeListener(cityListener);
    }

    @OnClick({R.id.x_parent, R.id.tv_exit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.x_parent:
                // Clearing the text goes through the textChanges stream, whose filter hides the
                // clear icon and empties the list.
                mEtInputBusline.setText("");
                break;
            case R.id.tv_exit:
                finish();
                break;

        }
    }

    /**
     * An empty keyword combined with a search bound asks for any places around
     * LocationService.lastLatLng in the current city, returning page 0 with up to 66 items. The
     * reply arrives in onPoiSearched.
     */
    private void searchNearbyPois(){
        String keyWord = "";
        String city = LocationService.city;
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "",city);
        query.setPageSize(66);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码
        PoiSearch poiSearch = new PoiSearch(AppContext.context, query);
        poiSearch.setBound(new PoiSearch.SearchBound(MapHelper.toLatLonPoint(LocationService.lastLatLng), 1_000, true));//设置周边搜索的中心点以及半径

        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Results are appended to nearBusList, not swapped in, and the status code rCode is not
        // checked.
        if (result != null && result.getQuery() != null) {// 搜索poi的结果
            ArrayList<PoiItem> pois = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
            result.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息

            if (pois != null && pois.size() > 0) {
                for (PoiItem item :
                        pois) {
                    String type = item.getTypeCode();
                    LatLonPoint latLng = item.getLatLonPoint();
                    // Items with type code "150700" and items without coordinates are skipped, so
                    // every added bean has a lat and lng.
                    if (TextUtils.equals(type,"150700")||latLng == null){
                        continue;
                    }
                    NearBusEntity.NearBusBean bean = new NearBusEntity.NearBusBean();
                    bean.busline = item.getTitle();
                    bean.address = item.getSnippet();
                    bean.lat = latLng.getLatitude() ;
                    bean.lng = latLng.getLongitude();
                    // Type 3 is the same value that requestInputTips gives its tip beans.
                    bean.type = 3;
                    nearBusList.add(bean);
                }
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * Sends keyWord to Inputtips for LocationService.city. Because setCityLimit(true) is set, only
     * tips inside that city come back, and the reply is handled asynchronously in onGetInputtips.
     */
    private void requestInputTips(String keyWord) {
        InputtipsQuery inputquery = new InputtipsQuery(keyWord, LocationService.city);
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int rCode) {
                ArrayList<NearBusEntity.NearBusBean> newListPOI = new ArrayList<>();
                // A null tip list is treated as empty, which then clears the displayed list.
                for (Tip tip: list == null ? new ArrayList<Tip>() : list) {
                    String poiId = tip.getPoiID();
                    LatLonPoint center = tip.getPoint();
                    NearBusEntity.NearBusBean bean = new NearBusEntity.NearBusBean();
                    bean.busline = tip.getName();
                    bean.address = tip.getAddress();
                    bean.district = tip.getDistrict();
                    if (center != null) {
                        bean.lat = center.getLatitude() ;
                        bean.lng = center.getLongitude();
                    }
                    // A tip is kept only when it has both a POI id and a point. Tips that fail
                    // this check are still built but then dropped.
                    if (!TextUtils.isEmpty(poiId)&&center != null) {
                        bean.type = 3;
                        newListPOI.add(bean);
                    }
                }
                // If the user cleared the field while the request was in flight, the list is
                // emptied instead of being filled with stale tips.
                if (TextUtils.isEmpty(inputText)){
                    nearBusList.clear();
                    searchAdapter.notifyDataSetChanged();
                }else {
                    nearBusList.clear();
                    nearBusList.addAll(newListPOI);
                    // The list is replaced in place, and the adapter refresh is posted through
                    // AppContext.mainHandler.
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            searchAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        });
        inputTips.requestInputtipsAsyn();
    }
}
