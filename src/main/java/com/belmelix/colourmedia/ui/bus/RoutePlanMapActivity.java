/*
 * Shows one public-transit route from a route search on an AMap map above a draggable panel, with
 * one ViewPager page per candidate path. The chosen path, the full result and the start page
 * arrive through the launching Intent. Selecting a page clears the map and builds a
 * BusRouteOverlay for that path, and refreshMarkers redraws the route with the avatar and location
 * markers 500 ms later. The panel's drag callbacks resize the map and pager, and the first focus
 * change sizes the panel from the tallest page's detail block. Each page lists its path's steps
 * through StepAdapter, which turns every BusStep into start, walk, bus, railway, taxi and end
 * rows.
 */
package com.belmelix.colourmedia.ui.bus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.bumptech.glide.Glide;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.view.DragCenterLayout;
import com.belmelix.colourmedia.common.view.RouteImageView;
import com.belmelix.colourmedia.common.view.ShapeBitmapTransform;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.ui.bus.amap.BusPathRenderer;
import com.belmelix.colourmedia.ui.bus.amap.BusRouteOverlay;
import com.belmelix.colourmedia.ui.bus.amap.LocationMarkerHelper;
import com.belmelix.colourmedia.ui.bus.amap.MapHelper;
import com.belmelix.colourmedia.ui.bus.amap.SchemeBusStep;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.SpUtils;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 公交线路图界面
 */
public class RoutePlanMapActivity extends BaseActivity implements AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
    /**
     * Row view types returned by StepAdapter.getItemViewType; getViewTypeCount reports 5, so each
     * value must stay within 0..4 for ListView recycling to work.
     */
    public static final int VIEW_TYPE_WALK = 0;
    public static final int VIEW_TYPE_BUS = 1;
    public static final int VIEW_TYPE_RAILWAY = 2;
    public static final int VIEW_TYPE_TAXI = 3;
    public static final int VIEW_TYPE_START_END = 4;

    @BindView(R.id.mv_route_map)
    TextureMapView mv_route_map;
    @BindView(R.id.vp_route_detail)
    ViewPager vp_route_detail;
    @BindView(R.id.dcl_dcl)
    DragCenterLayout dcl_dcl;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    /**
     * Holds the step list of the most recently instantiated page; ViewPager also builds pages next
     * to the visible one, so this need not be the list on screen.
     */
    public ListView routeListView;
    /**
     * Path drawn on the map: first read from the Intent, then replaced by the path of each newly
     * selected page.
     */
    private BusPath selectedPath;
    private BusRouteResult routeResult;
    private BusRouteOverlay routeOverlay;
    private AMap aMap;
    /**
     * Page shown first; 0 when the Intent carries no position.
     */
    private int initialPosition;
    private Marker selfMarker;
    /**
     * Rotated location dot, re-created on every redraw and handed to locationTracker each time.
     */
    private Marker locationMarker;
    private float locationBearing;
    /**
     * Latest position from LocationChangeEvent; null until the first event arrives, and drawn only
     * at the next refreshMarkers.
     */
    private LatLng currentLatLng;
    private LocationMarkerHelper locationTracker;
    /**
     * Avatar view that Glide loads the head icon into; MapHelper builds the self marker from it on
     * each redraw.
     */
    private ImageView selfMarkerView;
    /**
     * Tallest measured detail block among the pages built so far, found at the first focus change;
     * starts at 0.
     */
    private int maxPanelHeight;

    private static final int CIRCLE_STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int CIRCLE_FILL_COLOR = Color.argb(10, 0, 0, 180);
    private String startName = "出发地";
    private String endName = "目的地";
    /**
     * The first onSliding call of a drag sets this false, so the match-parent sizes are applied
     * once per drag; onSlideStateChanged sets it back to true.
     */
    boolean panelReady = true;//滑动时是否需要重设地图和ViewPager的尺寸
    /**
     * Reset to true in onStop, so the next focus change redoes the panel sizing; onPageSelected
     * checks it to skip panel moves before that sizing has run.
     */
    boolean isFirstLayout = true;//是否首次布局

    /**
     * Detail block (ll_pre) of each built page, keyed by the page position as a string, e.g. page
     * 2 under "2"; a page that is built again replaces its entry.
     */
    HashMap<String, LinearLayout> pageLayouts = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_plan_map);
        ButterKnife.bind(this);
        // Must run before initRouteView, which reads routeResult, selectedPath and
        // initialPosition.
        readIntent();
        //必须要写
        mv_route_map.onCreate(savedInstanceState);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Obtains aMap, so every later step that touches the map depends on it.
        initRouteView();
        // Also inflates selfMarkerView, which refreshMarkers needs for the avatar marker.
        loadUserInfo(true);
        // While a drag runs, the map and pager are stretched to match-parent. When the panel
        // settles at its critical state, the map height becomes slideValue and the pager takes the
        // remaining height.
        dcl_dcl.setOnSlidingChangeListener(new DragCenterLayout.SlidingChangeListener() {
            @Override
            public void onSliding(float offsetY, int distance) {
                // The map is stretched only on a callback reporting distance 0; the pager is
                // stretched on the first callback of a drag whatever the distance.
                if (panelReady && distance == 0) {//滑动面板时，地图铺满
                    ViewGroup.LayoutParams mapLayoutParams = mv_route_map.getLayoutParams();
                    mapLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    mapLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    mv_route_map.setLayoutParams(mapLayoutParams);
                }
                if (panelReady) {
                    ViewGroup.LayoutParams viewPagerLayoutParams = vp_route_detail.getLayoutParams();
                    viewPagerLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    viewPagerLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    vp_route_detail.setLayoutParams(viewPagerLayoutParams);
                }
                // Later onSliding calls in the same drag skip the resizing until
                // onSlideStateChanged runs.
                panelReady = false;
            }

            @Override
            public void onSlideStateChanged(int state, int slideValue) {
                if (state == DragCenterLayout.CALLBACK_CRITICAL) {//按滑动值设置地图和ViewPager的高度
                    ViewGroup.LayoutParams mapLayoutParams = mv_route_map.getLayoutParams();
                    mapLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    mapLayoutParams.height = slideValue;
                    mv_route_map.setLayoutParams(mapLayoutParams);

                    ViewGroup.LayoutParams vpLayoutParams = vp_route_detail.getLayoutParams();
                    vpLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    // Uses the pager's last measured height, e.g. 1600 px measured and slideValue
                    // 900 gives the pager 700 px.
                    vpLayoutParams.height = vp_route_detail.getMeasuredHeight() - slideValue;
                    vp_route_detail.setLayoutParams(vpLayoutParams);

                }
                // Re-armed on every state change, critical or not, so the next drag resizes again.
                panelReady = true;
                // Runs after the new layout params have been set, so the redraw and zoomToSpan
                // work on the map at its new height.
                AppContext.mainHandler.postDelayed(new Runnable() {//延时重新添加marker
                    @Override
                    public void run() {
                        refreshMarkers();
                    }
                }, 500);
            }
        });

    }

    /**
     * Sets up the map and wires the pager without drawing anything: rotation gestures and zoom
     * buttons off, location layer on, an overlay for the Intent's path, and the pager opened at
     * initialPosition.
     */
    private void initRouteView() {
        if (aMap == null) {
            aMap = mv_route_map.getMap();
        }
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        locationTracker = new LocationMarkerHelper(this);
        if (locationTracker != null) {
            locationTracker.registerSensor();
        }
        setMapListeners();
        // Removes everything from the map before the first overlay is built; drawing waits for
        // onMapLoaded or a delayed refreshMarkers.
        aMap.clear();
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
        routeOverlay = new BusRouteOverlay(this, aMap, selectedPath, routeResult.getStartPos(), routeResult.getTargetPos());
        routeOverlay.clearRoute();
        vp_route_detail.setAdapter(new PathPagerAdapter(routeResult.getPaths()));
        // The page listener is added only after this call, so the first page gets no
        // onPageSelected; the overlay built above from the Intent's selectedPath is used for it
        // instead.
        vp_route_detail.setCurrentItem(initialPosition);
        vp_route_detail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change rebuilds the overlay for the newly selected path; the start and
                // target points stay those of the route result.
                aMap.clear();
                selectedPath = routeResult.getPaths().get(position);
                routeOverlay = new BusRouteOverlay(RoutePlanMapActivity.this, aMap, selectedPath, routeResult.getStartPos(), routeResult.getTargetPos());
                AppContext.mainHandler.postDelayed(new Runnable() {//延时重新添加marker
                    @Override
                    public void run() {
                        refreshMarkers();
                    }
                }, 500);
                if (!isFirstLayout) {//首次布局之后切换页面时，按该页高度调整滑动面板
                    // The height comes from the detail block that instantiateItem stored for this
                    // page. The panel travel is the layout height minus it, e.g. 1800 - 600 = 1200
                    // px.
                    int slidePosition = pageLayouts.get(position + "").getMeasuredHeight();
                    // Only in the closed state is the panel moved at once to the new page's
                    // position; in other states only the travel distance changes.
                    if (dcl_dcl.getSlideState() == DragCenterLayout.STATE_CLOSED) {
                        dcl_dcl.slidingView.setTranslationY(dcl_dcl.getMeasuredHeight() - slidePosition);
                    }
                    dcl_dcl.setTotalDistance(dcl_dcl.getMeasuredHeight() - slidePosition);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Full redraw: clears every overlay and marker, draws the current overlay's route, zooms to
     * fit it, and adds the avatar marker and the rotated location dot at their own z-indexes.
     * Because aMap.clear removes the old dot, the new one is handed to locationTracker each time.
     * Nothing is redrawn while routeOverlay is null.
     */
    private void refreshMarkers() {
        aMap.clear();
        if (routeOverlay != null) {
            routeOverlay.clearRoute();
            routeOverlay.drawRoute();
            routeOverlay.zoomToSpan();
            selfMarker = MapHelper.addMyLocationMarker(aMap, currentLatLng, selfMarkerView, BusMapUtils.Z_INDEX_TOP);
            locationMarker = MapHelper.addRotatedMarker(aMap, currentLatLng, R.mipmap.my_location, locationBearing, BusMapUtils.Z_INDEX_LOCATION_DOT);
            // A non-clickable dot does not raise onMarkerClick.
            locationMarker.setClickable(false);
            locationTracker.setMarker(locationMarker);

        }
    }


    /**
     * Sends map load, map click, marker click and info-window events to this activity; of these,
     * only onMapLoaded does any work.
     */
    private void setMapListeners() {
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }


    /**
     * Reads the path, the full result and the start page. A start or end name that is empty keeps
     * the default label.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            selectedPath = intent.getParcelableExtra("bus_path");
            routeResult = intent.getParcelableExtra("bus_result");
            initialPosition = intent.getIntExtra("position", 0);
            startName = intent.getStringExtra("startName").isEmpty() ? "出发地" : intent.getStringExtra("startName");
            endName = intent.getStringExtra("endName").isEmpty() ? "目的地" : intent.getStringExtra("endName");

        }

    }

    /**
     * Sizes the panel only on the first focus change after onCreate or onStop. The panel travel is
     * set from the tallest detail block, the panel moves to its critical point, and the map takes
     * the panel's offset as its height.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstLayout) {
            for (LinearLayout linearLayout : pageLayouts.values()) {
                // Keeps the largest measured height; only pages that ViewPager has already built
                // are in the map.
                maxPanelHeight = maxPanelHeight < linearLayout.getMeasuredHeight() ? linearLayout.getMeasuredHeight() : maxPanelHeight;
            }
            Logger.error(maxPanelHeight + "", "maxHeight");
            // e.g. a layout 1800 px tall with a tallest block of 600 px gives 1200 px of travel.
            dcl_dcl.setTotalDistance(dcl_dcl.getMeasuredHeight() - maxPanelHeight);
            dcl_dcl.moveToCritical();
            ViewGroup.LayoutParams mvLayoutParams = mv_route_map.getLayoutParams();
            mvLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // After moveToCritical, the panel's offset from the top is also the map height, so the
            // map ends where the panel begins.
            mvLayoutParams.height = (int) dcl_dcl.slidingView.getTranslationY();
            mv_route_map.setLayoutParams(mvLayoutParams);
            ViewGroup.LayoutParams vpLayoutParams = vp_route_detail.getLayoutParams();
            vpLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // The pager shrinks by that offset only when more than 400 px would remain. For
            // example, 1600 measured with a 900 offset leaves 700, which is used; 1600 with a 1300
            // offset leaves 300, so the pager keeps 1600.
            vpLayoutParams.height = vp_route_detail.getMeasuredHeight() - (int) dcl_dcl.slidingView.getTranslationY() > 400 ? vp_route_detail.getMeasuredHeight() - (int) dcl_dcl.slidingView.getTranslationY() : vp_route_detail.getMeasuredHeight();
            vp_route_detail.setLayoutParams(vpLayoutParams);
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshMarkers();
                }
            }, 500);
        }
        // Cleared on every focus change, gaining or losing, so later ones skip the sizing until
        // onStop sets it again.
        isFirstLayout = false;

    }

    /**
     * Delivered on the main thread; only the position is stored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationService.LocationChangeEvent locationEvent) {
        currentLatLng = locationEvent.latLng;
    }

    /**
     * Shows the cached head icon straight away. When the flag stored under the user's phone number
     * is true and a refresh is asked for, it also fetches the user info; a non-null data block
     * then replaces the cached icon URL and reloads the icon.
     */
    private void loadUserInfo(boolean isNeedRefreshNet) {
        if (SharedPrefsHelper.getInstance().getBoolean(this, SharedPrefsHelper.getInstance().getPhoneNumber(this)) && isNeedRefreshNet) {//刷新头像
            ServiceHolder.deviceService.getMyInfo("user/info?").compose(ServiceHolder.transformer()).subscribe(new DialogSubscriber() {

                @Override
                public void onNext(Object o) {
                    handleUserInfo((MyInfoEntity) o);
                }

                public void handleUserInfo(MyInfoEntity myInfoEntity) {
                    if (myInfoEntity.getData() != null) {
                        String headIcon = myInfoEntity.getData().getBhead();
                        SpUtils.put("head_icon", headIcon);
                        loadHeadIcon(headIcon);
                    }
                }
            });
        }
        // Inflated with no parent and not added to the activity's layout here; it serves as the
        // content of the avatar marker.
        selfMarkerView = (ImageView) View.inflate(AppContext.context, R.layout.self_marker, null);
        loadHeadIcon(SpUtils.getString("head_icon", ""));
    }

    /**
     * Loads the icon as a 50x50 circle, showing the my_self image while loading and on error.
     * Glide is bound to the application context, so the request is not tied to this activity's
     * lifecycle.
     */
    private void loadHeadIcon(String headIcon) {
        Glide.with(AppContext.context).load(headIcon)
                .placeholder(R.mipmap.my_self)
                .error(R.mipmap.my_self)
                .transform(new ShapeBitmapTransform(this, ShapeBitmapTransform.SHAPE_CIRCLE))
                .override(50, 50)
                .into(selfMarkerView);
    }


    /**
     * The first point at which the map can be drawn on: switches to the navigation map type and
     * does a full redraw.
     */
    @Override
    public void onMapLoaded() {
        aMap.setMapType(AMap.MAP_TYPE_NAVI);
        aMap.setMapCustomEnable(false);
        refreshMarkers();
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 地图界面生命周期 使地图状态期切换时 地图正常展示
     */
    @Override
    protected void onResume() {
        // Registers the sensor on every resume, which pairs with unregisterSensor in onPause. If
        // the tracker is missing, it is re-created and given the existing location dot.
        super.onResume();
        mv_route_map.onResume();
        if (locationTracker != null) {
            locationTracker.registerSensor();
        } else {
            locationTracker = new LocationMarkerHelper(this);
            if (locationTracker != null) {
                locationTracker.registerSensor();
                if (locationTracker.getMarker() == null && locationMarker != null) {
                    locationTracker.setMarker(locationMarker);
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv_route_map.onPause();
        // onResume registers the tracker again.
        if (locationTracker != null) {
            locationTracker.unregisterSensor();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's own state into the same bundle that later reaches mv_route_map.onCreate.
        mv_route_map.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Makes the next focus change redo the panel and map sizing.
        isFirstLayout = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mv_route_map.onDestroy();
    }

    /**
     * Appends one passed-station name to an expanded bus row, in 12.5sp dark grey with a 12dp top
     * margin.
     */
    private void addStationView(LinearLayout linearLayout, BusStationItem busStation) {
        TextView textView = new TextView(this);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(12.5f);
        textView.setText(busStation.getBusStationName());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, UiUtils.dpToPx(12), 0, 0);
        textView.setLayoutParams(linearLayoutParams);
        linearLayout.addView(textView);
    }

    /**
     * 底部ViewPager 每个页面的适配器
     */
    class PathPagerAdapter extends PagerAdapter {

        /**
         * One page per path, in the order of the route result.
         */
        private List<BusPath> paths;

        public PathPagerAdapter(List<BusPath> paths) {
            this.paths = paths;
        }

        public PathPagerAdapter() {
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // 必须要有这个实现
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds one page with its title view, a dot indicator, summary text, duration and
            // step list. The detail block is stored in pageLayouts so the panel sizing can measure
            // it.
            View layout = View.inflate(RoutePlanMapActivity.this, R.layout.item_viewpager_route_detail, null);
            LinearLayout llTitle = (LinearLayout) layout.findViewById(R.id.bus_path_title);
            LinearLayout llPoint = (LinearLayout) layout.findViewById(R.id.ll_point);
            LinearLayout llLineDetail = (LinearLayout) layout.findViewById(R.id.ll_pre);
            pageLayouts.put(position + "", llLineDetail);
            // Every page draws a full row of dots with its own index filled, e.g. page 1 of 3
            // shows unselected, selected, unselected.
            for (int i = 0; i < paths.size(); i++) {//设置分页指示点
                ImageView imageView = new ImageView(RoutePlanMapActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(8), UiUtils.dpToPx(8));
                layoutParams.setMargins(UiUtils.dpToPx(8), 0, 0, 0);
                imageView.setLayoutParams(layoutParams);
                if (i == position) {//当前页的指示点
                    imageView.setImageResource(R.drawable.bg_round);
                } else {//其他页的指示点
                    imageView.setImageResource(R.drawable.bg_round_unselect);
                }
                llPoint.addView(imageView);
            }
            TextView tvBottomTitle = (TextView) layout.findViewById(R.id.bus_path_des);
            TextView tvMins = (TextView) layout.findViewById(R.id.tv_minutes);
            ListView lvRoutePlan = (ListView) layout.findViewById(R.id.lv_route_plan);
            lvRoutePlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            // Steps come from routeResult while the title and texts use paths; for the adapter set
            // in initRouteView both are routeResult.getPaths().
            StepAdapter adapter = new StepAdapter(RoutePlanMapActivity.this, routeResult.getPaths().get(position).getSteps());
            lvRoutePlan.setAdapter(adapter);
            routeListView = lvRoutePlan;
            llTitle.addView(BusPathRenderer.createBusPathTitle(RoutePlanMapActivity.this, paths.get(position)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tvBottomTitle.setText(BusPathRenderer.getBusPathDes(paths.get(position)));
            tvMins.setText(BusPathRenderer.getBusPathDuration(paths.get(position)));
            // The view is both added and returned, so the identity check in isViewFromObject
            // matches it and destroyItem can remove it.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * 底部ListView的内容适配器 5种类型
     */
    class StepAdapter extends BaseAdapter {
        /**
         * Display rows: a start marker, the parts of each BusStep, then an end marker.
         */
        private List<SchemeBusStep> steps = new ArrayList<>();
        private Context context;
        /**
         * One flag per row, indexed by list position. It is sized after all rows are added, so its
         * length equals getCount.
         */
        private boolean[] expanded;

        /**
         * One BusStep can yield up to four rows, in the order walk, bus, railway, taxi; each row
         * wraps the same BusStep with different flags. For example, a step with a 300 m walk and a
         * bus line gives a walk row and then a bus row. A walk row also sets the bus flag, but
         * getItemViewType tests walk first.
         */
        StepAdapter(Context context, List<BusStep> steps) {
            this.context = context;
            SchemeBusStep startStep = new SchemeBusStep(null);
            startStep.setIsStart(true);
            this.steps.add(startStep);
            for (BusStep busStep : steps) {
                // A walk with zero distance gets no row.
                if (busStep.getWalk() != null && busStep.getWalk().getDistance() > 0) {
                    SchemeBusStep schemeStep = new SchemeBusStep(busStep);
                    schemeStep.setIsBus(true);
                    schemeStep.setIsWalk(true);
                    this.steps.add(schemeStep);
                }
                if (busStep.getBusLine() != null) {
                    SchemeBusStep schemeStep = new SchemeBusStep(busStep);
                    schemeStep.setIsBus(true);
                    this.steps.add(schemeStep);
                }
                if (busStep.getRailway() != null) {
                    SchemeBusStep schemeStep = new SchemeBusStep(busStep);
                    schemeStep.setIsRailway(true);
                    this.steps.add(schemeStep);
                }
                if (busStep.getTaxi() != null) {
                    SchemeBusStep taxiStep = new SchemeBusStep(busStep);
                    taxiStep.setIsTaxi(true);
                    this.steps.add(taxiStep);
                }

            }
            SchemeBusStep endStep = new SchemeBusStep(null);
            endStep.setIsEnd(true);
            this.steps.add(endStep);
            expanded = new boolean[this.steps.size()];
        }

        @Override
        public int getCount() {
            return steps.size();
        }

        @Override
        public Object getItem(int position) {
            return steps.get(position);
        }


        public boolean isExpanded(int position) {
            return expanded[position];
        }

        public void setExpanded(int position, boolean isExpand) {
            expanded[position] = isExpand;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The first and last rows are always start/end, whatever they wrap. Other rows are tested
         * as walk, bus, railway and taxi in that order, and a row matching none falls back to
         * walk.
         */
        @Override
        public int getItemViewType(int position) {
            SchemeBusStep step = steps.get(position);
            if (position == 0 || position == steps.size() - 1) {
                return VIEW_TYPE_START_END;
            }
            if (step.isWalk() && step.getWalk() != null && step.getWalk().getDistance() > 0) {
                return VIEW_TYPE_WALK;
            } else if (step.isBus() && step.getBusLines().size() > 0) {
                return VIEW_TYPE_BUS;
            } else if (step.isRailway() && step.getRailway() != null) {
                return VIEW_TYPE_RAILWAY;
            } else if (step.isTaxi() && step.getTaxi() != null) {
                return VIEW_TYPE_TAXI;
            }
            return VIEW_TYPE_WALK;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the five VIEW_TYPE constants, so ListView keeps a separate recycle pool for
            // each layout.
            return 5;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final StepViewHolder viewHolder;
            int type = getItemViewType(position);
            // Walk and taxi share the walk layout, and bus and railway share the bus layout.
            // ListView passes back only a view of the same type, so a reused holder has the fields
            // that type needs.
            if (convertView == null) {
                viewHolder = new StepViewHolder();
                switch (type) {
                    case VIEW_TYPE_WALK:
                    case VIEW_TYPE_TAXI:
                        convertView = View.inflate(context, R.layout.item_listview_route_walk, null);
                        viewHolder.walkText = (TextView) convertView.findViewById(R.id.tv_walk);
                        break;
                    case VIEW_TYPE_BUS:
                    case VIEW_TYPE_RAILWAY:
                        convertView = View.inflate(context, R.layout.item_listview_route_busorrailway, null);
                        viewHolder.busLineText = (TextView) convertView.findViewById(R.id.tv_busline);
                        viewHolder.busIcon = (ImageView) convertView.findViewById(R.id.iv_bus_img);
                        viewHolder.expandArrow = (ImageView) convertView.findViewById(R.id.iv_icon_xiangxia);
                        viewHolder.startStationText = (TextView) convertView.findViewById(R.id.tv_start_station);
                        viewHolder.startStationDirection = (TextView) convertView.findViewById(R.id.tv_start_station_direction);
                        viewHolder.stationCountText = (TextView) convertView.findViewById(R.id.tv_station_count);
                        viewHolder.minutesText = (TextView) convertView.findViewById(R.id.tv_minutes);
                        viewHolder.endStationText = (TextView) convertView.findViewById(R.id.tv_end_station);
                        viewHolder.routeImage = (RouteImageView) convertView.findViewById(R.id.iv_route_drawable);
                        viewHolder.expandButton = (LinearLayout) convertView.findViewById(R.id.ll_open);
                        viewHolder.stationListLayout = (LinearLayout) convertView.findViewById(R.id.ll_add_station);
                        break;
                    case VIEW_TYPE_START_END:
                        convertView = View.inflate(context, R.layout.item_listview_route_startorend, null);
                        viewHolder.startPointIcon = (ImageView) convertView.findViewById(R.id.iv_start_point);
                        viewHolder.startEndText = (TextView) convertView.findViewById(R.id.tv_start_end);
                        break;
                    default:
                        break;
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StepViewHolder) convertView.getTag();
            }

            switch (type) {
                case VIEW_TYPE_WALK:
                    // Distance and duration are cut to int, e.g. 253.7 m shows as 步行253米, and
                    // BusPathRenderer formats the duration.
                    viewHolder.walkText.setText("步行" + (int) steps.get(position).getWalk().getDistance() + "米 (" + BusPathRenderer.formatDuration((int) steps.get(position).getWalk().getDuration()) + ")");
                    break;
                case VIEW_TYPE_BUS:
                    final SchemeBusStep schemeStep = steps.get(position);
                    // Only the first bus line of the step is shown. The end station comes from
                    // getBusLines().get(0), the start station from getBusLine().
                    String endStationName = schemeStep.getBusLines().get(0).getArrivalBusStation().getBusStationName();
                    viewHolder.endStationText.setText(endStationName);
                    viewHolder.startStationText.setText(schemeStep.getBusLine().getDepartureBusStation().getBusStationName());
                    viewHolder.minutesText.setText(BusPathRenderer.formatDuration((int) schemeStep.getBusLines().get(0).getDuration()));
                    // The int sum runs before the string is joined, so 5 passed stations shows
                    // "6站".
                    viewHolder.stationCountText.setText(schemeStep.getBusLines().get(0).getPassStationNum() + 1 + "站");
                    String busLineTitle = schemeStep.getBusLines().get(0).getBusLineName();
                    // Splitting on "(" keeps the name before any bracketed route, e.g. "10路(A--B)"
                    // gives "10路"; a name without "(" stays whole.
                    String[] busLineName = busLineTitle.split("\\(");
                    viewHolder.busLineText.setText(busLineName[0]);
                    // Subway lines get a mutated copy of the bg_subway shape tinted with the line
                    // colour, so tinting one row leaves the drawable shared through resources
                    // unchanged.
                    if (schemeStep.getBusLines().get(0).getBusLineType().contains("地铁")) {
                        String subWayTitle = BusPathRenderer.getSubwayLineName(busLineName[0]) + BusPathRenderer.getSubwayLineSuffix(busLineName[0]);
                        viewHolder.busLineText.setText(subWayTitle);
                        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_subway).mutate();
                        int color = BusPathRenderer.getSubwayColor(BusPathRenderer.getSubwayLineName(busLineName[0]));
                        gradientDrawable.setColor(color);
                        viewHolder.busLineText.setBackground(gradientDrawable);
                        viewHolder.busIcon.setImageResource(R.mipmap.icon_lx_subway);
                        viewHolder.busLineText.setTextColor(Color.WHITE);
                        viewHolder.routeImage.setColor2Route(color);
                    } else {
                        viewHolder.busLineText.setText(busLineName[0]);
                        viewHolder.busLineText.setTextColor(Color.BLACK);
                        viewHolder.busLineText.setBackgroundColor(Color.WHITE);
                        viewHolder.busIcon.setImageResource(R.mipmap.icon_lx_bus);
                        viewHolder.routeImage.setColor2Route(0xFF34ABFF);
                    }
                    // The part after "--" loses its last character, the closing parenthesis. For
                    // example, "10路(A--B)" gives "B", shown as "( B方向 )". A name without "--",
                    // such as a circular line, shows no direction.
                    String[] busLineDirection = busLineTitle.split("--");
                    viewHolder.startStationDirection.setText(busLineDirection.length < 2 ? "" : "( " + busLineDirection[1].substring(0, busLineDirection[1].length() - 1) + "方向 )");
                    // Expansion state is stored in the adapter by row position, not in the
                    // recycled view, so a reused view is set to this row's state here and does
                    // not carry another row's state.
                    viewHolder.stationListLayout.removeAllViews();
                    viewHolder.stationListLayout.setVisibility(isExpanded(position) ? View.VISIBLE : View.GONE);
                    viewHolder.expandArrow.setRotation(isExpanded(position) ? 180 : 0);
                    if (isExpanded(position)) {
                        for (BusStationItem busStation : schemeStep.getBusLine().getPassStations()) {
                            addStationView(viewHolder.stationListLayout, busStation);
                        }
                    }
                    // A new listener is set on each bind, so it captures this row's position and
                    // step. Expanding adds the passed stations and records the state, so a later
                    // bind of the row shows the same state.
                    viewHolder.expandButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isExpanded(position)) {
                                viewHolder.stationListLayout.setVisibility(View.VISIBLE);
                                for (BusStationItem busStation : schemeStep.getBusLine().getPassStations()) {
                                    addStationView(viewHolder.stationListLayout, busStation);

                                }
                                viewHolder.expandArrow.setRotation(180);
                                setExpanded(position, true);
                            } else {
                                viewHolder.stationListLayout.setVisibility(View.GONE);
                                viewHolder.stationListLayout.removeAllViews();
                                viewHolder.expandArrow.setRotation(0);
                                setExpanded(position, false);
                            }
                        }
                    });
                    break;
                case VIEW_TYPE_START_END:
                    // Position 0 is the start row; the only other start/end row is the last one,
                    // which is labelled as the end.
                    if (position == 0) {
                        viewHolder.startPointIcon.setImageResource(R.drawable.round_green);
                        viewHolder.startEndText.setText("起点  (" + startName + ")");
                    } else {
                        viewHolder.startPointIcon.setImageResource(R.drawable.round_red);
                        viewHolder.startEndText.setText("终点  (" + endName + ")");
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Only the fields of the row's own layout are filled; the others stay null.
         */
        class StepViewHolder {
            TextView busLineText;
            TextView startStationText;
            TextView endStationText;
            ImageView busIcon;
            ImageView expandArrow;
            ImageView startPointIcon;
            TextView walkText;
            TextView startEndText;
            TextView minutesText;
            TextView startStationDirection;
            TextView stationCountText;
            LinearLayout expandButton;
            RouteImageView routeImage;
            LinearLayout stationListLayout;
        }

    }

}
