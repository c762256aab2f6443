/*
 * Lazily created singleton around an AMapLocationClient that asks for continuous fixes every
 * locationInterval milliseconds. On creation it loads a saved position and city from SpUtils, so
 * readers have values before the first fix arrives. Each successful fix goes through
 * LocationCallback: it stores the AMap position in lastLatLng and a WGS-84 copy in coordinates and
 * updates city. It then posts a CityChangeEvent when the city name changes, a LocationChangeEvent
 * on every success, and a LocationMovedEvent after a long enough move. Client creation, start and
 * stop are serialized on lock.
 */
package com.belmelix.common.location;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belmelix.common.event.LocationMovedEvent;
import com.belmelix.common.location.CoordinateConverter.Coordinate;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.SpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LocationService {
    /**
     * Declared volatile so threads that skip the synchronized block in getInstance still see the
     * assigned instance.
     */
    private static volatile LocationService instance = null;
    /**
     * Position as returned by AMap on the last fix, or the saved position loaded by init. It is
     * static, so it can be read without getInstance.
     */
    public static LatLng lastLatLng;
    public static String city = "";//当前定位所在城市名称

    public static boolean located = false;//定位成功后设为true
    public static boolean locationError = false;

    /**
     * 1000 ms, passed to createOption when the constructor builds the client.
     */
    public static int locationInterval = (int)TimeUnit.SECONDS.toMillis(1);

    public static String lastCityName = "";


    AMapLocationClient locationClient;//定位发起端
    LocationCallback listener;//定位回调
    /**
     * Set once a client is built. createClient uses it to tear down any previous client first, and
     * destroyClient clears it.
     */
    boolean clientCreated;

    /**
     * One-shot listeners. They are notified on the next fix that carries a non-empty city, after
     * which the list is cleared, so a caller must add itself again for every later fix it wants.
     */
    ArrayList<LocationChangedListener> listeners = new ArrayList<>();

    public double[] getCoordinates() {
        return coordinates;
    }

    /**
     * [0] is latitude and [1] is longitude. -1 in either slot means nothing has been loaded yet,
     * which init relies on. Before the first fix the array holds the saved values unconverted;
     * afterwards it holds WGS-84 values.
     */
    public double[] coordinates = {-1, -1};
    Context context;

    private Object lock = new Object();


    public String getLatitudeText() {
        return coordinates[0] + "";
    }

    public String getLongitudeText() {
        return coordinates[1] + "";
    }

    private LocationService(Context context) {
        this.context = context;
        createClient(locationInterval);
    }

    /**
     * Double-checked creation. Construction and init both run inside the class lock, so they
     * happen at most once.
     */
    public static LocationService getInstance() {
        if (instance == null) {
            synchronized (LocationService.class) {
                if (instance == null) {
                    instance = new LocationService(AppContext.context);
                    instance.init();
                }
            }
        }
        return instance;
    }

    private LatLng lastReportLatLng;

    private void init() {
        if (coordinates[0] == -1 || coordinates[1] == -1) {
            coordinates[0] = toDouble(getSavedLatitude());
            coordinates[1] = toDouble(getSavedLongitude());
            lastLatLng = new LatLng(coordinates[0], coordinates[1]);
            city = SpUtils.getString("city", "北京市");
            Logger.error(city, "dev");
        }

    }

    /**
     * Falls back to -1, the same sentinel coordinates uses for "not loaded".
     */
    public Double toDouble(String text) {
        Double ret = -1D;
        try {
            ret = Double.parseDouble(text);
        } catch (NumberFormatException e) {

        }
        return ret;
    }

    public String getSavedLatitude() {
        return SpUtils.getString("lat", "39.908692");
    }

    public String getSavedLongitude() {
        return SpUtils.getString("lng", "116.397477");
    }

    public void removeListener(LocationChangedListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Duplicate registrations are ignored, since contains goes by equals.
     */
    public void addListener(LocationChangedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * Builds a client only when none exists and a context is available. Each build creates a fresh
     * LocationCallback and binds it, so a destroyed client's callback is never reused.
     */
    private void createClient(int interval) {
        synchronized (lock) {
            if (locationClient == null && context != null) {
                if (clientCreated) {
                    destroyClient();
                }
                //recreate client

                //初始化定位
                listener = new LocationCallback();
                locationClient = new AMapLocationClient(context);
                locationClient.setLocationOption(createOption(interval));
                bindListener(listener);
                clientCreated = true;
            }
        }
    }

    /**
     * No isStarted check here; repeated calls go straight to the AMap client.
     */
    public void startLocation() {
        synchronized (lock) {
            if (locationClient != null) {
                locationClient.startLocation();
            }
        }
    }

    public void stopLocation() {
        synchronized (lock) {
            if (locationClient != null && locationClient.isStarted())
                locationClient.stopLocation();
        }
    }

    /**
     * Only calls startLocation; the client and its options stay as built.
     */
    public void restartLocation() {
        startLocation();
    }


    /**
     * 必须再创建
     */
    public void destroyClient() {
        // Stops first, then unregisters the callback and destroys the client. Nulling the
        // references afterwards is what lets createClient build a new client, and start/stop do
        // nothing until it does.
        if (locationClient != null) {
            stopLocation();
            unbindListener(listener);
            locationClient.onDestroy();
            locationClient = null;
            listener = null;
            clientCreated = false;
        }
    }

    private AMapLocationClientOption createOption(int interval) {
        //初始化定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        locationOption.setNeedAddress(true);
        //设置是否只定位一次
        locationOption.setOnceLocation(false);

        //设置主动扫描WiFi
        locationOption.setWifiActiveScan(true);

        // Mock locations are accepted as fixes.
        locationOption.setMockEnable(true);

        locationOption.setInterval(interval);

        // Cached fixes may be delivered.
        locationOption.setLocationCacheEnable(true);

        return locationOption;
    }

    private void bindListener(LocationCallback listener) {
        if (listener != null && locationClient != null) {
            locationClient.setLocationListener(listener);
        }
    }

    private void unbindListener(LocationCallback listener) {
        if (listener != null && locationClient != null) {
            locationClient.unRegisterLocationListener(listener);
        }
    }

    public interface LocationChangedListener {
        void onLocated();
    }


    public class LocationCallback implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Null deliveries are ignored. Of the nonzero error codes, only 12 and 13 are
            // recorded.
            if (aMapLocation != null) {
                int errorCode = aMapLocation.getErrorCode();
                if (errorCode == 0) {
                    locationError = false;
                    double latitude = aMapLocation.getLatitude();// 纬度
                    double longitude = aMapLocation.getLongitude();// 经度
                    lastLatLng = new LatLng(latitude, longitude);
                    // The AMap position is treated as GCJ-02 and converted, while lastLatLng keeps
                    // the unconverted value.
                    Coordinate coordinate = CoordinateConverter.gcj02ToWgs84(
                            new Coordinate(latitude, longitude)
                    );
                    coordinates[0] = coordinate.getLat();
                    coordinates[1] = coordinate.getLng();
                    city = aMapLocation.getCity();
                    // On the first fix lastCityName is empty, so no CityChangeEvent is posted.
                    // Example: lastCityName "A" and city "B" posts CityChangeEvent("A", "B"); a
                    // fix with an empty city posts nothing.
                    if(!TextUtils.isEmpty(lastCityName) && !TextUtils.isEmpty(city) && !TextUtils.equals(city, lastCityName)){
                        BusUtil.post(new CityChangeEvent(lastCityName,city));
                    }
                    // An empty city does not overwrite the remembered name, so a later fix that
                    // has an address still compares against the last known city.
                    if(!TextUtils.isEmpty(city)){
                        lastCityName = city;
                    }
                    BusUtil.post(new LocationChangeEvent(lastLatLng, true));
                    located = true;
                    // Listener notification and move reporting both wait for a fix that carries a
                    // city.
                    if(!TextUtils.isEmpty(city)){
                        if (listeners != null) {
                            for (LocationChangedListener listener : listeners) {
                                listener.onLocated();
                            }
                            listeners.clear();
                        }
                        // The first qualifying fix only sets the reference point. Later fixes post
                        // LocationMovedEvent once calculateLineDistance from that point reaches
                        // 50, and then move the reference, so small steps add up until one crosses
                        // 50.
                        if(lastReportLatLng != null){
                            if(AMapUtils.calculateLineDistance(lastReportLatLng, lastLatLng) >= 50){
                                BusUtil.post(new LocationMovedEvent());
                                lastReportLatLng = lastLatLng;
                            }
                        } else {
                            lastReportLatLng = lastLatLng;
                        }
                    }
                } else if(errorCode == 13
                        || errorCode == 12){
                    // Other nonzero codes leave locationError as it was.
                    locationError = true;
                }
            }

        }

    }


    /**
     * Every post in this class sets changeFlag to true.
     */
    public static class LocationChangeEvent implements Serializable{
        public LatLng latLng;
        public boolean changeFlag;
        public LocationChangeEvent(LatLng latLng, boolean changeFlag){
            this.latLng = latLng;
            this.changeFlag = changeFlag;
        }

    }

    public static class CityChangeEvent implements Serializable{
        public String lastCity;
        public String nowCity;
        public CityChangeEvent(String lastCity, String nowCity){
            this.lastCity = lastCity;
            this.nowCity = nowCity;
        }
    }





}
