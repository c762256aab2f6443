/*
 * Shows one metro line on an AMap map and tracks the user on it. onActivityCreated reads the line
 * name, end station and city from the arguments and starts an async line search. onBusLineSearched
 * keeps up to two matching directions and picks one, and drawBusLine replaces the overlays and
 * passes the line and nearest-station index to MetroActivity. Station clicks toggle one info
 * bubble through infoMarker and markerCache, and switchLine redraws the other stored direction.
 * Main-thread bus events move a head-icon marker and a location dot, and LocationMarkerHelper
 * holds the dot only while the fragment is resumed.
 */
package com.belmelix.colourmedia.ui.bus;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.core.AMapException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.view.ShapeBitmapTransform;
import com.belmelix.colourmedia.data.event.EventRefreshUserIcon;
import com.belmelix.colourmedia.data.local.MyBusLine;
import com.belmelix.colourmedia.data.local.NearestGdInfo;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.ui.bus.amap.MapHelper;
import com.belmelix.colourmedia.ui.bus.amap.LocationMarkerHelper;
import com.belmelix.common.base.BaseFragment;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.SpUtils;
import com.belmelix.common.utils.AppContext;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the map's camera, load and marker-click listener and as the line search listener; both
 * camera callbacks are empty.
 */
public class MetroFragment extends BaseFragment implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, BusLineSearch.OnBusLineSearchListener {
    private ImageView headView;
    /**
     * Set by loadHeadIcon when a load is issued, not when it completes; from then on
     * onLocationChanged rebuilds headMarker on every event instead of moving it.
     */
    private boolean headIconLoaded;
    Marker headMarker;

    AMap map;
    LocationService locationService;
    private LocationMarkerHelper locationHelper;
    Marker locationMarker;
    public LatLng myLatLng;//我的位置
    public boolean isLocating;
    private float markerRotation;
    ImageView stationIcon;
    public String stationName;

    String busLineName = "";//地铁线路名
    String endStation = "";
    /**
     * Filled by onBusLineSearched, and each of its loops stops once the list holds two lines;
     * switchLine acts only when it holds exactly two.
     */
    private List<BusLineItem> matchedLines = new ArrayList<>(2);
    BusLineItem selectedLine;
    private String lineName = "";
    private String lineId = "";
    public LatLng[] lineLatLngs;//绘图关键点
    List<Marker> stationMarkers;//地铁站点

    private Polyline busPolyline;
    Marker infoMarker;
    /**
     * Holds at most one entry, keyed by title plus marker id, for the station whose bubble was
     * last opened; finding that key on the next click means the bubble is being closed.
     */
    HashMap<String, Marker> markerCache = new HashMap<>();

    /**
     * Removes the drawn line and station markers only; the info bubble and the location markers
     * stay on the map.
     */
    private void clearOverlays() {
        if (busPolyline != null) {
            busPolyline.remove();
        }
        if (stationMarkers != null) {
            for (Marker stationMarker : stationMarkers) {
                stationMarker.remove();
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public void onMapLoaded() {
        // Runs once tiles are ready: drops any custom style and shows the navigation map type.
        map.setMapCustomEnable(false);
        map.setMapType(AMap.MAP_TYPE_NAVI);
    }

    private void removeInfoMarker() { //清除信息图层
        if (infoMarker != null) {
            infoMarker.remove();
            infoMarker = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The snippet set on each station marker picks the bubble offset: first and end stations
        // pass 0 or 2 and get 24 dp, normal stations pass 1 and get 16 dp.
        String snippet = marker.getSnippet();
        if (TextUtils.equals(snippet, BusMapUtils.NORMAL_STATION_MARKER_ID)) {
            showInfoWindow(marker, 1);
        } else if (TextUtils.equals(snippet, BusMapUtils.FIRST_STATION_MARKER_ID)) {
            showInfoWindow(marker, 0);
        } else if (TextUtils.equals(snippet, BusMapUtils.END_STATION_MARKER_ID)) {
            showInfoWindow(marker, 2);
        }
        // Returning true for every snippet consumes the click, so AMap's default info window never
        // opens, even for markers with other snippets.
        return true;
    }


    /**
     * Converts the station to screen pixels, shifts it left by the padding and converts back, so
     * the bubble sits beside the station. At density 2, an end station moves 48 px and a normal
     * one 32 px. The near-subway layout is used when the clicked station was flagged as nearest.
     */
    private Marker createInfoMarker(AMap aMap, LatLng latLng, String info, boolean isLeftMost, boolean isLeft) {
        int leftPadding = isLeft ? 24 : 16;
        int layout = isLeftMost ? R.layout.info_window_near_subway : R.layout.info_window_subway;
        LinearLayout inflate = (LinearLayout) View.inflate(AppContext.context, layout, null);
        TextView tv = (TextView) inflate.findViewById(com.belmelix.common.R.id.info);
        tv.setText(info);
        int padding = SystemUtils.dpToPx(AppContext.context, leftPadding);
        Projection projection = aMap.getProjection();
        Point point = projection.toScreenLocation(latLng);
        point.offset(-padding, 0);
        Marker marker = addViewMarker(aMap, projection.fromScreenLocation(point), inflate);
        marker.setSnippet(BusMapUtils.INFO_MARKER_TAG);
        marker.setTitle(info);
        marker.setZIndex(6400);
        return marker;
    }

    /**
     * The view is drawn to a bitmap, and anchor (1, 0.5) puts the bitmap's right edge, vertically
     * centred, on latLng.
     */
    public Marker addViewMarker(AMap aMap, LatLng latLng, View view) {
        return aMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(MapHelper.viewToBitmap(view)))
                .anchor(1f, 0.5f));
    }


    private void showInfoWindow(Marker marker, int pos) {
        // drawBusStations sets the object to true only on the nearest station's marker; every
        // other marker has none and counts as not leftmost.
        Object object = marker.getObject();
        boolean leftMost = false;
        if (object != null) {
            leftMost = (boolean) object;
        }
        String title = marker.getTitle();
        String markerId = marker.getId();
        removeInfoMarker(); //每次点击都清除一下信息图层
        //如果本地没有，则显示，否则清除之前的点击
        Marker cache = markerCache.get(title + markerId);
        // A miss opens a bubble for this station and makes it the only cache entry. A hit means
        // this station's bubble was just removed above, so clearing the cache leaves it closed and
        // the next click opens it again.
        if (cache == null) {
            if (pos == 0 || pos == 2) {
                infoMarker = createInfoMarker(map, marker.getPosition(), title, leftMost, true);
            } else {
                infoMarker = createInfoMarker(map, marker.getPosition(), title, leftMost, false);
            }
            markerCache.clear();
            markerCache.put(title + markerId, infoMarker);
        } else { //如果之前有显示过，则移除
            markerCache.clear();
        }

    }

    @Override
    public void onBusLineSearched(BusLineResult busLineResult, int rCode) {
        // Non-success codes and a null line list end the search with nothing drawn.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            List<BusLineItem> lineItems = busLineResult.getBusLines();
            if (lineItems == null) return;
            // First pass: the name must start with busLineName and origin plus terminal must
            // contain endStation. For example, with end "B", a line running "A" to "B" gives "AB",
            // which matches. An empty endStation matches every line whose name fits.
            for (BusLineItem lineItem : lineItems) {
                if (lineItem.getBusLineName().startsWith(busLineName)) {
                    String startAndEnd = lineItem.getOriginatingStation() + lineItem.getTerminalStation();
                    if (startAndEnd.contains(endStation)) {
                        matchedLines.add(lineItem);
                        if (matchedLines.size() == 2) break;
                    }
                }
            }
            // With no match, the first two results are kept as they come.
            if (matchedLines.size() == 0) {
                //没有匹配到返回搜索结果就行
                for (BusLineItem lineItem : lineItems) {
                    matchedLines.add(lineItem);
                    if (matchedLines.size() == 2) break;
                }
            }
            if (matchedLines.size() == 0) return;
            selectedLine = null;
            // Prefers the direction whose terminal equals endStation exactly; otherwise the first
            // kept line is drawn.
            for (BusLineItem lineItem : matchedLines) {
                if (TextUtils.equals(lineItem.getTerminalStation(), endStation)) {
                    selectedLine = lineItem;
                    break;
                }
            }
            if (selectedLine == null) {
                selectedLine = matchedLines.get(0);
            }

            //画线
            lineId = selectedLine.getBusLineId();
            drawBusLine(selectedLine);
        }
    }

    /**
     * Requires a MetroActivity host. The nearest station is taken from LocationService.lastLatLng,
     * not from myLatLng. After drawing, endStation holds the drawn direction's terminal.
     */
    private void drawBusLine(BusLineItem lineItem) {
        if (lineItem == null) {
            Logger.error("onGotProperGdBusLine: lineItem == null", "zsn");
            return;
        }
        clearOverlays();
        MetroActivity activity = (MetroActivity) getActivity();
        //根据当前位置，获取公交站
        NearestGdInfo gdInfo = BusMapUtils.findNearestStation(lineItem.getBusStations(), LocationService.lastLatLng);
        //获得与自己距离最近的点
        stationName = gdInfo.stationName;
        activity.setBusLine(lineItem, busLineName, gdInfo.index);
        // Cleared first so it stays null when BusMapUtils.drawBusLine returns null; in that case
        // no station markers are added either.
        lineLatLngs = null;
        // The name is cut at the first "(", so "1号线(A--B)" gives "1号线". A name without one is
        // kept whole.
        lineName = lineItem.getBusLineName().split("\\(")[0];
        endStation = lineItem.getTerminalStation();//终点站点
        // The current polyline goes in and busPolyline is replaced by the one the helper returns.
        MyBusLine busLine = BusMapUtils.drawBusLine(lineItem,getActivity(),map,busPolyline);
        if (busLine != null) {
            this.busPolyline = busLine.mPolyLine;
            this.lineLatLngs = busLine.latLngs;
            drawBusStations();
        }
    }

    private void drawBusStations() {
        Logger.error("drawBusStations", "===========");
        if (map != null && selectedLine != null) {
            // The camera is fitted to the selected line's stations before their markers are added.
            BusMapUtils.moveCameraToStations(map, selectedLine);
        }
        stationMarkers = BusMapUtils.addStationMarkers(selectedLine, map);//地铁站点的图标和展示的数据按照selectedLine
        //自动选中对应站点
        for (final Marker m : stationMarkers) {
            if (TextUtils.equals(m.getTitle(), stationName)) {
                m.setObject(true);
                AppContext.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onMarkerClick(m);
                    }
                }, 1500);
                break;
            }
        }
        onCameraChangeFinish(null);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_metro_map, container, false);
        locationService = LocationService.getInstance();
        // Builds headView here, which onLocationChanged later hands to the head marker.
        refreshHead(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //第一步，根据activity里面定义的id获取该地图
        map = BusMapUtils.initMap(getActivity().getSupportFragmentManager(), this, this, this);

        //第二步,定位
        locationHelper = new LocationMarkerHelper(getActivity());
        // The sensor is registered here; onResume registers it again on this same helper the first
        // time.
        if (locationHelper != null) {
            locationHelper.registerSensor();
        }
        Bundle args = getArguments();
        // Arguments must be present. An empty city falls back to LocationService.city.
        busLineName = args.getString("buslinename");
        endStation = args.getString("endstation");
        String city = args.getString("city");
        if (TextUtils.isEmpty(city)) city = LocationService.city;
        // The answer arrives in onBusLineSearched with this fragment as listener.
        BusMapUtils.searchBusLineAsync(getActivity(), busLineName, city, this);
    }


    /**
     * 切换到另一方向的线路
     */
    public void switchLine() {
        // Redraws whichever stored direction has a different id from lineId and makes it current;
        // it does nothing unless exactly two lines are stored.
        if (matchedLines.size() != 2) {
            return;
        }
        for (BusLineItem lineItem : matchedLines) {
            if (TextUtils.equals(lineItem.getBusLineId(), lineId)) {
                continue;
            }
            selectedLine = lineItem;
            lineId = selectedLine.getBusLineId();
            Logger.error(lineId, "zsn");
            drawBusLine(lineItem);
            break;
        }
    }

    /**
     * 重新定位并将地图移到我的位置
     */
    public void refreshMap() {
        // The camera moves to the previous myLatLng at once; the new fix arrives later through
        // onLocationChanged.
        locationService.startLocation();
        BusMapUtils.moveCameraToPosition(map, myLatLng);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationService.LocationChangeEvent locationEvent) {
        myLatLng = locationEvent.latLng;
        if (myLatLng == null || map == null) return;
        //初始化我的位置头像
        if (headMarker == null) {
            headMarker = MapHelper.addMyLocationMarker(map, myLatLng, headView, BusMapUtils.Z_INDEX_TOP);
            headMarker.setClickable(false);
        } else if(headIconLoaded) {
            headMarker.destroy();
            headMarker = MapHelper.addMyLocationMarker(map, myLatLng, headView, BusMapUtils.Z_INDEX_TOP);
            headMarker.setClickable(false);
        } else{
            headMarker.setPosition(myLatLng);
        }

        //第一次定位点的时候，加入地图,先要定位到，再添加
        if (locationMarker == null) {
            // The dot is bound to locationHelper once, when it is created; after a pause onResume
            // binds it to the new helper.
            locationMarker = MapHelper.addRotatedMarker(map, myLatLng, R.mipmap.my_location, markerRotation, BusMapUtils.Z_INDEX_LOCATION_DOT);
            locationMarker.setClickable(false);
            bindLocationMarker();
        } else {
            locationMarker.setPosition(myLatLng);
        }
    }


    private void bindLocationMarker() {
        // Needs both the helper and the dot, so it does nothing before the first fix.
        if (locationHelper != null && locationMarker != null) {
            locationHelper.setMarker(locationMarker);
        }
    }

    @Override
    public void onResume() {
        // Location updates restart on every resume, before super.onResume runs.
        LocationService.getInstance().startLocation();
        super.onResume();
        // onPause drops the helper, so every resume after a pause builds a new one, registers its
        // sensor and rebinds the existing dot.
        if (locationHelper != null) {
            locationHelper.registerSensor();
        } else {
            locationHelper = new LocationMarkerHelper(getActivity());
            if (locationHelper != null) {
                locationHelper.registerSensor();
                bindLocationMarker();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops the sensor and detaches the dot before the helper is discarded.
        super.onPause();
        if (locationHelper != null) {
            locationHelper.unregisterSensor();
            locationHelper.setMarker(null);
            locationHelper = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserIcon(EventRefreshUserIcon iconEvent) {
        refreshHead(iconEvent.isNeedRefreshNet);
    }

    /**
     * Priority 100 makes this subscriber receive String events before lower-priority ones. On
     * "EXITLOGIN" the stored icon URL is cleared, the default image goes into headView, and any
     * head marker is rebuilt at myLatLng.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onDataSynEvent(String data) {
        if (data.equals("EXITLOGIN")) {
            SpUtils.put("head_icon", "");
            Glide.with(AppContext.context)
                    .load(Integer.valueOf(R.mipmap.my_self))
                    .into(headView);
            if (headMarker != null) {
                headMarker.destroy();
                headMarker = MapHelper.addMyLocationMarker(map, myLatLng, headView, BusMapUtils.Z_INDEX_TOP);
                headMarker.setClickable(false);
            }

        }
    }

    /**
     * 刷新用户头像
     */
    private void refreshHead(boolean isNeedRefreshNet) {
        // The network request runs only when the flag stored under the user's phone number is set
        // and the caller asks for it. Its reply stores the new URL and loads it into whatever
        // headView is current at that moment.
        String userId = SharedPrefsHelper.getInstance().getPhoneNumber(getActivity());
        if (SharedPrefsHelper.getInstance().getBoolean(getActivity(), userId)) {
            if (isNeedRefreshNet) {
                addSubscription(ServiceHolder.deviceService.getMyInfo("user/info?").compose(ServiceHolder
                        .applySchedulers()).subscribe(new DialogSubscriber<MyInfoEntity>() {
                    @Override
                    public void onNext(MyInfoEntity myInfoEntity) {
                        if (myInfoEntity.getData() != null) {
                            String head = myInfoEntity.getData().getBhead();
                            SpUtils.put("head_icon", head);
                            loadHeadIcon(head);
                        }
                    }
                }));

            }
        }
        // A fresh headView is inflated on each call and first shows the cached URL.
        headView = (ImageView) View.inflate(AppContext.context, R.layout.self_marker, null);
        String iconUrl = SpUtils.getString("head_icon", "");
        loadHeadIcon(iconUrl);
    }

    /**
     * Loads a circle-cropped 50x50 image, with my_self as placeholder and on error. headIconLoaded
     * is set as soon as the request is issued.
     */
    private void loadHeadIcon(String head) {
        Glide.with(AppContext.context)
                .load(head)
                .placeholder(R.mipmap.my_self)
                .error(R.mipmap.my_self).bitmapTransform(new Transformation[]{new ShapeBitmapTransform(getActivity(), ShapeBitmapTransform.SHAPE_CIRCLE)})
                .override(50, 50)
                .into(headView);
        headIconLoaded = true;
    }

}
