/*
 * Helpers for an AMap-based bus screen: they set up the map fragment and custom style, search bus
 * lines by name, draw the route polyline and station markers, build marker icons, move the camera,
 * and filter, sort and pick real-time bus records by arrival time or distance. drawBusLine returns
 * the route points, which findClosestPoint can later scan for the point nearest a position. Two
 * pieces of static state are shared. ANIM_COUNTER drives the shrink/grow parity of pulsing
 * markers. AppConfig.subscription holds the delayed EventShowHongbao timer: scheduleHongbaoEvent
 * arms it and moveCameraByDistance cancels it. initMap must have produced a map before the drawing
 * and camera helpers are given one.
 */
package com.belmelix.colourmedia.ui.bus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.data.event.EventNearestBus;
import com.belmelix.colourmedia.data.event.EventShowHongbao;
import com.belmelix.colourmedia.data.local.AnimCounter;
import com.belmelix.colourmedia.data.local.MinPoint;
import com.belmelix.colourmedia.data.local.MyBusLine;
import com.belmelix.colourmedia.data.local.NearestGdInfo;
import com.belmelix.colourmedia.data.response.BuslistBean;
import com.belmelix.colourmedia.ui.bus.amap.MapHelper;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.FragmentUtils;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import rx.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stateless except for the static animation counter and the shared hongbao timer; every helper is
 * static except containsPoint.
 */
public class BusMapUtils {
    public static final String CHICKEN_MARKER_ID = "ID_CHICKEN_MARKER";
    public static final String NORMAL_STATION_MARKER_ID = "ID_NORMAL_STATION_MARKER";
    public static final String FIRST_STATION_MARKER_ID = "ID_FIRST_STATION_MARKER";
    public static final String END_STATION_MARKER_ID = "ID_END_STATION_MARKER";
    public static final String MY_LOCATION_TAG = "myLocation";

    public static final String INFO_MARKER_TAG = "ThisIsAnInfoMarker";

    // Marker z-indexes, top down.
    public static final int Z_INDEX_TOP = 7000;
    public static final int Z_INDEX_LOCATION_DOT = 6900;
    public static final int Z_INDEX_MY_STATION_PULSE = 6810;
    public static final int Z_INDEX_MY_STATION = 6800;
    public static final int Z_INDEX_INFO_MARKER = 6700;
    public static final int Z_INDEX_END_STATION = 6600;
    public static final int Z_INDEX_FIRST_STATION = 6500;
    public static final int Z_INDEX_BUS = 6450;
    public static final int Z_INDEX_STATION_PULSE = 6410;
    public static final int Z_INDEX_STATION = 6400;
    /**
     * Results of directionOf, giving where the second point lies relative to the first;
     * moveCameraByDistance picks a zoom table from them.
     */
    public static final int DIRECTION_NORTH = 0;
    public static final int DIRECTION_SOUTH = 1;
    public static final int DIRECTION_WEST = 2;
    public static final int DIRECTION_EAST = 3;
    public static final int DIRECTION_NONE = 4;
    /**
     * Duration of the animated camera moves in moveCameraByDistance and moveCameraToPosition.
     */
    public static final int ANIM_DURATION_MS = 1500;
    /**
     * Zoom tables keyed by the distance buckets in DISTANCE_THRESHOLDS. Each has one entry per
     * bucket, filled once in the static block; lookups use 11 as the default.
     */
    private static final SparseIntArray ZOOM_LEVELS_DEFAULT = new SparseIntArray(7);
    private static final SparseIntArray ZOOM_LEVELS_SHALLOW = new SparseIntArray(7);
    private static final SparseIntArray ZOOM_LEVELS_STEEP = new SparseIntArray(7);

    /**
     * Upper bounds in metres of the distance buckets, in ascending order; distanceThreshold
     * returns the first bound a distance fits under.
     */
    private static final int[] DISTANCE_THRESHOLDS = {500, 1000, 2000, 3000, 4000, 5000, 10000};

    static {
        // Zooms pair up with DISTANCE_THRESHOLDS by position, so the shallow table maps 500 m to
        // 16 and 10000 m to 12. Each array must be at least as long as the thresholds array.
        fillZoomTable(ZOOM_LEVELS_DEFAULT, new int[]{15, 14, 13, 13, 12, 12, 11});
        fillZoomTable(ZOOM_LEVELS_SHALLOW, new int[]{16, 15, 14, 13, 13, 12, 12});
        fillZoomTable(ZOOM_LEVELS_STEEP, new int[]{15, 14, 13, 13, 12, 12, 12});
    }

    /**
     * Puts threshold i → zooms[i] into the table for each threshold; extra zoom values past the
     * thresholds' length are ignored.
     */
    private static void fillZoomTable(SparseIntArray table, int[] zooms) {
        for (int i = 0; i < DISTANCE_THRESHOLDS.length; i++) {
            table.put(DISTANCE_THRESHOLDS[i], zooms[i]);
        }
    }

    /**
     * Global parity counters for startMarkerAnimation: one for markers started with isStartFirst
     * true, one for the rest. Every restart of any marker with the same flag advances the same
     * counter.
     */
    public final static AnimCounter ANIM_COUNTER = new AnimCounter(0, 0);

    /**
     * Replaces whatever is in R.id.container with a new SupportMapFragment, takes its AMap, turns
     * off the built-in my-location layer and registers the three listeners. The returned map is
     * what the other helpers here expect.
     */
    public static AMap initMap(FragmentManager fm,
                               AMap.OnCameraChangeListener cameraListener,
                               AMap.OnMarkerClickListener markerClickListener,
                               AMap.OnMapLoadedListener mapLoadedListener) {
        final SupportMapFragment mapFragment = MapHelper.createMapFragment();
        FragmentUtils.replaceFragment(fm, mapFragment, R.id.container, SupportMapFragment.class);
        AMap map = null;
        if (mapFragment != null) {
            map = mapFragment.getMap();
        }
        // 因为有可能高德竟然没有初始化好，直接就调用其它方法，这样在低端机上就会崩溃，这里加个保护，干脆不给进入，直接闪退。
        if (map == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // These calls run only once the map is non-null, because the branch above ends the process
        // when it is null.
        map.setMyLocationEnabled(false);
        map.setOnCameraChangeListener(cameraListener);
        map.setOnMarkerClickListener(markerClickListener);
        map.setOnMapLoadedListener(mapLoadedListener);
        return map;
    }

    /**
     * 生成样式定制
     */
    public static void applyCustomStyle(Context context, AMap map) {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        String filePath = null;
        try {
            // Copies the style asset into the app's files directory so the map can load it from a
            // file path.
            inputStream = context.getAssets().open("style_json.json");
            // Reads the whole asset in one read call, sized by available().
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);

            filePath = context.getFilesDir().getAbsolutePath();
            File file = new File(filePath + "/style_json.json");
            // An existing copy is deleted and recreated, so each call writes the current asset
            // contents from scratch.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The map loads the style from the copied file, not from the asset directly; custom
        // styling and map labels are then switched on.
        map.setCustomMapStylePath(filePath + "/style_json.json");
        map.showMapText(true);
        map.setMapCustomEnable(true);
    }

    /**
     * Starts an AMap bus-line search by line name and delivers the result to the listener, not
     * through a return value.
     */
    public static void searchBusLineAsync(Context context,
                                          String lineName,
                                          String cityCode,
                                          BusLineSearch.OnBusLineSearchListener listener) {
        String defaultCity = LocationService.getInstance().city;
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the city from
        // LocationService.
        String city = TextUtils.isEmpty(cityCode) ? defaultCity : cityCode;
        BusLineQuery query = new BusLineQuery(lineName, BusLineQuery.SearchType.BY_LINE_NAME, city);
        query.setPageSize(10);// 设置每页返回多少条数据
        query.setPageNumber(0);// 设置查询第几页，第一页从0开始算起
        final BusLineSearch lineSearch = new BusLineSearch(context, query);
        lineSearch.setOnBusLineSearchListener(listener);
        // Asks for the first page (index 0) of up to 10 matching lines.
        lineSearch.searchBusLineAsyn();
    }

    /**
     * Does the same query as searchBusLineAsync but returns the result directly from
     * searchBusLine.
     */
    public static BusLineResult searchBusLine(Context context,
                                              String lineName,
                                              String cityCode) {
        String defaultCity = LocationService.getInstance().city;
        String city = TextUtils.isEmpty(cityCode) ? defaultCity : cityCode;
        BusLineQuery query = new BusLineQuery(lineName, BusLineQuery.SearchType.BY_LINE_NAME, city);
        query.setPageSize(10);// 设置每页返回多少条数据
        query.setPageNumber(0);// 设置查询第几页，第一页从0开始算起
        final BusLineSearch lineSearch = new BusLineSearch(context, query);
        BusLineResult result = null;
        try {
            // On AMapException the trace is printed and null is returned, so callers must handle
            // null.
            result = lineSearch.searchBusLine();
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a textured polyline from the line's direction coordinates, replaces the previous one
     * and returns the new polyline together with its points. It returns null when lineItem or map
     * is null; currPolyline is then left on the map.
     */
    public static MyBusLine drawBusLine(BusLineItem lineItem,
                                        Context context,
                                        AMap map,
                                        Polyline currPolyline) {
        if (lineItem != null && map != null) {
            List<LatLonPoint> list = lineItem.getDirectionsCoordinates();
            PolylineOptions options = new PolylineOptions();
            LatLng[] points = new LatLng[list.size()];
            // The array is sized from the raw list and filled by MapHelper's conversion, keeping
            // the same order. The same array goes into MyBusLine, so findClosestPoint indexes
            // match the drawn vertices.
            MapHelper.toLatLngList(list).toArray(points);
            options.add(points);
            options.setUseTexture(true);
            // Width of 21 converted to pixels by SystemUtils.toPixels and applied to the textured
            // line.
            int busLineWidth = SystemUtils.toPixels(context, 21);
            // 用BitmapDescriptorFactory构建用制定背景图的texture，本地图片是有要求的，缩小是有效果的，拉伸欠佳
            BitmapDescriptor customTexture = BitmapDescriptorFactory.fromResource(R.mipmap.arrow_texture);
            options.setCustomTexture(customTexture);
            options.width(busLineWidth);

            // The old line is removed only after the new options are built, just before the
            // replacement is added.
            if (currPolyline != null) {
                currPolyline.remove();
            }

            Polyline polyLine = map.addPolyline(options);
            // The caller owns the returned polyline and should pass it back as currPolyline on the
            // next call so it gets removed.
            return new MyBusLine(polyLine, points);
        }
        return null;
    }

    /**
     * Adds one marker per station in list order and returns them in that order. The list is empty
     * when lineItem or map is null.
     */
    public static List<Marker> addStationMarkers(BusLineItem lineItem, AMap map) {
        List<Marker> result = new ArrayList<>();
        if (lineItem != null && map != null) {
            List<BusStationItem> list = lineItem.getBusStations();
            for (int i = 0; i < list.size(); i++) {
                BusStationItem item = list.get(i);
                LatLng latLng = MapHelper.toLatLng(item.getLatLonPoint());
                // Position code for MapHelper: 0 = first station, 2 = last, 1 = any other. A
                // one-station line gets 0 because the first check wins. A two-station line gets 0
                // and 2.
                int position = 1;
                if (i == 0) {
                    position = 0;
                } else if (i == list.size() - 1) {
                    position = 2;
                }
                // A new station icon is built for every marker, inflating the layout each time.
                Marker marker = MapHelper
                        .addStationMarker(map,
                                latLng,
                                item.getBusStationName(),
                                position,
                                createStationIcon());
                result.add(marker);
            }
        }
        return result;
    }

    /**
     * Renders the start image at 26×38 dp into a bitmap via captureViewBitmap and wraps it as a
     * marker icon.
     */
    public static BitmapDescriptor createStartMarkerIcon() {
        int imageWidth = UiUtils.dpToPx(26f);
        int imageHeight = UiUtils.dpToPx(38f);
        View markerImage = UiUtils.createImageView(R.mipmap.qidian,
                imageWidth,
                imageHeight);
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(markerImage, imageWidth, imageHeight));
    }

    /**
     * Same as createStartMarkerIcon, with the end image.
     */
    public static BitmapDescriptor createEndMarkerIcon() {
        int imageWidth = UiUtils.dpToPx(26f);
        int imageHeight = UiUtils.dpToPx(38f);
        View markerImage = UiUtils.createImageView(R.mipmap.zhongdian,
                imageWidth,
                imageHeight);
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(markerImage, imageWidth, imageHeight));
    }

    /**
     * Inflates the station layout and renders it as a square bitmap of 23 units converted by
     * SystemUtils.toPixels; it uses the app-wide AppContext.context, not a caller's context.
     */
    public static BitmapDescriptor createStationIcon() {
        View stationView = View.inflate(AppContext.context, R.layout.station_icon, null);
        int length = SystemUtils.toPixels(AppContext.context, 23);
        return BitmapDescriptorFactory.fromBitmap(MapHelper.viewToSizedBitmap(stationView, length, length));
    }

    /**
     * Same as createStationIcon, with the near-station layout at 18 units square.
     */
    public static BitmapDescriptor createNearStationIcon() {
        View stationView = View.inflate(AppContext.context, R.layout.near_station_icon, null);
        int length = SystemUtils.toPixels(AppContext.context, 18);
        return BitmapDescriptorFactory.fromBitmap(MapHelper.viewToSizedBitmap(stationView, length, length));
    }

    /**
     * Same as createStationIcon, with the animated-station layout at 26 units square; it pairs
     * with startMarkerAnimation.
     */
    public static BitmapDescriptor createAnimStationIcon() {
        View stationView = View.inflate(AppContext.context, R.layout.anim_station_icon, null);
        int length = SystemUtils.toPixels(AppContext.context, 26);
        return BitmapDescriptorFactory.fromBitmap(MapHelper.viewToSizedBitmap(stationView, length, length));
    }

    /**
     * Runs an endless pulse on the marker: each 2-second linear scale either shrinks 1→0.5 or
     * grows 0.5→1, and its end callback starts the next one. Parity comes from the shared
     * ANIM_COUNTER field chosen by isStartFirst. Count 0 shrinks, count 1 grows, and so on. Two
     * markers with the same flag share one counter.
     */
    public static void startMarkerAnimation(Marker marker, boolean isStartFirst) {
        long currCount = 0;
        if (isStartFirst) {
            currCount = ANIM_COUNTER.animNextCount;
            ANIM_COUNTER.animNextCount += 1;
        } else {
            currCount = ANIM_COUNTER.animNormalCount;
            ANIM_COUNTER.animNormalCount += 1;
        }
        ScaleAnimation animation;
        // The counter value is read before incrementing. A count of 4 gives a shrink and leaves
        // the counter at 5, so the next call grows.
        if ((currCount % 2) == 0) {
            animation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f);
        } else {
            animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f);
        }
        animation.setDuration(2000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                // Restarting from onAnimationEnd keeps the pulse going with nothing to stop it in
                // this class; it lasts as long as the marker keeps firing end callbacks.
                BusMapUtils.startMarkerAnimation(marker, isStartFirst);
            }
        });
        marker.setAnimation(animation);
        marker.startAnimation();
    }

    /**
     * Maps the straight-line distance in metres to its bucket bound. 1800 m returns 2000 and
     * exactly 500 m returns 500.
     */
    private static int distanceThreshold(LatLng first, LatLng second) {
        float lineDistance = AMapUtils.calculateLineDistance(first, second);
        for (int i = 0; i < DISTANCE_THRESHOLDS.length; i++) {
            if (lineDistance <= DISTANCE_THRESHOLDS[i]) {
                return DISTANCE_THRESHOLDS[i];
            }
        }
        // Distances over 10000 m give -1, which is not a key in any zoom table, so lookups fall
        // back to zoom 11.
        return -1;
    }

    /**
     * Centres the camera on nearestPosition at a zoom chosen from the distance to myPosition and
     * from where myPosition lies relative to it, scaled by the map view's aspect ratio. It returns
     * early without touching the timer when the map or myPosition is null or the view has no size
     * yet.
     */
    public static void moveCameraByDistance(AMap aMap, LatLng myPosition, LatLng nearestPosition, View mapView) {
        Logger.error("moveCameraByDistance", "dev");
        if (aMap == null) {
            return;
        }
        // Width and height are 0 before the view is laid out; the check below relies on that to
        // skip the move.
        final int measuredWidth = mapView.getWidth();
        final int measuredHeight = mapView.getHeight();
        if (myPosition == null ||
            measuredHeight == 0 ||
            measuredWidth == 0) {
            return;
        }
        // 取消7秒红包显示的定时器
        AppContext.unsubscribe(AppConfig.subscription);
        // Cancelling the pending 7-second timer first, then posting EventShowHongbao right away
        // below, means the event fires now rather than later.
        int distanceThreshold = distanceThreshold(myPosition, nearestPosition);
        // 同时触顶和触底，或者根本都没触顶触底
        int direction = directionOf(nearestPosition, myPosition, (double) measuredHeight / measuredWidth);
        // directionOf is given nearestPosition as centre, myPosition as target and height/width as
        // ratio. NORTH uses the shallow table, SOUTH the steep one, and east, west or identical
        // points the default. Example: 1800 m with myPosition to the north gives bucket 2000, zoom
        // 14; to the east it gives 13.
        int newZoomLevel = 11;
        if (direction == DIRECTION_NORTH) {
            newZoomLevel = ZOOM_LEVELS_SHALLOW.get(distanceThreshold, 11);
        } else if (direction == DIRECTION_SOUTH) {
            newZoomLevel = ZOOM_LEVELS_STEEP.get(distanceThreshold, 11);
        } else {
            newZoomLevel = ZOOM_LEVELS_DEFAULT.get(distanceThreshold, 11);
        }
        // Posted before the camera moves, whichever branch runs.
        BusUtil.post(new EventShowHongbao());
        // Before a location fix the camera jumps at once; after one it animates over
        // ANIM_DURATION_MS.
        if (LocationService.located) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(nearestPosition, newZoomLevel), ANIM_DURATION_MS, null);
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(nearestPosition, newZoomLevel));
        }
    }

    /**
     * Cancels any earlier timer and arms a new one that posts EventShowHongbao after 7 seconds.
     * The subscription is kept in AppConfig.subscription so moveCameraByDistance can cancel it.
     */
    private static void scheduleHongbaoEvent() {
        AppContext.unsubscribe(AppConfig.subscription);
        // 开启定时器，准备7秒后，显示红包
        AppConfig.subscription = Observable.timer(7, TimeUnit.SECONDS)
                .subscribe(new DialogSubscriber() {
                    @Override
                    public void onNext(Object tick) {
                        // The timer emits a single Long tick; its value is not used beyond the
                        // cast.
                        showHongbao((Long) tick);
                    }

                    public void showHongbao(Long tick) {
                        //发事件，直接显示红包
                        BusUtil.post(new EventShowHongbao());
                    }
                });
    }

    /**
     * Fits the camera to the line's bounding points without animation, then arms the 7-second
     * hongbao timer.
     */
    public static void moveCameraToStations(AMap aMap, BusLineItem lineItem) {
        Logger.error("moveCameraForStations", "dev");
        List<LatLng> bounds = MapHelper.toLatLngList(lineItem.getBounds());
        // Only the first two bound points are used, as the two corners for LatLngBounds; 200 is
        // the padding in pixels. getBounds must yield at least two points.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(bounds.get(0),bounds.get(1)),200));
        scheduleHongbaoEvent();
    }

    /**
     * Animates to zoom 13; a null target keeps the current centre and only changes the zoom.
     */
    public static void moveCameraToPosition(AMap aMap, LatLng targetCenter) {
        if (aMap == null) {
            return;
        }
        if (targetCenter == null) {
            aMap.animateCamera(CameraUpdateFactory.zoomTo(13), ANIM_DURATION_MS, null);
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetCenter, 13), ANIM_DURATION_MS, null);
        }
    }

    /**
     * Instance method, unlike the rest of the class; x and y must be screen coordinates because
     * the rectangle comes from getViewRect.
     */
    public boolean containsPoint(View view, int x, int y) {
        RectF rect = getViewRect(view);
        return rect.contains(x, y);
    }

    /**
     * Builds the view's rectangle in absolute screen pixels from getLocationOnScreen plus its
     * current width and height.
     */
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Looks only at buses whose next station is nextStationName and reports [0] = some such bus
     * within 200 m of the station, [1] = some such bus farther away. Both can be true. Both are
     * false when no bus matches.
     */
    public static boolean[] checkBusApproaching(List<BuslistBean> list,
                                                String nextStationName,
                                                BusStationItem stationItem) {
        boolean statusArrow[] = new boolean[2];
        // 只获取当前站点的数据
        ArrayList<BuslistBean> result = new ArrayList<>();
        // TextUtils.equals is null-safe, so a null nextstationname matches only a null
        // nextStationName.
        for (BuslistBean item : list) {
            if (TextUtils.equals(item.nextstationname, nextStationName)) {
                result.add(item);
            }
        }
        // 处理获取到的所有公交数据
        for (BuslistBean item : result) {
            // Coordinates are parsed with parseDoubleSafe, whose result for unparsable text
            // decides where such a bus lands and so which flag it sets.
            double lat = SystemUtils.parseDoubleSafe(item.latitude);
            double lng = SystemUtils.parseDoubleSafe(item.longitude);
            LatLng stationLatLng = MapHelper.toLatLng(stationItem.getLatLonPoint());
            LatLng busLatLng = new LatLng(lat, lng);
            // 计算站点和车辆之间的距离，
            // [0] 表示有车在站点附近，[1] 表示有车不在站点附近
            float distance = AMapUtils.calculateLineDistance(stationLatLng, busLatLng);
            // The 200 m limit is inclusive: a bus exactly 200 m away counts as near.
            if (distance <= 200) {
                statusArrow[0] = true;
            } else {
                statusArrow[1] = true;
            }
        }
        return statusArrow;
    }

    /**
     * 将车辆信息列表中的无效车辆（到站时间-1）去除
     */
    public static ArrayList<BuslistBean> filterValidBuses(ArrayList<BuslistBean> buses) {
        ArrayList<BuslistBean> result = new ArrayList<>();
        if (buses != null) {
            // 车辆信息过滤
            for (BuslistBean bus : buses) {
                // Only the exact string "-1" is dropped; any other value, including null, is kept.
                // A null list gives an empty result.
                if (!TextUtils.equals(bus.arrivetime, "-1")) {
                    result.add(bus);
                }
            }
        }
        return result;
    }

    /**
     * Sorts busList in place by arrival time and then distance, removes from it the buses whose
     * next station is past the current one or unknown, and returns up to the first three left. The
     * caller's list is changed. orderListMap maps station name to route order and must be non-null
     * when busList is.
     */
    public static ArrayList<BuslistBean> pickUpcomingBuses(ArrayList<BuslistBean> busList, HashMap<String, Integer> orderListMap, String currStationName) {
        ArrayList<BuslistBean> result = new ArrayList<>();
        if (busList != null) {
            // 车辆信息过滤和排序
            Collections.sort(busList, new Comparator() {
                // Raw Comparator; the casts below assume every element is a BuslistBean.
                @Override
                public int compare(Object first, Object second) {
                    BuslistBean left = (BuslistBean) first;
                    BuslistBean right = (BuslistBean) second;
                    return compareBuses(left, right);
                }

                public int compareBuses(BuslistBean left, BuslistBean right) {
                    // Arrival times are compared as parsed ints, so "9" sorts before "10", which
                    // string order would not give.
                    Integer result = Integer.valueOf(SystemUtils.parseIntSafe(left.arrivetime))
                            .compareTo(Integer.valueOf(SystemUtils.parseIntSafe(right.arrivetime)));
                    if (result == 0) {
                        Float leftDistance = SystemUtils.parseFloatSafe(left.distance);
                        Float rightDistance = SystemUtils.parseFloatSafe(right.distance);
                        // On equal arrival times, shorter distance comes first. Both distances are
                        // scaled by 1000 before comparing, which keeps their order unchanged.
                        result = Float.valueOf(leftDistance * 1000).compareTo(Float.valueOf(rightDistance * 1000));
                    }
                    return result;
                }
            });
            // 计算被清理掉的站点索引，放到临时容器中
            // 第一阶段，找到该清理哪些站点
            ArrayList<Integer> busRemoveIndices = new ArrayList<>();
            // If the current station is not in the map, currStationIndex is null and every bus is
            // removed below.
            Integer currStationIndex = orderListMap.get(currStationName);
            for (int i = 0; i < busList.size(); i++) {
                Integer otherStationIndex = orderListMap.get(busList.get(i).nextstationname);
                // A bus is kept only when its next station is at or before the current one: with
                // current index 5, next index 5 gives 5-5+1=1 (kept), 3 gives 3 (kept), 6 gives 0
                // (removed).
                if (otherStationIndex == null || currStationIndex == null) {
                    busRemoveIndices.add(i);
                } else if (currStationIndex - otherStationIndex + 1 <= 0) {
                    // 目的终点的站点名称，在当前站点名称的后面，
                    // 说明该站点以后应该都不参与到显示里来了
                    busRemoveIndices.add(i);
                }
            }
            // 第二阶段，把处理结果从目的容器里扣除
            if (busRemoveIndices.size() > 0) {
                // Indices were collected in ascending order and are removed from the end, so
                // earlier removals never shift positions still to be removed. The int argument
                // removes by position.
                for (int i = busRemoveIndices.size() - 1; i >= 0; i--) {
                    int indexToBeRemoved = busRemoveIndices.get(i);
                    busList.remove(indexToBeRemoved);
                }
            }
            // 最多也就3行
            int size = busList.size();
            // Takes at most the three earliest remaining buses, keeping the sorted order.
            if (size >= 3) {
                result.add(busList.get(0));
                result.add(busList.get(1));
                result.add(busList.get(2));
            } else if (size == 2) {
                result.add(busList.get(0));
                result.add(busList.get(1));
            } else if (size == 1) {
                result.add(busList.get(0));
            }
        }
        return result;
    }

    /**
     * Returns up to three buses, earliest first, leaving out those with arrival time "-1". Sorting
     * happens on a copy, so the caller's list keeps its order. A null list gives an empty result.
     */
    public static ArrayList<BuslistBean> pickEarliestBuses(ArrayList<BuslistBean> busList) {
        // 切记，不要污染参数
        ArrayList<BuslistBean> result = new ArrayList<>();
        ArrayList<BuslistBean> inRangeBuses = new ArrayList<>();
        if (busList != null) {
            // 车到目的站的时间如果是-1，说明已经过站了，不需要展示了
            for (BuslistBean bus : busList) {
                if (!TextUtils.equals(bus.arrivetime, "-1")) {
                    inRangeBuses.add(bus);
                }
            }
            // 按车来的时间排序
            Collections.sort(inRangeBuses, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    BuslistBean left = (BuslistBean) first;
                    BuslistBean right = (BuslistBean) second;
                    return compareByArriveTime(left, right);
                }

                public int compareByArriveTime(BuslistBean left, BuslistBean right) {
                    // Here arrival times are parsed as floats, unlike the int parse in
                    // pickUpcomingBuses, so fractional times are ordered too.
                    Float leftTime = SystemUtils.parseFloatSafe(left.arrivetime);
                    Float rightTime = SystemUtils.parseFloatSafe(right.arrivetime);
                    return leftTime.compareTo(rightTime);
                }
            });
            // 最多也就3行
            int size = inRangeBuses.size();
            if (size >= 3) {
                result.add(inRangeBuses.get(0));
                result.add(inRangeBuses.get(1));
                result.add(inRangeBuses.get(2));
            } else if (size == 2) {
                result.add(inRangeBuses.get(0));
                result.add(inRangeBuses.get(1));
            } else if (size == 1) {
                result.add(inRangeBuses.get(0));
            }
        }
        return result;
    }

    /**
     * Picks the bus closest to position, preferring buses whose arrival time is not "-1" and
     * falling back to the others only when there are none. It returns null when the list is empty;
     * nearbyBuses must not be null.
     */
    public static EventNearestBus findNearestBus(ArrayList<BuslistBean> nearbyBuses,
                                                 LatLng position) {
        // Each record is converted to an EventNearestBus carrying just its plate and parsed
        // coordinates.
        ArrayList<EventNearestBus> inRangeBuses = new ArrayList<>(nearbyBuses.size());
        ArrayList<EventNearestBus> outRangeBuses = new ArrayList<>();
        // 车到目的地的时间如果是-1，说明已经过站了
        for (BuslistBean bus : nearbyBuses) {
            Double lat = SystemUtils.parseDoubleSafe(bus.latitude);
            Double lng = SystemUtils.parseDoubleSafe(bus.longitude);
            LatLng latLng = new LatLng(lat, lng);
            EventNearestBus ebus = new EventNearestBus(bus.plate, latLng);
            if (!TextUtils.equals(bus.arrivetime, "-1")) {
                inRangeBuses.add(ebus);
            } else {
                outRangeBuses.add(ebus);
            }
        }
        // The fallback runs only when no bus with a usable arrival time exists, even if a "-1" bus
        // is physically closer.
        EventNearestBus resultBus = pickNearestBus(inRangeBuses, position);
        if (resultBus == null) {
            resultBus = pickNearestBus(outRangeBuses, position);
        }
        return resultBus;
    }

    /**
     * Returns null for an empty list and the only element for a single-element list without
     * measuring distance; otherwise it runs the full scan.
     */
    private static EventNearestBus pickNearestBus(ArrayList<EventNearestBus> buses,
                                                  LatLng position) {
        if (buses.size() <= 0) {
            return null;
        }
        if (buses.size() == 1) {
            return buses.get(0);
        }
        // 计算数组中的最小距离
        return findClosestBus(buses, position);
    }

    /**
     * Linear scan for the smallest straight-line distance; the list must be non-empty.
     */
    private static EventNearestBus findClosestBus(ArrayList<EventNearestBus> list, LatLng position) {
        EventNearestBus result = list.get(0);
        float min = AMapUtils.calculateLineDistance(result.latLng, position);
        // 计算数组中的最小距离
        for (int i = 1; i < list.size(); i++) {
            EventNearestBus tmp = list.get(i);
            float distance = AMapUtils.calculateLineDistance(tmp.latLng, position);
            // Strict less-than keeps the earliest element on ties.
            if (distance < min) {
                min = distance;
                result = tmp;
            }
        }
        return result;
    }

    /**
     * Returns the array point nearest to position, with its index and distance in metres. The
     * array must be non-empty; on ties the lowest index wins.
     */
    public static MinPoint findClosestPoint(LatLng[] latLngList, LatLng position) {
        int index = 0;
        LatLng minPoint = latLngList[index];
        float min = AMapUtils.calculateLineDistance(minPoint, position);
        // 计算数组中的最小距离
        for (int i = 1; i < latLngList.length; i++) {
            LatLng tmp = latLngList[i];
            float distance = AMapUtils.calculateLineDistance(tmp, position);
            if (distance < min) {
                min = distance;
                index = i;
                minPoint = tmp;
            }
        }
        return new MinPoint(minPoint, index, min);
    }

    /**
     * Returns the index of the first station whose name equals stationName, or -1 when nothing
     * matches or the line or its station list is null.
     */
    public static int indexOfStation(BusLineItem lineItem, String stationName) {
        if (lineItem != null) {
            List<BusStationItem> busStationList = lineItem.getBusStations();
            if (busStationList != null) {
                for (int i = 0; i < busStationList.size(); i++) {
                    String name = busStationList.get(i).getBusStationName();
                    if (TextUtils.equals(stationName, name)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Scans the stations for the one nearest position and returns its index and name; ties keep
     * the earlier station.
     */
    public static NearestGdInfo findNearestStation(List<BusStationItem> busStationList, LatLng position) {
        NearestGdInfo gdInfo;
        if (busStationList != null && busStationList.size() >= 1) {
            int nearestIndex = 0;
            BusStationItem busStationItem = busStationList.get(nearestIndex);
            LatLng point = MapHelper.toLatLng(busStationItem.getLatLonPoint());
            // 计算数组中的最小距离
            float minDistance = AMapUtils.calculateLineDistance(point, position);
            for (int i = 1; i < busStationList.size(); i++) {
                BusStationItem tmpItem = busStationList.get(i);
                LatLng tmpPoint = MapHelper.toLatLng(tmpItem.getLatLonPoint());
                float tmpDistance = AMapUtils.calculateLineDistance(tmpPoint, position);
                if (tmpDistance < minDistance) {
                    minDistance = tmpDistance;
                    nearestIndex = i;
                    busStationItem = tmpItem;
                }
            }
            gdInfo = new NearestGdInfo(nearestIndex, busStationItem.getBusStationName());
        } else {
            // Null or empty input gives index -1 and an empty name, so callers can test the index.
            gdInfo = new NearestGdInfo(-1, "");
        }
        return gdInfo;
    }

    /**
     * Returns up to three buses nearest to position, closest first, by repeatedly taking the
     * nearest one and removing it from nearbyBuses. The caller's list loses the returned buses.
     */
    public static ArrayList<BuslistBean> pickNearestBuses(ArrayList<BuslistBean> nearbyBuses, LatLng position) {
        ArrayList<BuslistBean> result = new ArrayList<>();
        if (nearbyBuses != null) {
            int size = nearbyBuses.size();
            if (size >= 3) {
                size = 3;
            }
            for (int i = 0; i < size; i++) {
                BusIndexPair pair = findNearestBusIndex(nearbyBuses, position);
                result.add(pair.bus);
                // pair.index is an int, so this removes by position; that keeps the next
                // findNearestBusIndex scan from picking the same bus again.
                nearbyBuses.remove(pair.index);
            }

        }
        return result;
    }

    /**
     * Linear scan of the list for the bus nearest position, returning it with its index. The list
     * must be non-empty; ties keep the lower index.
     */
    private static BusIndexPair findNearestBusIndex(ArrayList<BuslistBean> list, LatLng position) {
        int index = 0;
        BuslistBean nearestBus = list.get(index);
        double lat = SystemUtils.parseDoubleSafe(nearestBus.latitude);
        double lng = SystemUtils.parseDoubleSafe(nearestBus.longitude);
        LatLng tmpLatLng = new LatLng(lat, lng);
        // 计算数组中的最小距离
        float minDistance = AMapUtils.calculateLineDistance(tmpLatLng, position);
        // The loop also visits index 0, which cannot replace itself under the strict comparison
        // below.
        for (int i = 0; i < list.size(); i++) {
            BuslistBean tmpBus = list.get(i);
            double tmpLat = SystemUtils.parseDoubleSafe(tmpBus.latitude);
            double tmpLng = SystemUtils.parseDoubleSafe(tmpBus.longitude);
            LatLng tmpPoint = new LatLng(tmpLat, tmpLng);
            float tmpDistance = AMapUtils.calculateLineDistance(tmpPoint, position);
            if (tmpDistance < minDistance) {
                minDistance = tmpDistance;
                index = i;
                nearestBus = tmpBus;
            }
        }
        return new BusIndexPair(nearestBus, index);
    }

    /**
     * Holds a bus and its position in the list it was found in, so pickNearestBuses can remove it
     * by index.
     */
    public static class BusIndexPair {
        BuslistBean bus;
        int index;

        public BusIndexPair(BuslistBean nearestBus, int index) {
            this.bus = nearestBus;
            this.index = index;
        }
    }

    // 注意，北方向是 0，南方向是1，对地图来说，这有关系，甚至可以用0-1作为比例，如果南北都不合适，再往东西找
    private static int directionOf(LatLng center, LatLng target, double ratio) {
        // Classifies where target lies relative to center. Exact axis alignment decides directly;
        // otherwise the absolute slope (degrees of latitude per degree of longitude) is compared
        // with ratio, and a slope at or above it counts as north or south.
        int type = DIRECTION_NONE;
        // Identical points have no direction and return DIRECTION_NONE.
        if (center.longitude == target.longitude && center.latitude == target.latitude) {
            return type;
        }
        // Same longitude means the slope would divide by zero, so north or south is decided from
        // latitude alone.
        if (center.longitude == target.longitude) {
            return target.latitude > center.latitude ? DIRECTION_NORTH : DIRECTION_SOUTH;//北方为0
        } else if (center.latitude == target.latitude) {
            return target.longitude > center.longitude ? DIRECTION_EAST : DIRECTION_WEST;//东方为3
        } else if (target.longitude > center.longitude) {
            if (target.latitude > center.latitude) {
                // Example with ratio 1.5 (a 1080-wide, 1620-high view): target 0.003 north and
                // 0.001 east gives slope 3 ≥ 1.5, so NORTH; 0.001 north and 0.002 east gives 0.5,
                // so EAST.
                return (target.latitude - center.latitude) / (target.longitude - center.longitude) >= ratio ? DIRECTION_NORTH : DIRECTION_EAST;
            } else {
                return Math.abs((target.latitude - center.latitude) / (target.longitude - center.longitude)) >= ratio ? DIRECTION_SOUTH : DIRECTION_EAST;
            }
        } else if (target.longitude < center.longitude) {
            if (target.latitude > center.latitude) {
                return Math.abs((target.latitude - center.latitude) / (target.longitude - center.longitude)) >= ratio ? DIRECTION_NORTH : DIRECTION_WEST;
            } else {
                return Math.abs((target.latitude - center.latitude) / (target.longitude - center.longitude)) >= ratio ? DIRECTION_SOUTH : DIRECTION_WEST;
            }
        }
        return type;
    }

    /**
     * 把图片缩放到指定的宽高（像素），null 返回 null
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Lays the view out at exactly width×height pixels, draws it through the drawing cache and
     * returns a copy. The result is null if the view is null or no cache could be made.
     */
    public static Bitmap captureViewBitmap(View view, int width, int height) {
        Bitmap bitmap = null;
        if (view != null) {
            // EXACTLY specs force the given size whatever the view's own layout parameters say.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            view.setDrawingCacheEnabled(true);
            Bitmap drawingCache = view.getDrawingCache();
            if (drawingCache == null) {
                Logger.error(new RuntimeException() + "failed getViewBitmap(" + view + ")" + "view.ProcessImageToBlur");
            } else {
                // The copy is made before the cache is recycled and destroyed, so the returned
                // bitmap stays usable afterwards.
                bitmap = Bitmap.createBitmap(drawingCache);//创建图像
                drawingCache.recycle();//回收资源
                view.destroyDrawingCache();//摧毁显示的信息
            }
        }
        return bitmap;
    }
}
