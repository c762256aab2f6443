/*
 * Static helpers for the bus screens: finding nearby bus lines, resolving and caching city line
 * ids, and keeping home/work addresses, search history, favorites and click records in preference
 * storage. They also check whether a city is covered and handle view binding, sharing, web pages
 * and images. Outside Beijing, nearby lines come from an AMap POI search on a background thread.
 * The line names found there are de-duplicated and ordered favorites-first, then each name is
 * searched on its own thread, and NearBusCollector counts the replies into one shared list. For
 * favorites, toggleFavorite writes a false click record before refreshing the stored list and a
 * true one after it. checkStoredBusLine re-fetches the list when the latest record is still false,
 * and saveStoredBusLine keeps only the stored list with the larger timestamp.
 */
package com.belmelix.colourmedia.common.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bumptech.glide.Glide;
import com.belmelix.colourmedia.common.view.ShapeBitmapTransform;
import com.belmelix.colourmedia.common.web.FullScreenWebActivity;
import com.belmelix.colourmedia.data.event.EventRefreshMainStoreIcon;
import com.belmelix.colourmedia.data.local.HomeWorkInfo;
import com.belmelix.colourmedia.data.local.LocalFavorite;
import com.belmelix.colourmedia.data.local.TimeStampLineStoreItem;
import com.belmelix.colourmedia.data.local.TwinMapBundle;
import com.belmelix.colourmedia.data.response.BusLineStoreItem;
import com.belmelix.colourmedia.data.response.CityBusLineResponse;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.data.response.OnlyState;
import com.belmelix.colourmedia.data.response.OpenWifiCity;
import com.belmelix.colourmedia.data.response.RemarkBusLineInfo;
import com.belmelix.colourmedia.data.response.SelectBusInfo;
import com.belmelix.colourmedia.ui.bus.BusMapUtils;
import com.belmelix.colourmedia.ui.bus.BusRouteSearchActivity;
import com.belmelix.colourmedia.ui.bus.RoutePlanActivity;
import com.belmelix.colourmedia.ui.bus.TwinMapActivity;
import com.belmelix.colourmedia.ui.bus.amap.MapHelper;
import com.belmelix.common.base.LifecycleActivity;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.ActivityStack;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.CityManager;
import com.belmelix.common.utils.FormatUtils;
import com.belmelix.common.utils.JsonUtils;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.SpUtils;
import com.belmelix.common.utils.StringUtils;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own. Its state lives in the preference keys HomeWorkInfo, SearchHistory,
 * StoredBusLine, ClickRecord, OPEN_WIFI_CITY and the city line cache, and in the static
 * LocationService.city, which most methods read.
 */
public class BusHelper {

    /**
     * Receives the nearby list. On the POI path it runs on whichever search thread finishes last;
     * on the Beijing path it runs inside the subscriber's onNext.
     */
    public interface NearBusCallback {
        void onNearBusesLoaded(ArrayList<NearBusEntity.NearBusBean> buses);
    }

    public interface StringResultCallback {
        void onStringResult(String result);
    }

    public interface CityOpenCallback {
        void onCityOpenResult(boolean open);
    }

    /**
     * Reports an upload result. It is true only when the server status equals "success"; a network
     * error never reaches it.
     */
    public interface HomeWorkSaveCallback {
        void onHomeWorkSaved(boolean success);
    }

    /**
     * Gets back the removed type, 0 for work and 1 for home, matching the types that
     * cacheHomeWorkAddresses writes.
     */
    public interface HomeWorkRemoveCallback {
        void onHomeWorkRemoved(int type);
    }

    /**
     * Invoked on the thread started by loadNearbyBusLines, and only when the POI search returned
     * at least one item.
     */
    public interface BusLinesCallback {
        void onBusLinesFetched(RemarkBusLineInfo info);
    }

    /**
     * Each per-line search thread calls this exactly once, whether or not its search returned a
     * result, so completions can be counted.
     */
    public interface NearBusCollectCallback {
        void onBusLinesCollected(ArrayList<NearBusEntity.NearBusBean> buses, String query);
    }

    public interface StoreRefreshCallback {
        void onStoreItemLoaded(BusLineStoreItem item);
    }

    /**
     * isFavorite is true when the action sent was "1" and false for any other action.
     */
    public interface FavoriteToggleCallback {
        void onFavoriteChanged(String busLineId, boolean isFavorite);
    }

    /**
     * 收集每条线路的搜索结果，全部返回后回调附近公交
     */
    static class NearBusCollector implements NearBusCollectCallback {
        /**
         * Only the entry under the fixed key is read. Its total must equal the number of searches
         * started, or the callback fires early or never.
         */
        HashMap<String, BusRouteSearchActivity.CountBean> countMap;
        NearBusCallback callback;

        public NearBusCollector(HashMap<String, BusRouteSearchActivity.CountBean> countMap, NearBusCallback callback) {
            this.countMap = countMap;
            this.callback = callback;
        }

        @Override
        public synchronized void onBusLinesCollected(ArrayList<NearBusEntity.NearBusBean> buses, String query) {
            BusRouteSearchActivity.CountBean countBean = countMap.get("离我最近的公交线路");
            if (countBean == null) {
                Logger.error("离我最近的公交线路", "离我最近的公交线路 == null");
            } else {
                countBean.count++;
                if (countBean.count == countBean.total) {
                    callback.onNearBusesLoaded(buses);
                }
            }
        }
    }

    /**
     * 加载首页附近公交
     * @param callback
     */
    public static void loadNearBuses(final NearBusCallback callback) {
        // Uses contains, so both "北京" and "北京市" take the server path. LocationService.city must
        // not be null here.
        if (LocationService.city.contains("北京")) {
            loadNearBusesByLocation(callback);
        } else {
            loadNearBusesByPoi(callback);
        }
    }

    private static void loadNearBusesByPoi(final NearBusCallback callback) {
        // Asks for 6 POI results per page; every distinct line name found at those stops then gets
        // its own name search.
        loadNearbyBusLines(6, new BusLinesCallback() {
            @Override
            public void onBusLinesFetched(RemarkBusLineInfo info) {
                if (info != null && info.data != null) {
                    HashMap<String,Integer> hashMap = new HashMap<>(info.data.size());
                    for (int i=0;i<info.data.size();i++) {
                        hashMap.put(info.data.get(i).busline,i);
                    }
                    int size = info.data.size();
                    // Total is the count of line names after de-duplication. If that list is empty
                    // no search starts and the callback is never reached.
                    BusRouteSearchActivity.CountBean countBean = new BusRouteSearchActivity.CountBean(0,size);
                    HashMap<String,BusRouteSearchActivity.CountBean> countMap = new HashMap<>();
                    countMap.put("离我最近的公交线路",countBean);
                    NearBusCollector nearBusCollector = new NearBusCollector(countMap,callback);
                    // A single list is shared by every search thread; searchBusLinesByName
                    // synchronizes on it when adding.
                    ArrayList<NearBusEntity.NearBusBean> nearBusBeans = new ArrayList<>();
                    for (RemarkBusLineInfo.DataBean dataBean : info.data) {
                        searchBusLinesByName(nearBusBeans, dataBean.busline, LocationService.city, nearBusCollector);
                    }
                }
            }
        });
    }

    private static void loadNearBusesByLocation(final NearBusCallback callback) {
        ServiceHolder.mainService
                .getNearBus("getBusListByLocation")
                .compose(ServiceHolder.applySchedulers())
                .subscribe(new DialogSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleNearBuses((NearBusEntity) o);
                    }

                    public void handleNearBuses(NearBusEntity nearBusEntity) {
                        // A null entity or a null bus list ends quietly without calling back, so
                        // the caller gets no result at all.
                        if (nearBusEntity == null || nearBusEntity.buslist == null) {
                            return;
                        }
                        callback.onNearBusesLoaded(nearBusEntity.buslist);
                    }
                });

    }

    /**
     * 根据关键字搜索附近公交线路
     * @param nearBusEntities
     * @param key
     * @param city
     * @param callback
     */
    public static void searchBusLinesByName(final ArrayList<NearBusEntity.NearBusBean> nearBusEntities, final String key, final String city, final NearBusCollectCallback callback) {
        // Runs on a new thread because BusMapUtils.searchBusLine is called inline and returns its
        // result directly. Several calls run at once and share nearBusEntities.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int kept = 0;
                BusLineResult busLineResult = BusMapUtils.searchBusLine(AppContext.context, key, city);
                if (busLineResult != null) {
                    for (int i=0;i<busLineResult.getBusLines().size();i++) {
                        BusLineItem busLineItem = busLineResult.getBusLines().get(i);
                        // The name is upper-cased before the prefix test, so a key such as "K1"
                        // matches "k1路". Because this is a prefix match, key "1" also keeps "11路".
                        String name = busLineItem.getBusLineName().toUpperCase();
                        if (!name.startsWith(key)) {
                            continue;
                        }
                        NearBusEntity.NearBusBean nearBusBean = new NearBusEntity.NearBusBean();
                        // The name is cut at its first "(", for example "1路(A站-B站)" becomes "1路";
                        // a name without one is kept whole.
                        nearBusBean.busline = name.split("\\(")[0];
                        nearBusBean.endstationname = busLineItem.getTerminalStation();
                        nearBusBean.starttime = FormatUtils.formatTime(busLineItem.getFirstBusTime());
                        nearBusBean.endtime = FormatUtils.formatTime(busLineItem.getLastBusTime());
                        // If either time is blank, both are replaced, so a line never shows one
                        // real time next to one default.
                        if (TextUtils.equals(nearBusBean.starttime,"") || TextUtils.equals(nearBusBean.endtime,"")) {
                            nearBusBean.starttime = "06:00";
                            nearBusBean.endtime = "22:00";
                        }
                        // A last bus at midnight is shown as "24:00" so the range reads
                        // 06:00–24:00 rather than ending at 00:00.
                        if (TextUtils.equals(nearBusBean.endtime,"00:00")) {
                            nearBusBean.endtime = "24:00";
                        }
                        nearBusBean.type = 1;
                        // The list is shared with the other lines' search threads.
                        synchronized (nearBusEntities) {
                            nearBusEntities.add(nearBusBean);
                        }
                        // Stops scanning this result once it has given two entries.
                        if (++kept == 2) {
                            break;
                        }
                    }
                    // The query string from the result is reported; when there is no result the
                    // key stands in its place. Both branches call back once, which keeps the
                    // collector's count in step.
                    callback.onBusLinesCollected(nearBusEntities, busLineResult.getQuery().getQueryString());
                } else {
                    callback.onBusLinesCollected(nearBusEntities, key);
                }
            }
        }).start();

    }

    /**
     * Searches POIs with an empty keyword, type code "150700" and page 0 around the last known
     * location, then turns each stop's line list into entries. A thrown AMapException or an empty
     * result ends the thread without calling back.
     */
    public static void loadNearbyBusLines(final int pageSize, final BusLinesCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The LocationService city name serves as the query city and is also stored on
                // every entry as its city.
                String cityCode = LocationService.city;
                PoiSearch.Query poiQuery = new PoiSearch.Query("", "150700", cityCode);// Poi查询条件类
                poiQuery.setPageSize(pageSize);
                poiQuery.setPageNum(0);// 设置查第一页
                PoiSearch poiSearch = new PoiSearch(AppContext.context, poiQuery);
                // Centers the bound on LocationService.lastLatLng with radius 60000; the true flag
                // asks AMap to sort results by distance.
                poiSearch.setBound(new PoiSearch.SearchBound(MapHelper.toLatLonPoint(LocationService.lastLatLng), 60000, true));//设置周边搜索的中心点以及区域
                PoiResult poiResult = null;
                try {
                    poiResult = poiSearch.searchPOI();
                } catch (AMapException e) {
                    Logger.error(e.toString());
                }
                if (poiResult == null || poiResult.getQuery() == null) {
                    return;
                }
                List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据
                poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键词相关的城市信息
                if (poiItems != null && poiItems.size() > 0) {
                    RemarkBusLineInfo remarkBusLineInfo = new RemarkBusLineInfo();
                    for (PoiItem poiItem : poiItems) {
                        remarkBusLineInfo.data.addAll(parsePoiBusLines(poiItem, cityCode));
                    }
                    // De-duplication runs before favorites are moved up, so the first occurrence
                    // in POI order wins. For example, stops "1路;2路" and "2路;3路" give 1,2,3; if 3路
                    // is a favorite the result is 3,1,2.
                    remarkBusLineInfo.data = removeDuplicateLines(remarkBusLineInfo.data);
                    remarkBusLineInfo.data = prioritizeFavoriteLines(remarkBusLineInfo.data);
                    callback.onBusLinesFetched(remarkBusLineInfo);
                }
            }
        }).start();
    }

    /**
     * 非北京城市且线路id为默认值时，用城市名和线路名生成线路id
     * @param busLineName
     * @param oriBusLineId
     * @return
     */
    public static String resolveBusLineId(String busLineName, String oriBusLineId) {
        // Changes the id only when the city is not exactly "北京市" and the id equals the fixed
        // constant. In that case it returns the lower-case md5 of the city without "市" plus the
        // line name; for example "上海市" and "49路" hash "上海49路".
        String finalBusLineId = oriBusLineId;
        if (!TextUtils.equals("北京市", LocationService.city)) {
            if (TextUtils.equals("72da18a524f1b1615e7146a366526b86", oriBusLineId)) {
                finalBusLineId = StringUtils.md5(LocationService.city.replace("市", "") + busLineName).toLowerCase();
            }
        }
        return finalBusLineId;
    }

    public static List<RemarkBusLineInfo.DataBean> parsePoiBusLines(PoiItem poiItem, String cityCode) {
        // The snippet is split on ';', and each piece becomes one entry. For example, "1路;2路" at
        // stop "X" gives two entries titled "X". arrivemin "-2" makes bindArrivalStatus hide all
        // its views.
        String[] busLineNames = StringUtils.split(poiItem.getSnippet(), ';');
        List<RemarkBusLineInfo.DataBean> dataBeens = new ArrayList<>();
        for (String busLineName : busLineNames) {
            RemarkBusLineInfo.DataBean dataBean = new RemarkBusLineInfo.DataBean();
            dataBean.city = cityCode;
            dataBean.busline = busLineName;
            dataBean.mystationname = poiItem.getTitle();
            dataBean.isUsingGdData = true;
            dataBean.arrivemin = "-2";
            dataBeens.add(dataBean);
        }
        return dataBeens;
    }

    /**
     * A stable partition: favorites come first and both groups keep their input order. Each entry
     * reads the stored favorites again through isBusLineFavorite.
     */
    public static List<RemarkBusLineInfo.DataBean> prioritizeFavoriteLines(List<RemarkBusLineInfo.DataBean> dataBeens) {
        List<RemarkBusLineInfo.DataBean> normalBusLines = new ArrayList<>();
        List<RemarkBusLineInfo.DataBean> favoriteBusLines = new ArrayList<>();
        for (RemarkBusLineInfo.DataBean dataBean : dataBeens) {
            if (isBusLineFavorite(dataBean.busline)) {
                favoriteBusLines.add(dataBean);
            } else {
                normalBusLines.add(dataBean);
            }
        }
        favoriteBusLines.addAll(normalBusLines);
        return favoriteBusLines;
    }

    /**
     * Keeps the first entry for each line name by linear search, so the cost grows with the square
     * of the list size. TextUtils.equals treats two null names as equal, so only one null-named
     * entry survives.
     */
    public static List<RemarkBusLineInfo.DataBean> removeDuplicateLines(List<RemarkBusLineInfo.DataBean> dataBeens) {
        List<RemarkBusLineInfo.DataBean> noDuplicateLines = new ArrayList<>();
        for (RemarkBusLineInfo.DataBean dataBean : dataBeens) {
            if (!containsBusLine(noDuplicateLines, dataBean.busline)) {
                noDuplicateLines.add(dataBean);
            }
        }
        return noDuplicateLines;
    }

    private static boolean containsBusLine(List<RemarkBusLineInfo.DataBean> dataBeens, String busLine) {
        boolean containCurrent = false;
        for (RemarkBusLineInfo.DataBean dataBean : dataBeens) {
            if (TextUtils.equals(dataBean.busline, busLine)) {
                containCurrent = true;
                break;
            }
        }
        return containCurrent;
    }

    /**
     * 获取线路对应的城市线路id，优先读取本地缓存
     * @param busLineName
     * @param busLineId
     * @param callback
     */
    public static void fetchBusLineId(final String busLineName, final String busLineId, final StringResultCallback callback) {
        // With an empty id the callback is never invoked, so callers get no result.
        if (TextUtils.isEmpty(busLineId)) {
            // 参数为空，不作处理
            return;
        }
        // The cache key is the incoming id itself. A hit answers synchronously with no network
        // call.
        String result = SpUtils.getString(busLineId, "");
        if (TextUtils.isEmpty(result)) {
            ServiceHolder.mainService
                    .selectStation("getOneBusInfoByBuslineid", busLineId, "")
                    .compose(ServiceHolder.applySchedulers())
                    .subscribe(new DialogSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleBusInfo((SelectBusInfo) o);
                        }

                        public void handleBusInfo(SelectBusInfo selectBusInfo) {
                            // The server's id passes through resolveBusLineId and is cached under
                            // the original id, so the next call for this id hits the cache. On
                            // error the callback is not called.
                            String oriBusLineId = selectBusInfo.buslist.buslineid;
                            String lastBusLineId = resolveBusLineId(busLineName, oriBusLineId);
                            SpUtils.put(busLineId, lastBusLineId);
                            callback.onStringResult(lastBusLineId);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);

                        }
                    });
        } else {
            callback.onStringResult(result);
            Logger.error(busLineId + "----" + result + LocationService.city, "dev");
        }
    }

    /**
     * 根据站点名称搜索公交
     * @param activity
     * @param busLineStationsBean
     */
    public static void selectBusStop(final Activity activity, final NearBusEntity.NearBusBean busLineStationsBean) {
        // When the caller was opened with extra "activity" equal to "routePlan", the stop is
        // returned with result code 300 and the extras latlng and name. The result is set on
        // LifecycleActivity's current activity, and that activity is finished. Otherwise a new
        // route plan is launched.
        String isFromOtherActivity = activity.getIntent().getStringExtra("activity");
        LatLonPoint latLonPoint = new LatLonPoint(busLineStationsBean.lat, busLineStationsBean.lng);
        if ("routePlan".equals(isFromOtherActivity)) {
            Intent intent = new Intent();
            intent.putExtra("latlng", latLonPoint);
            intent.putExtra("name", busLineStationsBean.busline);
            LifecycleActivity.getCurrentActivity().setResult(300, intent);
            LifecycleActivity.getCurrentActivity().finish();
        } else {
            RoutePlanActivity.launch(activity, busLineStationsBean.busline, latLonPoint);
        }
    }

    /**
     * Builds entries from the profile, work first with type 0 and home with type 1, splitting each
     * "lat,lng" string on ','. For example "39.9,116.4" gives lat 39.9 and lng 116.4. Nothing is
     * written when neither pair is complete, so an older cache survives.
     */
    public static void cacheHomeWorkAddresses(MyInfoEntity myInfoEntity) {
        List<HomeWorkInfo> dataList = new ArrayList<>();
        if (myInfoEntity != null && myInfoEntity.getData() != null) {
            MyInfoEntity.DataBean dataBean = myInfoEntity.getData();
            if (!TextUtils.isEmpty(dataBean.work) && !TextUtils.isEmpty(dataBean.workaddr)) {
                String[] latLngStrs = StringUtils.split(dataBean.work, ',');
                HomeWorkInfo workInfo = new HomeWorkInfo(SystemUtils.parseDoubleSafe(latLngStrs[0]), SystemUtils.parseDoubleSafe(latLngStrs[1]), dataBean.workaddr, 0);
                dataList.add(workInfo);
            }
            if (!TextUtils.isEmpty(dataBean.home) && !TextUtils.isEmpty(dataBean.homeaddr)) {
                String[] latLngStrs = StringUtils.split(dataBean.home, ',');
                HomeWorkInfo homeInfo = new HomeWorkInfo(SystemUtils.parseDoubleSafe(latLngStrs[0]), SystemUtils.parseDoubleSafe(latLngStrs[1]), dataBean.homeaddr, 1);
                dataList.add(homeInfo);
            }
        }
        if (dataList.size() > 0) {
            SpUtils.put("HomeWorkInfo", JsonUtils.toJson(dataList));
        }
    }

    /**
     * Sends the cached addresses to the server with no delete flag and no callback. Types other
     * than 0 and 1 are skipped. If a type appears twice, the later entry wins.
     */
    public static void syncHomeWorkAddresses() {
        String home = "";
        String homeAddr = "";
        String work = "";
        String workAddr = "";
        List<HomeWorkInfo> dataList = getHomeWorkAddresses();
        for (HomeWorkInfo info : dataList) {
            switch (info.type) {
                case 0:
                    work = info.lat + "," + info.lng;
                    workAddr = info.name;
                    break;
                case 1:
                    home = info.lat + "," + info.lng;
                    homeAddr = info.name;
                    break;
                default:
                    break;
            }
        }
        uploadHomeWorkAddress(home, homeAddr, work, workAddr, "", null);
    }

    public static void removeHomeWorkAddress(final int type, final HomeWorkRemoveCallback callback) {
        final List<HomeWorkInfo> dataList = getHomeWorkAddresses();
        boolean hasThisType = false;
        int position = -1;
        // The loop does not break, so position ends at the last entry with this type.
        for (int i=0; i<dataList.size(); i++) {
            if (type == dataList.get(i).type) {
                hasThisType = true;
                position = i;
            }
        }

        // 包含type这个类型
        if (hasThisType && position != -1) {
            String type_req = "";
            // Type 1 sends "h"; every other type, including 0, sends "w".
            if (type == 1) {
                type_req = "h";
            } else {
                type_req = "w";
            }
            final int finalPosition = position;
            // When logged in, the server delete comes first and the local entry goes only after
            // "success"; otherwise a toast is shown and the cache is left alone. When logged out
            // the removal is local only. If the type is absent, nothing happens and the callback
            // is not called.
            if (isLoggedIn()) {
                uploadHomeWorkAddress("", "", "", "", type_req, new HomeWorkSaveCallback() {
                    @Override
                    public void onHomeWorkSaved(boolean success) {
                        if (success) {
                            dataList.remove(finalPosition);
                            SpUtils.put("HomeWorkInfo", JsonUtils.toJson(dataList));
                            callback.onHomeWorkRemoved(type);
                        } else {
                            UiUtils.showShortToast("删除失败，请重试");
                        }
                    }
                });
            } else {
                dataList.remove(finalPosition);
                SpUtils.put("HomeWorkInfo", JsonUtils.toJson(dataList));
                callback.onHomeWorkRemoved(type);
            }
        }
    }

    /**
     * Every cached entry that HomeWorkInfo.equals matches is replaced; if none matches, the entry
     * is appended. The cache is written before the login check, so logged-out users still keep it
     * locally.
     */
    public static void saveHomeWorkAddress(HomeWorkInfo workInfo, boolean isHome) {
        List<HomeWorkInfo> dataList = getHomeWorkAddresses();
        boolean replace = false;
        for (int i = 0; i < dataList.size(); i++) {
            HomeWorkInfo info = dataList.get(i);
            if (workInfo.equals(info)) {
                replace = true;
                dataList.set(i, workInfo);
            }
        }
        if (!replace) {
            dataList.add(workInfo);
        }
        SpUtils.put("HomeWorkInfo", JsonUtils.toJson(dataList));
        if (isLoggedIn()) {
            String home = "";
            String homeAddr = "";
            String work = "";
            String workAddr = "";
            // isHome alone picks which pair is uploaded, not workInfo.type. The other pair goes as
            // empty strings.
            if (isHome) {
                home = workInfo.lat + "," + workInfo.lng;
                homeAddr = workInfo.name;
            } else {
                work = workInfo.lat + "," + workInfo.lng;
                workAddr = workInfo.name;
            }
            uploadHomeWorkAddress(home, homeAddr, work, workAddr, "", null);
        }
    }

    /**
     * del is "" for saves and "h" or "w" for removals. A null callback makes the result ignored.
     */
    private static void uploadHomeWorkAddress(String home, String homeAddr, String work, String workAddr, String del, final HomeWorkSaveCallback callback) {
        ServiceHolder.deviceService
                .saveHomeWork("user/home?", home, homeAddr, work, workAddr, del)
                .compose(ServiceHolder.applySchedulers())
                .subscribe(new DialogSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleState((OnlyState) o);
                    }

                    public void handleState(OnlyState state) {
                        if (callback != null) {
                            if (TextUtils.equals(state.status, "success")) {
                                callback.onHomeWorkSaved(true);
                            } else {
                                callback.onHomeWorkSaved(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                    }
                });
    }

    public static void clearHomeWorkCache() {
        // Writes "[]" rather than removing the key, so getHomeWorkAddresses parses an empty list.
        SpUtils.put("HomeWorkInfo", "[]");
    }

    public static List<HomeWorkInfo> getHomeWorkAddresses() {
        String content = SpUtils.getString("HomeWorkInfo", "[]");
        return JsonUtils.fromJsonList(content, HomeWorkInfo.class);
    }

    public static void clearSearchHistory() {
        SpUtils.put("SearchHistory","[]");
    }

    /**
     * Duplicates are found with NearBusBean.equals and skipped. New entries go to the end, and
     * this code sets no size limit.
     */
    public static void addSearchHistory(NearBusEntity.NearBusBean nearBusBean) {
        List<NearBusEntity.NearBusBean> oldNearBus = getSearchHistory();
        for (NearBusEntity.NearBusBean oldBus : oldNearBus) {
            if (oldBus.equals(nearBusBean)) {
                return;
            }
        }
        oldNearBus.add(nearBusBean);
        SpUtils.put("SearchHistory", JsonUtils.toJson(oldNearBus));
    }

    public static List<NearBusEntity.NearBusBean> getSearchHistory() {
        String content = SpUtils.getString("SearchHistory", "[]");
        return JsonUtils.fromJsonList(content, NearBusEntity.NearBusBean.class);
    }

    /**
     * The regex needs only one listed leading character; `[0-9]*.*` then accepts anything after
     * it. For example "快1" and a lone "T" both count as line names, while "A1" does not.
     */
    public static boolean isBusLineName(String busLineName) {
        if (TextUtils.isDigitsOnly(busLineName)
                || busLineName.startsWith("运通")
                || busLineName.startsWith("BR")
                || busLineName.startsWith("BRT")
                || busLineName.matches("^[通特T运快KB昌C专Z密MHY]{1}[0-9]*.*")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for a non-null map, a non-empty name and a stored value that is neither null nor
     * 0; for example 2 gives true and 0 gives false.
     */
    public static boolean isMapFlagSet(HashMap<String, Integer> mapFlag, String flagName) {
        if (mapFlag == null || TextUtils.isEmpty(flagName)) {
            return false;
        }
        Integer flag = mapFlag.get(flagName);
        if (flag == null || flag == 0) {
            return false;
        }
        return true;
    }

    public static boolean hasBusLineInCity(String busLine) {
        // Reads the city line JSON that syncCityBusLines cached under CityManager's key for the
        // current city.
        String cityBusLineResponseContent = SpUtils.getString(CityManager.getInstance().getLineCacheKey(LocationService.city), "");
        CityBusLineResponse response = JsonUtils.fromJson(cityBusLineResponseContent, CityBusLineResponse.class);
        // When no parsed response is available, the line counts as present. For example, with
        // cached lines "1路" and "2路", "3路" gives false but any name gives true before a sync.
        if (response != null) {
            for (CityBusLineResponse.DataItem item : response.data) {
                if (TextUtils.equals(item.busline, busLine)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static void syncCityBusLines() {
        final String key = CityManager.getInstance().getLineCacheKey(LocationService.city);
        // The md5 key is the cache key plus "md5" and defaults to "0" before the first sync. The
        // city name is sent without "市".
        String md5 = SpUtils.getString(key + "md5", "0");
        ServiceHolder.legacyService
                .getCityJson("bus/line?", md5, LocationService.city.replace("市", ""))
                .compose(ServiceHolder.applyJsonSchedulers())
                .subscribe(new DialogSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((com.google.gson.JsonObject) o);
                    }

                    public void handleResponse(com.google.gson.JsonObject jsonObject) {
                        // The cache and its md5 are stored only when status is "success" and reuse
                        // is not "1"; otherwise the existing cache stays.
                        if (TextUtils.equals("success", jsonObject.get("status").getAsString()) && !TextUtils.equals(jsonObject.get("reuse").getAsString(), "1")) {
                            SpUtils.put(key, jsonObject.toString());
                            SpUtils.put(key + "md5", jsonObject.get("md5").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public static void fetchOpenWifiCities(final CityOpenCallback callback) {
        // Parses the cached response, "{}" by default, and sends its md5, or "0" when blank, so
        // the server can answer with reuse.
        final OpenWifiCity openWifiCity = JsonUtils.fromJson(SpUtils.getString("OPEN_WIFI_CITY", "{}"), OpenWifiCity.class);
        ServiceHolder.mainService
                .getOpenWifiCity("bus/city?", TextUtils.isEmpty(openWifiCity.md5) ? "0" : openWifiCity.md5)
                .compose(ServiceHolder.applySchedulers())
                .subscribe(new DialogSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleCityOpen((OpenWifiCity) o);
                    }

                    public void handleCityOpen(OpenWifiCity city) {
                        if (TextUtils.equals("success", city.status)) {
                            List<OpenWifiCity.Item> cities = null;
                            // With reuse "1" the cached city list is used; otherwise the whole
                            // response is cached and its list used. A non-success status ends
                            // without a callback.
                            if (TextUtils.equals(city.reuse, "1")) {
                                cities = openWifiCity.data;
                            } else {
                                SpUtils.put("OPEN_WIFI_CITY", JsonUtils.toJson(city));
                                cities = city.data;
                            }
                            notifyCityOpenState(callback, cities);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On a network error the cached list still drives the callback, so callers
                        // get an answer offline.
                        notifyCityOpenState(callback, openWifiCity.data);
                    }
                });
    }

    private static void notifyCityOpenState(CityOpenCallback callback, List<OpenWifiCity.Item> cities) {
        if (callback != null) {
            boolean isCityOpen = false;
            String cityName = LocationService.city;
            // Without a city name, it counts as open only while not yet located. With a name, an
            // empty or null list means open; otherwise the name must contain some item's city. For
            // example "杭州市" matches item "杭州".
            if (TextUtils.isEmpty(cityName)) {
                isCityOpen = !LocationService.located;
            } else {
                isCityOpen = true;
                if (cities != null && cities.size() > 0) {
                    isCityOpen = false;
                    for (OpenWifiCity.Item item : cities) {
                        if (cityName.contains(item.city)) {
                            isCityOpen = true;
                            break;
                        }
                    }
                }
            }
            callback.onCityOpenResult(isCityOpen);
        }
    }

    /**
     * 设置即将到站还有公交站的页面布局和内容
     * @param tv_desc_num
     * @param ll_desc_num
     * @param tv_desc_state
     * @param arrivemin
     */
    public static void bindArrivalStatus(TextView tv_desc_num, LinearLayout ll_desc_num, TextView tv_desc_state, String arrivemin) {
        // Sentinel values: "-1" shows the waiting text, "0" shows the arrived text, and "-2" hides
        // all three views, as set by parsePoiBusLines. Any other value is shown as the number.
        if (TextUtils.equals(arrivemin, "-1")) {
            ll_desc_num.setVisibility(View.GONE);
            tv_desc_num.setVisibility(View.GONE);
            tv_desc_state.setVisibility(View.VISIBLE);
            tv_desc_state.setText("等待发车");
        } else if (TextUtils.equals(arrivemin, "0")) {
            ll_desc_num.setVisibility(View.GONE);
            tv_desc_num.setVisibility(View.GONE);
            tv_desc_state.setVisibility(View.VISIBLE);
            tv_desc_state.setText("已到站");
        } else if (TextUtils.equals(arrivemin, "-2")) {
            ll_desc_num.setVisibility(View.GONE);
            tv_desc_num.setVisibility(View.GONE);
            tv_desc_state.setVisibility(View.GONE);
        } else {
            ll_desc_num.setVisibility(View.VISIBLE);
            tv_desc_num.setVisibility(View.VISIBLE);
            tv_desc_num.setText(arrivemin);
            tv_desc_state.setVisibility(View.GONE);
        }
    }

    public static void openTwinMap(Activity activity, String busLineId, String busLineName, String endstationname, TwinMapBundle... bundles) {
        Intent intent = new Intent(activity, TwinMapActivity.class);
        intent.putExtra("buslineid", busLineId);
        intent.putExtra("buslinename", busLineName);
        intent.putExtra("endstation", endstationname);
        // Bundle extras are added only when exactly one bundle is passed; with more, all are
        // ignored. Null fields inside the bundle are skipped.
        if (bundles != null && bundles.length == 1) {
            TwinMapBundle bundle = bundles[0];
            if (bundle.bundleBuses != null) {
                intent.putExtra("bus", bundle.bundleBuses);
            }
            if (bundle.bundleLineItem != null) {
                intent.putExtra("gdLine", bundle.bundleLineItem);
            }
        }
        ActivityStack.startActivityIntent(activity, intent);
    }

    public static void toggleLoadingAnimation(boolean show, ImageView iv_loading) {
        if (show) {
            iv_loading.setVisibility(View.VISIBLE);
            // The ImageView's drawable must be an AnimationDrawable, or the cast throws.
            AnimationDrawable loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
            loadingDrawable.start();
        } else {
            AnimationDrawable loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
            loadingDrawable.stop();
            // INVISIBLE rather than GONE keeps the view's layout space when loading stops.
            iv_loading.setVisibility(View.INVISIBLE);
        }
    }

    public static boolean isLoggedIn() {
        // The logged-in flag is a boolean stored under the user's phone number as key.
        return SharedPrefsHelper.getInstance()
                .getBoolean(AppContext.context, SharedPrefsHelper.getInstance().getPhoneNumber(AppContext.context));
    }

    /**
     * Keeps only the newest entry by LinkedHashMap order. A map of size 0 or 1 is left as is.
     */
    public static void trimClickRecord() {
        LinkedHashMap<Long, Boolean> clickRecord = getClickRecord();
        if (clickRecord != null && clickRecord.size() > 1) {
            Map.Entry<Long,Boolean> lastEntry = getLastClickEntry(clickRecord);
            clickRecord.clear();
            clickRecord.put(lastEntry.getKey(), lastEntry.getValue());
            saveClickRecord(clickRecord);
        }
    }

    private static Map.Entry<Long, Boolean> getLastClickEntry(LinkedHashMap<Long, Boolean> clickRecord) {
        return lastElement(clickRecord.entrySet().iterator());
    }

    /**
     * Walks the whole iterator and needs at least one element; callers check the map's size first.
     */
    private static <T> T lastElement(Iterator<T> iterator) {
        T last = iterator.next();
        while (iterator.hasNext()) {
            last = iterator.next();
        }
        return last;
    }

    public static void saveClickRecord(LinkedHashMap<Long, Boolean> clickRecord) {
        SharedPrefsHelper.getInstance().putObject(AppContext.context, "ClickRecord", clickRecord);
    }

    public static LinkedHashMap<Long, Boolean> getClickRecord() {
        return SharedPrefsHelper.getInstance().getObject(AppContext.context, "ClickRecord", LinkedHashMap.class);
    }

    /**
     * Re-putting an existing key keeps its original position in a LinkedHashMap. So a line clicked
     * again updates its flag, but getLastClickEntry still returns whichever line was first
     * recorded last.
     */
    private static void recordClick(long lineId, boolean storeResult) {
        LinkedHashMap<Long, Boolean> linkedHashMap = getClickRecord();
        if (linkedHashMap == null) {
            linkedHashMap = new LinkedHashMap<>();
        }
        linkedHashMap.put(lineId, storeResult);
        saveClickRecord(linkedHashMap);
    }

    /**
     * An empty city line id shows a toast and stops. Logged-out users get a toast only. On server
     * success the click is recorded false, the favorites are re-fetched, and it is recorded true
     * once the list arrives. Any other status shows the server's detail text. localFavorite must
     * be non-null when logged in.
     */
    public static void toggleFavorite(final String cityBusLineId, final String action, final long lineId, final FavoriteToggleCallback callback, LocalFavorite localFavorite) {
        if (TextUtils.isEmpty(cityBusLineId)) {
            UiUtils.showLongToast("未开通实时公交的城市，暂不支持收藏");
            return;
        }
        if (isLoggedIn()) {
            ServiceHolder.deviceService
                    .saveBusLine("bus/favorite?", cityBusLineId, action, localFavorite.uid, localFavorite.busline, localFavorite.city, localFavorite.startstationname, localFavorite.endstationname, localFavorite.starttime, localFavorite.endtime)
                    .compose(ServiceHolder.applySchedulers())
                    .subscribe(new DialogSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleState((OnlyState)o);
                        }

                        public void handleState(OnlyState onlyState) {
                            if (TextUtils.equals(onlyState.status, "success")) {
                                // The false record marks a refresh in progress; if the refresh
                                // never completes, checkStoredBusLine sees false as the latest
                                // value and fetches again.
                                recordClick(lineId, false);
                                refreshFavorites(new StoreRefreshCallback() {
                                    @Override
                                    public void onStoreItemLoaded(BusLineStoreItem busLineStoreItem) {
                                        recordClick(lineId, true);
                                        if (TextUtils.equals(action, "1")) {
                                            callback.onFavoriteChanged(cityBusLineId, true);
                                            UiUtils.showMessage("已收藏");
                                        } else {
                                            callback.onFavoriteChanged(cityBusLineId, false);
                                            UiUtils.showMessage("取消收藏");
                                        }
                                    }
                                }, lineId);
                            } else {
                                UiUtils.showLongToast(onlyState.detail);
                            }
                        }
                    });
        } else {
            Toast.makeText(AppContext.context, "您还未登录,请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * toggleFavorite passes its lineId as the timestamp and checkStoredBusLine passes the current
     * time. saveStoredBusLine keeps whichever list carries the larger one. Logged out, nothing
     * happens and the callback is not called.
     */
    public static void refreshFavorites(final StoreRefreshCallback callback, final long timestamp) {
        if (isLoggedIn()) {
            ServiceHolder.deviceService
                    .getBusLineStore("bus/favoriteList?","")
                    .compose(ServiceHolder.applySchedulers())
                    .subscribe(new DialogSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleStoreItem((BusLineStoreItem)o);
                        }

                        public void handleStoreItem(BusLineStoreItem busLineStoreItem) {
                            TimeStampLineStoreItem timeStampLineStoreItem = new TimeStampLineStoreItem(timestamp, busLineStoreItem);
                            saveStoredBusLine(timeStampLineStoreItem);
                            if (callback != null) {
                                callback.onStoreItemLoaded(busLineStoreItem);
                            }
                            // The event is posted after every successful fetch, even when the
                            // stored list was not replaced.
                            BusUtil.post(new EventRefreshMainStoreIcon());
                        }
                    });

        }
    }

    public static void checkStoredBusLine() {
        if (isLoggedIn()) {
            LinkedHashMap<Long, Boolean> clickRecord = getClickRecord();
            TimeStampLineStoreItem storeItem = getStoredBusLine();
            BusLineStoreItem storeItemInfo = storeItem == null ? null : storeItem.busLineStoreItem;
            // Fetches when there is no click record and no cached list, or when the latest record
            // is false. A cached list with no record, or a latest value of true, means no request.
            if (clickRecord == null || clickRecord.size() < 1) {
                if (storeItemInfo == null) {
                    refreshFavorites(null, ChickenCache.currentTimeMillis());
                }
            } else {
                Map.Entry<Long, Boolean> lastEntry = getLastClickEntry(clickRecord);
                if (!lastEntry.getValue()) {
                    refreshFavorites(null, ChickenCache.currentTimeMillis());
                }
            }
        }
    }

    private static void saveStoredBusLine(TimeStampLineStoreItem oneBusLineStoreItem) {
        TimeStampLineStoreItem storedOne = getStoredBusLine();
        // Only a strictly larger timestamp replaces the stored list; for example a stored 1000
        // stays when 1000 arrives again.
        if (storedOne == null || oneBusLineStoreItem.timestamp > storedOne.timestamp) {
            SharedPrefsHelper.getInstance().putObject(AppContext.context, "StoredBusLine", oneBusLineStoreItem);
        }
    }

    public static TimeStampLineStoreItem getStoredBusLine() {
        return SharedPrefsHelper.getInstance().getObject(AppContext.context, "StoredBusLine", TimeStampLineStoreItem.class);
    }

    /**
     * Matches by city line id against the cached favorites; with no cache it returns false.
     */
    public static boolean isBusLineIdFavorite(String cityBusLineId) {
        TimeStampLineStoreItem localItem = getStoredBusLine();
        if (localItem != null && localItem.busLineStoreItem != null && localItem.busLineStoreItem.data != null) {
            for (BusLineStoreItem.DataEntity busLineInfo : localItem.busLineStoreItem.data) {
                if (TextUtils.equals(busLineInfo.buslineid, cityBusLineId)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Same check as above but by line name; prioritizeFavoriteLines calls it once per entry.
     */
    public static boolean isBusLineFavorite(String busLineName) {
        TimeStampLineStoreItem localItem = getStoredBusLine();
        if (localItem != null && localItem.busLineStoreItem != null && localItem.busLineStoreItem.data != null) {
            for (BusLineStoreItem.DataEntity busLineInfo : localItem.busLineStoreItem.data) {
                if (TextUtils.equals(busLineInfo.busline, busLineName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Clears the home/work cache and removes the stored favorites and click record. Search history
     * and the city caches are left in place.
     */
    public static void clearBusCache() {
        BusHelper.clearHomeWorkCache();
        SharedPreferences.Editor editor = SharedPrefsHelper.getInstance().prefs.edit();
        editor.remove("StoredBusLine");
        editor.remove("ClickRecord");
        editor.apply();
    }

    /**
     * open share panel
     * @param title
     * @param text
     * @param url
     * @param shareImageObj url or bitmap or resourceId
     * @param listener
     */
    public static void shareWithChooser(String title, String text, String url, Object shareImageObj, UMShareListener listener) {
        LifecycleActivity activity = LifecycleActivity.getCurrentActivity();
        com.umeng.socialize.media.UMImage image = null;
        // A String is passed as an image URL and a Bitmap as is; anything else is cast to Integer
        // as a resource id, and the cast throws for other types.
        if (shareImageObj instanceof String) {
            image = new com.umeng.socialize.media.UMImage(activity, (String) shareImageObj);
        } else if (shareImageObj instanceof Bitmap ){
            image = new com.umeng.socialize.media.UMImage(activity, (Bitmap)shareImageObj);
        } else {
            image = new com.umeng.socialize.media.UMImage(activity, (Integer) shareImageObj);
        }
        // Opens the share panel limited to the WEIXIN and WEIXIN_CIRCLE targets; the listener gets
        // the outcome.
        new ShareAction(activity).withMedia(image)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .setDisplayList(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(listener)
                .open();
    }

    /**
     * share text/bitmap on weChat
     * @param title
     * @param text
     * @param url
     * @param shareImageObj url or bitmap or resourceId
     * @param listener
     */
    public static void shareToWeixin(String title, String text, String url, Object shareImageObj, UMShareListener listener) {
        LifecycleActivity activity = LifecycleActivity.getCurrentActivity();
        com.umeng.socialize.media.UMImage image = null;
        if (shareImageObj instanceof String) {
            image = new com.umeng.socialize.media.UMImage(activity, (String) shareImageObj);
        } else if (shareImageObj instanceof Bitmap ) {
            image = new com.umeng.socialize.media.UMImage(activity, (Bitmap)shareImageObj);
        } else {
            image = new com.umeng.socialize.media.UMImage(activity, (Integer) shareImageObj);
        }
        // Same image rules as shareWithChooser, but it shares straight to WEIXIN with no panel.
        new ShareAction(activity)
                .setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .setCallback(listener)
                .share();
    }

    public static void openWebPage(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, FullScreenWebActivity.class);
        intent.putExtra(FullScreenWebActivity.EXTRA_TITLE, title);
        intent.putExtra(FullScreenWebActivity.EXTRA_URL, url);
        // Both title display types are set to View.GONE. openPlainWebPage leaves them unset, so
        // the activity's defaults apply there.
        intent.putExtra(FullScreenWebActivity.EXTRA_FIRST_TITLE_DISPLAY_TYPE, View.GONE);
        intent.putExtra(FullScreenWebActivity.EXTRA_NEXT_TITLE_DISPLAY_TYPE, View.GONE);
        FullScreenWebActivity.startWithIntent(context, intent);
    }

    public static void openPlainWebPage(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, FullScreenWebActivity.class);
        intent.putExtra(FullScreenWebActivity.EXTRA_TITLE, title);
        intent.putExtra(FullScreenWebActivity.EXTRA_URL, url);
        FullScreenWebActivity.startWithIntent(context, intent);
    }

    public static void loadImage(Fragment fragment, String url, ImageView imageView) {
        // Binding Glide to the fragment ties the request to that fragment's lifecycle.
        Glide.with(fragment)
                .load(url)
                .into(imageView);
    }

    public static void loadAvatar(Context context, String url, ImageView imageView, int borderWidth) {
        // Crops into a bordered circle of the given width. The same mipmap is shown while loading
        // and when loading fails.
        Glide.with(context)
                .load(url)
                .transform(new ShapeBitmapTransform(context, ShapeBitmapTransform.SHAPE_CIRCLE_BORDER, borderWidth, 1))
                .placeholder(R.mipmap.user_icon_tx)
                .error(R.mipmap.user_icon_tx)
                .into(imageView);
    }
}
