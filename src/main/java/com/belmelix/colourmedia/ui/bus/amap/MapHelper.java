/*
 * Wraps AMap setup and marker creation for the bus map screens: a one-time SDK initialisation, a
 * map fragment with fixed gesture and control options, and helpers that add station, location,
 * rotated and info-window markers. Icons, z-index values and snippet tags for these markers come
 * from BusMapUtils. The snippet of each marker carries a tag value, such as a station marker ID,
 * "myLocation" or the info marker tag. Info markers are placed by shifting the point through the
 * map projection, and views become bitmaps through their drawing cache. Converters bridge the
 * search services' LatLonPoint and the map's LatLng.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.RemoteException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.Projection;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.ui.bus.BusMapUtils;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.Logger;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.List;

public class MapHelper {
    /**
     * Station kinds for addStationMarker; interface fields are implicitly static final.
     */
    public static interface StationType{
        public static int FIRST_STATION = 0;
        public static int NORMAL_STATION = 1;
        public static int END_STATION = 2;
    }

    /**
     * Process-wide flag guarding initMap.
     */
    private static boolean mapInitialized = false;

    public static void initMap(Context context){
        try {
            // The flag is set before initialize runs, so later calls skip initialisation even if
            // this call threw.
            if(!mapInitialized){
                mapInitialized = true;
                MapsInitializer.initialize(context);
            }
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    public static SupportMapFragment createMapFragment() {
        AMapOptions aMapOptions = new AMapOptions();
        // Navigation-style base map; every fragment this method returns gets the same fixed
        // gesture and control settings.
        aMapOptions.mapType(AMap.MAP_TYPE_NAVI)
                .zoomGesturesEnabled(true)               //允许通过手势缩放地图
                .scrollGesturesEnabled(true)            //允许通过手势移动地图
                .compassEnabled(false)                  //不显示罗盘
                .zoomControlsEnabled(false)             //不显示缩放按钮
                .rotateGesturesEnabled(false)           //禁用旋转手势
                .scaleControlsEnabled(false)            //不显示比例尺
                .tiltGesturesEnabled(false)             //禁止倾斜手势
                .zOrderOnTop(false);                    //设置不叠置在顶部
        return SupportMapFragment.newInstance(aMapOptions);
    }

    /**
     * Normal stations keep the passed icon. First and end stations replace it with the start or
     * end icon and use their own z-index, so the icon argument is ignored for them. The snippet
     * holds the marker ID and the title holds the station name.
     */
    public static Marker addStationMarker(AMap aMap, LatLng latLng, String stationName, int stationType, BitmapDescriptor icon){
        MarkerOptions markerOptions = new MarkerOptions();
        int zIndex = BusMapUtils.Z_INDEX_STATION;
        String createdMarkerID = BusMapUtils.NORMAL_STATION_MARKER_ID;
        if(stationType == MapHelper.StationType.FIRST_STATION ){
            icon = BusMapUtils.createStartMarkerIcon();
            zIndex = BusMapUtils.Z_INDEX_FIRST_STATION;
            createdMarkerID = BusMapUtils.FIRST_STATION_MARKER_ID;
        }else if(stationType == MapHelper.StationType.END_STATION){
            icon = BusMapUtils.createEndMarkerIcon();
            zIndex = BusMapUtils.Z_INDEX_END_STATION;
            createdMarkerID = BusMapUtils.END_STATION_MARKER_ID;
        }
        markerOptions.icon(icon);
        markerOptions.position(latLng);
        markerOptions.snippet(createdMarkerID);
        markerOptions.anchor(0.5f, 0.5f);
        Marker result = aMap.addMarker(markerOptions);
        result.setTitle(stationName);
        result.setZIndex(zIndex);
        return result;
    }

    /**
     * Anchor (1.0, 0.5) places the view's right edge, vertically centered, on latLng, so the view
     * sits to the left of the point.
     */
    public static Marker addViewMarker(AMap aMap,LatLng latLng,View view) {
        return aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(MapHelper.viewToBitmap(view)))
                .anchor(1.0f, 0.5f));
    }

    /**
     * A null view falls back to the packaged my_self image; otherwise the view is rendered at
     * exactly 50 by 50 pixels.
     */
    public static Marker addMyLocationMarker(AMap aMap,LatLng latLng, View view, float zIndex){
        final BitmapDescriptor bitmapDescriptor;
        if(view==null){
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.my_self);
        }else{
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MapHelper.viewToSizedBitmap(view, 50,50));
        }
        MarkerOptions myLocationMarkerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
        myLocationMarkerOptions.anchor(0.5f, 0.5f);
        myLocationMarkerOptions.zIndex(zIndex);
        Marker myLocationMarker =  aMap.addMarker(myLocationMarkerOptions);
        // The snippet "myLocation" tags the marker; addRotatedMarker sets the same tag.
        myLocationMarker.setSnippet("myLocation");

        return myLocationMarker;
    }

    /**
     * @param rotateDegree   旋转角度数
     */
    public static Marker addRotatedMarker(AMap aMap,LatLng latLng, int drawableId, float rotateDegree, float zIndex) {
        MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(drawableId));
        markerOption.anchor(0.5f, 0.5f);
        markerOption.rotateAngle(rotateDegree);
        markerOption.zIndex(zIndex);
        Marker result =  aMap.addMarker(markerOption);
        result.setSnippet("myLocation");
        return result;
    }


    public static Marker addInfoMarker(AMap aMap, LatLng latLng, String snippet, boolean isBusStation) {
        return addInfoWindowMarker(aMap,latLng,snippet,isBusStation,false);
    }

    public static Marker addNearInfoMarker(AMap aMap,LatLng latLng,String snippet,boolean isBusStation){
        return addInfoWindowMarker(aMap,latLng,snippet,isBusStation,true);
    }

    /**
     * Inflates the near-station or station layout, chosen by isBusStation, and shifts the marker
     * left on screen by 24 or 16 dp, chosen by isNear. Because addViewMarker anchors the right
     * edge, the window ends that many pixels left of the station: a station at screen x 500 with a
     * 32-pixel margin gets a view ending at x 468.
     */
    private static Marker addInfoWindowMarker(AMap aMap,LatLng latLng,String snippet,boolean isBusStation,boolean isNear){
        int infoMarkerMargin = isNear?24:16;
        int layout = isBusStation?R.layout.info_window_near_station:R.layout.info_window_station;
        LinearLayout infoView = (LinearLayout) View.inflate(AppContext.context, layout, null);
        TextView infoText = (TextView) infoView.findViewById(com.belmelix.common.R.id.info);
        infoText.setText(snippet);
        int margin = SystemUtils.toPixels(AppContext.context,infoMarkerMargin);
        // The projection reflects the current camera, so the offset is only exact for the zoom and
        // center at the time of the call.
        Projection projection = aMap.getProjection();
        Point screenPosition = projection.toScreenLocation(latLng);
        screenPosition.offset(-margin,0);
        LatLng infoMarkerPosition = projection.fromScreenLocation(screenPosition);
        Marker infoMarker = addViewMarker(aMap, infoMarkerPosition, infoView);
        infoMarker.setSnippet(BusMapUtils.INFO_MARKER_TAG);
        infoMarker.setTitle(snippet);
        infoMarker.setZIndex(BusMapUtils.Z_INDEX_INFO_MARKER);
        return infoMarker;
    }

    /**
     * 将view转换为bitmap
     */
    public static Bitmap viewToBitmap(View addViewContent) {
        Bitmap viewBitmap = null;
        if(addViewContent!=null){
            addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());
            addViewContent.setDrawingCacheEnabled(true);
            viewBitmap = addViewContent.getDrawingCache();
            if(viewBitmap==null){
                Logger.error(new RuntimeException().toString()+"failed getViewBitmap("+addViewContent+")"+"view.ProcessImageToBlur");
            }
        }
        return viewBitmap;
    }

    /**
     * Same as viewToBitmap but forces the view to exactly width by height pixels.
     */
    public static Bitmap viewToSizedBitmap(View addViewContent, int width,int height) {
        Bitmap viewBitmap = null;
        if(addViewContent!=null){
            addViewContent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            addViewContent.layout(0, 0, width, height);
            addViewContent.setDrawingCacheEnabled(true);
            viewBitmap = addViewContent.getDrawingCache();
            if(viewBitmap==null){
                Logger.error(new RuntimeException().toString()+"failed getViewBitmap("+addViewContent+")"+"view.ProcessImageToBlur");
            }

        }
        return viewBitmap;
    }


    /**
     * Converts a raw GPS coordinate into AMap's map coordinates through the SDK converter.
     */
    public static LatLng convertGpsToAmap(Context context,LatLng sourceLatLng) {
        CoordinateConverter converter  = new CoordinateConverter(context);
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标点 LatLng类型
        converter.coord(sourceLatLng);
        // 执行转换操作
        return converter.convert();
    }

    /**
     * Copies latitude and longitude into a new object of the other point type.
     */
    public static LatLonPoint toLatLonPoint(LatLng latLng){
        return new LatLonPoint(latLng.latitude,latLng.longitude);
    }
    public static LatLng toLatLng(LatLonPoint llp){
        return new LatLng(llp.getLatitude(),llp.getLongitude());
    }
    /**
     * Builds a new list in the same order as the input; an empty input gives an empty list.
     */
    public static ArrayList<LatLng> toLatLngList(List<LatLonPoint> llps){
        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        for (LatLonPoint llp:llps) {
            latLngs.add(toLatLng(llp));
        }
        return latLngs;
    }
}
