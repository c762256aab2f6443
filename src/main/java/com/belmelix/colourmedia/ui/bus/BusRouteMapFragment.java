/*
 * Shows one bus line on a map and animates its buses. A line comes from the recommendation strip,
 * a tapped title, a direction swap or the fragment arguments. An AMap search then feeds
 * applyBusLine, which draws the route and stations and restarts the timers. Each polled batch is
 * snapped onto the route in fetchBusLocations, passed to the handler, queued in busListQueue and
 * played by moveBusMarkers, which slides each marker from its last position with stationAnimator.
 * stopTasks empties the timers, queue, markers and snap cache, so the next batch starts a line
 * afresh. Location events move the user markers, and moveCameraToRoute frames the user with the
 * nearest bus.
 */
package com.belmelix.colourmedia.ui.bus;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.core.AMapException;
import com.bumptech.glide.Glide;
import com.belmelix.colourmedia.adapter.BusLineSelectAdapter;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.ChickenCache;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.common.view.CustomDialog;
import com.belmelix.colourmedia.common.view.CustomScrollUpLayout;
import com.belmelix.colourmedia.common.view.ShapeBitmapTransform;
import com.belmelix.colourmedia.data.event.EventNearestBus;
import com.belmelix.colourmedia.data.event.EventRefreshMainStoreIcon;
import com.belmelix.colourmedia.data.event.EventRefreshUserIcon;
import com.belmelix.colourmedia.data.event.EventShowHongbao;
import com.belmelix.colourmedia.data.event.EventShowVerifyDialog;
import com.belmelix.colourmedia.data.local.LocalFavorite;
import com.belmelix.colourmedia.data.local.MinPoint;
import com.belmelix.colourmedia.data.local.MyBusLine;
import com.belmelix.colourmedia.data.local.TwinMapBundle;
import com.belmelix.colourmedia.data.response.BuslistBean;
import com.belmelix.colourmedia.data.response.CommonResponseEntity;
import com.belmelix.colourmedia.data.response.EachBusRouteBusLocation;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.data.response.RecentNews;
import com.belmelix.colourmedia.data.response.RemarkBusLineInfo;
import com.belmelix.colourmedia.ui.bus.amap.LocationMarkerHelper;
import com.belmelix.colourmedia.ui.bus.amap.MapHelper;
import com.belmelix.colourmedia.ui.my.MyActivity;
import com.belmelix.common.base.BaseFragment;
import com.belmelix.common.event.DataSynEvent;
import com.belmelix.common.event.LocationMovedEvent;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.ActivityStack;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.DeviceIdUtils;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.SpUtils;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import rx.functions.Func1;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 处理公交线路地图展示
 */
public class BusRouteMapFragment extends BaseFragment implements View.OnClickListener, AMap
        .OnCameraChangeListener, AMap.OnMapLoadedListener, AMap
        .OnMarkerClickListener, BusLineSearch.OnBusLineSearchListener, BusHelper
        .FavoriteToggleCallback, BusHelper.StringResultCallback, CustomDialog.DialogListener {
    /**
     * Last position from a location event, set in moveToUserLocation. It stays null until the
     * first event arrives, and addChickenMarker returns null while it is null. The nearest-bus
     * search, chicken placement and camera framing all read it.
     */
    public LatLng userLocation;
    Marker stationMarker;
    /**
     * Station markers created by drawBusLine for the current route. updateStationMarkers returns
     * early while this is null or empty, so the own-station highlight waits until the route has
     * been drawn.
     */
    List<Marker> stationMarkers;
    ImageView locateButton;
    /**
     * Name of the user's station shown in nearStationText. While it is empty, the handler copies
     * it from the first batch that carries mystationname. stopTasks nulls it so the next line
     * fills it again.
     */
    public String endStation;
    FrameLayout mapContainer;
    /**
     * Turns true only when a location event arrives with changeFlag set, and nothing in this class
     * sets it back. Once true, moveToUserLocation stops moving the camera, moveCameraToRoute may
     * run, and the polling thread started in setUserVisibleHint restarts the timers.
     */
    public boolean mapCentered;
    BitmapDescriptor busIconNormal;
    BitmapDescriptor busIconNormalAlt;
    BitmapDescriptor busIconReversed;
    BitmapDescriptor busIconReversedAlt;
    Drawable nextStationDrawable;
    /**
     * Latest batch received by the handler; the car_detail click hands it to the twin map screen.
     */
    public EachBusRouteBusLocation busLocation;
    BusLineSelectAdapter busTitleAdapter;
    /**
     * Route points of the drawn polyline, which adjustLocation uses to snap buses onto the line.
     * It is nulled at line changes, so batches that arrive before drawBusLine finishes keep their
     * raw coordinates.
     */
    public LatLng[] routeLatLngs;
    /**
     * Bus picked by BusMapUtils.findNearestBus from the first batch after a reset;
     * moveCameraToRoute frames it together with the user.
     */
    EventNearestBus nearestBus;
    String myStationName;
    /**
     * Label marker over the user's station, rebuilt by rebuildStationMarker after each camera
     * move.
     */
    Marker myStationHighlight;
    Marker myStationMarker;
    /**
     * addCenterMarkers creates this and the next pulse marker at (0, 0) with alpha 0. This one
     * follows the user's station; the next follows the station the user tapped.
     */
    Marker myStationPulseMarker;
    Marker stationPulseMarker;
    FrameLayout scanBack;
    LinearLayout busLineLayout;
    private Timer busTimer;
    private TimerTask busTask;
    private Polyline routePolyline;
    private LocationMarkerHelper locationMarkerHelper;
    private float selfHeading;
    /**
     * Set by the first batch after a reset and consumed by moveCameraToRoute, so the bus-and-user
     * framing happens once per reset.
     */
    private boolean pendingCamera;
    private boolean cameraFixed;
    /**
     * Plate of the bus whose arrival time drives the top info text. It is replaced whenever a new
     * nearest bus is picked.
     */
    private String nearestPlate;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * servertime of the first batch after a reset. It is written only in that first-batch branch,
     * so each later batch is compared with this value and is queued only when its own servertime
     * is larger.
     */
    private double serverTime;
    private boolean firstCreate;
    private FrameLayout favoriteParent;
    /**
     * Read from the "isTwin" argument. In twin mode, parseArguments hides the main-screen controls
     * and searches the passed line directly.
     */
    private boolean isTwin;
    private View lineView;
    private ImageView reverseButton;
    private ImageView sendNewsButton;
    private ImageView headImage;
    private FrameLayout headImageParent;
    private TextView searchDest;
    private LinearLayout userSearch;
    private LinearLayout adParent;
    private LinearLayout nearTimeCouple;
    private LinearLayout carDetail2;
    private String phoneNumber;
    private View blackBar;
    private CustomScrollUpLayout adLayout;
    private RecyclerView titleRecycler;
    private TextView nearStationText;
    private TextView toEndText;
    private TextView nearMinutesText;
    private TextView specificText;
    private ImageView favoriteIcon;
    private RelativeLayout recommendLayout;
    private LinearLayout carDetail;
    /**
     * Host activity when it is a TwinMapActivity, else null. A non-null value skips the news
     * ticker and the recommendation flow, and sends positions, line ids and names on to that
     * activity as well.
     */
    private TwinMapActivity twinMap;
    private ImageView wifiAnim;
    private AnimationDrawable wifiAnimation;
    private ImageView selfMarkerIcon;
    /**
     * Set by loadHeadIcon and never cleared here. While true, each location event destroys
     * selfMarker and adds it again from the current selfMarkerIcon.
     */
    private boolean selfIconSet;
    private Marker chickenMarker;
    private Marker chickenMarker2;
    /**
     * AMap id of the direction now drawn; reverseLine switches to the matched line whose id
     * differs from it.
     */
    private String currentLineId;
    /**
     * Station marker last passed to selectStationMarker, kept so the next tap can restore its
     * plain icon.
     */
    private Marker tappedStationMarker;
    /**
     * Station marker last recoloured as the user's station. updateStationMarkers restores its
     * plain icon when the user's station moves to another marker.
     */
    private Marker lastStationMarker;
    /**
     * True from the moment drawBusLine moves the camera to the stations until moveCameraToRoute
     * frames the bus. While it is true, moveToUserLocation leaves the camera alone.
     */
    private boolean pendingCenter;
    private CustomDialog verifyDialog;
    AMap aMap;
    LocationService locationService;
    BusLineItem busLineItem;
    LayoutInflater inflater;
    ValueAnimator stationAnimator;
    ValueAnimator busAnimator;
    /**
     * Off-screen card layout shared by all buses. updateBusInfo fills its text views, and
     * captureView renders it into the per-plate bitmap stored in busIconCache.
     */
    View markerView;
    Marker locationDotMarker;
    Marker selfMarker;
    Circle accuracyCircle;
    private TextView busNameText;
    private TextView plateText;
    /**
     * 线路名
     */
    private String busLineName = "";
    String terminalStation = "";
    /**
     * 车辆位置刷新周期
     */
    private int busPeriod = 3000;
    private TextView distanceText;
    /**
     * Counter sent as a string with each position request and incremented after use, so
     * consecutive requests carry 0, 1, 2 and so on.
     */
    private int requestSeq = 0;
    private int extraCounter = 0;
    public String busLineId = "";
    private TextView distanceUnitText;
    /**
     * refreshCount grows by one per played frame, and blinkCount grows on every second frame, so
     * updateBusInfo flips a card's content every two frames. Example: frames 1, 2, 3 and 4 give
     * blinkCount 0, 1, 1 and 2.
     */
    int refreshCount = 0;
    int blinkCount = 0;
    List<LatLng> latLngList = new ArrayList<>();
    /**
     * Bus markers keyed by plate. Markers for plates missing from a batch are hidden rather than
     * removed, and stopTasks destroys them all.
     */
    HashMap<String, Marker> busMarkers = new HashMap<>();
    /**
     * FIFO of snapped batches waiting to be animated. Index 0 is the frame now playing, and
     * onAnimationEnd removes it.
     */
    List<List<BuslistBean>> busListQueue = new ArrayList<>();
    List<BuslistBean> busListCache = new ArrayList<>();
    /**
     * Frame whose end positions become the start positions of the next frame. An empty list marks
     * the next batch as the first after a reset.
     */
    List<BuslistBean> lastBusList = new ArrayList<>();
    private TextView arriveTimeText;
    private TextView minutesText;
    private ImageView busImage;
    private ImageView crowdImage;
    private LinearLayout fullBg;
    private LinearLayout busInfo;
    private TextView adText;
    /**
     * Card descriptors used in the current frame; they are recycled at the start of the next
     * moveBusMarkers call.
     */
    List<BitmapDescriptor> busIcons = new ArrayList<>();
    /**
     * Icon lists handed to Marker.setIcons so unselected buses cycle through frames.
     * loadBusBitmaps appends to them and stopTasks empties them.
     */
    ArrayList<BitmapDescriptor> normalIcons = new ArrayList<>();
    ArrayList<BitmapDescriptor> reverseIcons = new ArrayList<>();
    /**
     * Data behind the line title strip; onItemSelected reads the tapped entry by position.
     */
    ArrayList<RemarkBusLineInfo.DataBean> lineItems = new ArrayList<>();
    /**
     * 0 before any visibility change, 1 visible, 2 hidden through setUserVisibleHint, 3 stopped
     * while not hidden. onStart restarts the timers only in state 3, and onStop keeps state 2 so a
     * hidden page stays idle.
     */
    public int fragmentState = 0;
    /**
     * Plates whose card is drawn instead of the cycling icon. The handler adds the nearest bus, a
     * tap replaces the list with one plate, and updateBusInfo drops the nearest bus once it has
     * passed.
     */
    private List<String> selectedPlates = new ArrayList<>();
    /**
     * 最近车辆已过站时为true，下次刷新时重新查找最近车辆
     */
    private boolean nearestSelected = false;
    /**
     * Period in milliseconds of the news request timer, compared with 3000 for bus positions.
     */
    private int refreshPeriod = 12000;
    List<BuslistBean> currentBusList = new ArrayList<>();
    /**
     * Last snapped point and route segment index per plate. adjustLocation holds a bus at its
     * cached point when its nearest segment index drops below the cached one. Cleared by
     * stopTasks.
     */
    private HashMap<String, MinPoint> minPointCache = new HashMap<>();
    /**
     * Runs on the looper of the thread that constructs the fragment. Message 0 carries a snapped
     * batch from fetchBusLocations; message 1 asks to play the next queued frame.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    EachBusRouteBusLocation data = (EachBusRouteBusLocation) msg.obj;
                    // Kept so the twin map screen can be opened with the latest positions.
                    busLocation = data;
                    if (twinMap != null) {
                        // 同步更新双地图界面
                        twinMap.onBusLocationLoaded(data);
                    }
                    List<BuslistBean> buslist = data.buslist;
                    // Fills the station name only while it is empty, so it is set once per reset
                    // and a name already set is left alone.
                    if (TextUtils.isEmpty(endStation) && !TextUtils.isEmpty(data
                            .mystationname)) {
                        endStation = data.mystationname;
                        nearStationText.setText(endStation);
                    }
                    // Runs for every batch, even one without buses, so the user's station can be
                    // marked before any bus arrives.
                    updateStationMarkers(data);
                    if (buslist != null && buslist.size() != 0) {
                        // Drops batches for another line, such as a late reply for the previous
                        // selection. With busLineName "1路", a batch whose first bus reports "1路"
                        // passes and one reporting "2路" does not. A null busLineName accepts any
                        // batch.
                        if (busLineName == null || busLineName.contains(buslist.get(0)
                                .busline)) {
                            // The first batch after a reset is not queued: it only becomes
                            // lastBusList. Markers therefore appear with the second batch, sliding
                            // from the first batch's positions.
                            if (lastBusList.size() == 0) {
                                lastBusList = buslist;
                                // The nearest bus is marked as selected so its card shows, and it
                                // is stored for camera framing.
                                EventNearestBus nearestBus = BusMapUtils.findNearestBus((ArrayList)
                                        buslist, userLocation);
                                if (nearestBus != null) {
                                    nearestPlate = nearestBus.plate;
                                    selectedPlates.add(nearestBus.plate);
                                }
                                serverTime = data.servertime;
                                BusRouteMapFragment.this.nearestBus = nearestBus;
                                pendingCamera = true;
                                moveCameraToRoute();
                            } else {
                                // updateBusInfo sets this flag when the nearest bus has passed; a
                                // fresh nearest bus is then picked from this batch.
                                if (nearestSelected) {
                                    EventNearestBus nearestBus = BusMapUtils.findNearestBus
                                            ((ArrayList) buslist,
                                            userLocation);
                                    if (nearestBus != null) {
                                        nearestPlate = nearestBus.plate;
                                        selectedPlates.add(nearestBus.plate);
                                    }
                                }
                                // With more than two frames already waiting, a newer batch
                                // discards the backlog behind the frame that is playing. Markers
                                // then jump ahead instead of replaying stale positions.
                                if (busListQueue.size() > 2) {
                                    if (data.servertime > serverTime) {
                                        busListQueue.subList(1, busListQueue.size()).clear();
                                    }
                                }
                                // Batches whose servertime is not larger than the first batch's
                                // are dropped.
                                if (data.servertime > serverTime) {
                                    busListQueue.add(buslist);
                                }
                                // Requests playback. Message 1 does nothing while a frame is
                                // animating; onAnimationEnd requests the next frame itself.
                                if (busListQueue.size() >= 1) {
                                    handler.sendEmptyMessage(1);
                                }
                            }

                        }
                    }
                    break;
                case 1:
                    // Plays only when the animator is idle. A frame in progress chains the next
                    // one from onAnimationEnd.
                    if (busListQueue.size() > 0 && stationAnimator != null && !stationAnimator
                            .isRunning() && !stationAnimator.isStarted()) {
                        moveBusMarkers();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Set by onStringResult once the server line id is known; fetchBusLocations sends nothing
     * until then.
     */
    public boolean searchReady = false;
    /**
     * Position requests still in flight. stopTasks unsubscribes them, so late replies for an old
     * line are not delivered.
     */
    ArrayList<Subscription> pendingTasks = new ArrayList<>();
    String newsTitle = "";
    /**
     * Two-entry ticker list holding the previous and the newest headline.
     */
    ArrayList<String> newsList = new ArrayList<>();
    /**
     * Attempt counter for failed line searches. handleSearchResult retries while it is below 7 and
     * resets it to 1 on a successful, non-empty result.
     */
    private int searchRetryCount = 1;
    /**
     * Whether the last accepted search result came after a location fix. Once true, results of
     * searches made without a fix are ignored.
     */
    public boolean busLineSearchFlag = false;
    /**
     * Up to two matched lines for the current name; reverseLine swaps between them.
     */
    private List<BusLineItem> matchedLines = new ArrayList<>(2);
    /**
     * Set when a second tap clears a station highlight, so a third tap on the same station selects
     * it again.
     */
    private boolean tappedStationCleared = false;
    /**
     * Holds at most one entry, keyed by station title plus marker id, for the info marker opened
     * by the last station tap.
     */
    HashMap<String, Marker> stationMarkerCache = new HashMap<>();
    /**
     * Card bitmap per plate. updateBusInfo writes it, and a selected bus marker reads it as its
     * icon.
     */
    HashMap<String, BitmapDescriptor> busIconCache = new HashMap<>();
    /**
     * Nearby buses from the pre-search, passed to the search screen by openSearch.
     */
    private NearBusEntity nearBusEntity = new NearBusEntity();
    private String verifyCode = "";
    /**
     * Sent with each code request and incremented after each phone submit.
     */
    private int codeSendCount = 1;
    /**
     * Turns true when a located recommendation is applied; after that, non-located results are
     * ignored.
     */
    private boolean remarkLoaded = false;


    /**
     * Starts a nearby-bus pre-search, registers on the event bus and looks up the views. It then
     * wires the line title strip, wraps the shared lists, prepares animators and bus icons, and
     * lays out the off-screen bus card before hooking up the click listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // 预先搜索一次附近公交
        onNeedPreSearch(null);
        firstCreate = true;
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.activity_bus_route_map, container, false);
        BusUtil.register(this);
        if (getActivity() instanceof TwinMapActivity) {
            twinMap = (TwinMapActivity) getActivity();
        }
        blackBar = view.findViewById(R.id.black_bar);
        adLayout = (CustomScrollUpLayout) view.findViewById(R.id.csul_ad);
        lineView = view.findViewById(R.id.rcv_line);
        nearStationText = (TextView) view.findViewById(R.id.tv_near_station);
        toEndText = (TextView) view.findViewById(R.id.tv_to_endstation);
        specificText = (TextView) view.findViewById(R.id.specific);
        nearMinutesText = (TextView) view.findViewById(R.id.tv_near_minutes);
        scanBack = (FrameLayout) view.findViewById(R.id.fl_scan_back);
        busLineLayout = (LinearLayout) view.findViewById(R.id.ll_bus_line);
        nearTimeCouple = (LinearLayout) view.findViewById(R.id.near_time_couple);
        carDetail2 = (LinearLayout) view.findViewById(R.id.car_detail_2);
        adParent = (LinearLayout) view.findViewById(R.id.ad_parent);
        carDetail = (LinearLayout) view.findViewById(R.id.car_detail);
        locateButton = (ImageView) view.findViewById(R.id.target_self_location);
        recommendLayout = (RelativeLayout) view.findViewById(R.id.rl_recoment_view);
        reverseButton = (ImageView) view.findViewById(R.id.img_reverse_new);
        sendNewsButton = (ImageView) view.findViewById(R.id.img_send_news);
        headImage = (ImageView) view.findViewById(R.id.head_img);
        headImageParent = (FrameLayout) view.findViewById(R.id.head_img_parent);
        searchDest = (TextView) view.findViewById(R.id.search_line_dest);
        mapContainer = (FrameLayout) view.findViewById(R.id.container);
        userSearch = (LinearLayout) view.findViewById(R.id.user_search);
        titleRecycler = (RecyclerView) view.findViewById(R.id.rcv_bus_title);
        titleRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        busTitleAdapter = new BusLineSelectAdapter(lineItems);
        wifiAnim = (ImageView) view.findViewById(R.id.iv_wifi_animation);
        wifiAnimation = (AnimationDrawable) wifiAnim.getBackground();
        wifiAnimation.start();
        favoriteIcon = (ImageView) view.findViewById(R.id.iv_line_star);
        favoriteParent = (FrameLayout) view.findViewById(R.id.iv_line_star_parent);
        favoriteParent.setOnClickListener(this);
        titleRecycler.setAdapter(busTitleAdapter);
        // Tapping a recommended line resets the screen, clears the map and searches the line by
        // name with an empty city. busLineId is cleared only later, in applyBusLine, once the
        // search returns.
        busTitleAdapter.setOnItemSelectListener(new BusLineSelectAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, TextView textView, int position) {
                if (busLineItem != null) {
                    busLineItem = null;
                }
                RemarkBusLineInfo.DataBean data = lineItems.get(position);
                toEndText.setText("开往 " + data.endstationname);
                nearStationText.setText("正在更新站点信息");
                hideArrivalInfo();
                specificText.setVisibility(View.GONE);
                specificText.setText("");
                // stopTasks runs before clearMap so that no queued message or running frame moves
                // bus markers of the old line, and so the queue and caches tied to that line are
                // emptied.
                stopTasks();
                routeLatLngs = null;
                busLineName = lineItems.get(position).busline;
                terminalStation = lineItems.get(position).endstationname;
                if (twinMap != null && !TextUtils.isEmpty(busLineName)) {
                    twinMap.mCenterText.setText(busLineName);
                }
                cameraFixed = false;
                clearMap();
                loadBusBitmaps();
                // Allows onShowHongbao to place chicken markers once for the new line.
                ChickenCache.mockEnabled = true;
                // 开始搜索
                BusMapUtils.searchBusLineAsync(getActivity(), busLineName, "", BusRouteMapFragment.this);
                // Timers restart at once. Until applyBusLine clears busLineId, polls may still use
                // the previous id, and the handler's line-name check drops those batches.
                restartTasks();
            }
        });
        // Collections.synchronizedList makes single calls such as add, remove and clear
        // synchronized; loops over these lists are not covered by the wrapper.
        latLngList = Collections.synchronizedList(latLngList);
        busListQueue = Collections.synchronizedList(busListQueue);
        busListCache = Collections.synchronizedList(busListCache);
        selectedPlates = Collections.synchronizedList(selectedPlates);
        lastBusList = Collections.synchronizedList(lastBusList);
        // setCompoundDrawables uses the drawable's bounds as given, so the next-station icon is
        // sized here to a 10 dp square.
        nextStationDrawable = getResources().getDrawable(R.mipmap.xiayizhan);
        nextStationDrawable.setBounds(new Rect(0, 0, SystemUtils.toPixels(getContext(), 10),
                SystemUtils.toPixels(getContext(), 10)));
        // Must run before any message 1, because the handler tests stationAnimator before playing
        // a frame.
        initAnimators();
        loadBusBitmaps();
        // Measures and lays out the card once so its child views can be looked up and filled
        // before captureView draws it.
        markerView = View.inflate(getContext(), R.layout.content_move_marker, null);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(SystemUtils.dpToPx(AppContext.context, 161.0F),
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(SystemUtils.dpToPx(AppContext.context, 66.0F),
                View.MeasureSpec.EXACTLY);
        markerView.measure(widthSpec, heightSpec);
        markerView.layout(0, 0, SystemUtils.dpToPx(AppContext.context, 162.0F), SystemUtils.dpToPx
                (AppContext.context, 66.0F));
        busNameText = (TextView) markerView.findViewById(R.id.tv_bus_name);
        plateText = (TextView) markerView.findViewById(R.id.tv_plate);
        distanceText = (TextView) markerView.findViewById(R.id.tv_distance);
        distanceUnitText = (TextView) markerView.findViewById(R.id.tv_distance_unit);
        arriveTimeText = (TextView) markerView.findViewById(R.id.tv_bus_arrive_time);
        minutesText = (TextView) markerView.findViewById(R.id.tv_minutes_msg);
        busImage = (ImageView) markerView.findViewById(R.id.iv_bus);
        crowdImage = (ImageView) markerView.findViewById(R.id.iv_softly);
        fullBg = (LinearLayout) markerView.findViewById(R.id.ll_full_bg);
        busInfo = (LinearLayout) markerView.findViewById(R.id.ll_bus_info);
        adText = (TextView) markerView.findViewById(R.id.tv_adviertisement);
        locateButton.setOnClickListener(this);
        headImageParent.setOnClickListener(this);

        sendNewsButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
        searchDest.setOnClickListener(this);
        carDetail.setOnClickListener(this);
        locationService = LocationService.getInstance();
        loadUserInfo(true);
        UiUtils.buildDrawerList(getActivity(), new View[]{userSearch, sendNewsButton,
                busLineLayout}, 4096, 4, 4);
        return view;
    }

    /**
     * Hides the arrival countdown and empties its text until a new value is bound.
     */
    private void hideArrivalInfo() {
        nearTimeCouple.setVisibility(View.GONE);
        nearMinutesText.setVisibility(View.GONE);
        nearMinutesText.setText("");
    }

    /**
     * Creates the map first, because addCenterMarkers and parseArguments both use aMap. Outside
     * twin mode it asks for recommended lines. With a fix, it asks once as located. Without one,
     * it shows the last known position with changeFlag false, asks as not located, and registers a
     * listener that asks again as located when the fix comes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aMap = BusMapUtils.initMap(getActivity().getSupportFragmentManager(), this, this, this);
        addCenterMarkers();
        parseArguments();
        locationMarkerHelper = new LocationMarkerHelper(getActivity());
        if (locationMarkerHelper != null) {
            locationMarkerHelper.registerSensor();
        }
        if (twinMap == null) {
            // 注册定位成功后的预搜索回调
            registerNearbyCallback();
            if (LocationService.located) {
                requestRecommendLines(4, true);
            } else {
                onLocationChanged(new LocationService.LocationChangeEvent(LocationService
                        .lastLatLng, false));
                requestRecommendLines(4, false);
                registerLocationCallback();
            }
        }
    }

    /**
     * 更新公交线路收藏按钮样式
     */
    private void updateFavoriteIcon(boolean isFavorite) {
        if (favoriteIcon != null) {
            if (isFavorite) {
                favoriteIcon.setImageResource(R.mipmap.home_btn_shoucang_s);
            } else {
                favoriteIcon.setImageResource(R.mipmap.home_btn_shoucang_n);
            }
        }
    }

    /**
     * Switches to the other matched direction. With two matches it clears the map and applies the
     * one whose AMap id differs from currentLineId. With one match it shows a one-way toast, and
     * with none it does nothing. The whole call is skipped when SystemUtils.isFrequentCall reports
     * a repeat.
     */
    public void reverseLine() {
        if (!SystemUtils.isFrequentCall()) {
            if (matchedLines.size() == 2) {
                clearMap();
                hideArrivalInfo();
                for (BusLineItem lineItem : matchedLines) {
                    if (!TextUtils.equals(lineItem.getBusLineId(), currentLineId)) {
                        this.busLineItem = lineItem;
                        applyBusLine(lineItem);
                        break;
                    }
                }
            } else if (matchedLines.size() == 1) {
                UiUtils.showShortToast("该路线为单行线");
            }
        }
    }

    /**
     * restartTimers builds fresh Timer and TimerTask objects, and startTimers schedules them. This
     * order is required because stopTasks leaves both timers null. The method is synchronized on
     * the fragment; the polling thread in setUserVisibleHint also calls it.
     */
    private synchronized void restartTasks() {
        restartTimers();
        startTimers();
    }

    /**
     * Reloads the head icon, going to the server only when the event asks for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserIcon(EventRefreshUserIcon event) {
        loadUserInfo(event.isNeedRefreshNet);
    }

    /**
     * Priority 100 makes the event bus deliver this ahead of lower-priority subscribers in the
     * same thread mode. On "EXITLOGIN" it clears the stored head icon URL, resets both images to
     * defaults and re-adds selfMarker from the reset icon view; other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onDataSynEvent(String synEvent) {
        if (synEvent.equals("EXITLOGIN")) {
            //退出登录，修改头像
            SpUtils.put("head_icon", "");
            Glide.with(AppContext.context).load(R.mipmap.my_self).into(selfMarkerIcon);
            Glide.with(AppContext.context).load(R.mipmap.map_user_n).into(headImage);
            //把自己的位置图标改一下
            if (selfMarker != null) {
                selfMarker.destroy();
                selfMarker = MapHelper.addMyLocationMarker(aMap, userLocation, selfMarkerIcon, BusMapUtils.Z_INDEX_TOP);
                selfMarker.setClickable(false);
            }
        }
    }

    /**
     * 加载头像，并设置自己的位置图标
     */
    private void loadUserInfo(boolean isNeedRefreshNet) {
        // Asks the server for the head URL only when the stored login flag for the saved phone
        // number is set and isNeedRefreshNet is true, and stores the reply under "head_icon". In
        // every case it inflates a new selfMarkerIcon and loads the cached URL into it at once.
        if (SharedPrefsHelper.getInstance().getBoolean(getActivity(), SharedPrefsHelper.getInstance
                ().getPhoneNumber(getActivity()))) {
            // 登录后才加载
            if (isNeedRefreshNet) {
                addSubscription(ServiceHolder.appService
                        .getMyInfo("user/info?")
                        .compose(ServiceHolder.applySchedulers())
                        .subscribe(new DialogSubscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleUserInfo((MyInfoEntity) o);
                            }

                            public void handleUserInfo(MyInfoEntity obj) {
                                if (obj.getData() != null) {
                                    String headUrl = obj.getData().getBhead();
                                    SpUtils.put("head_icon", headUrl);
                                    loadHeadIcon(headUrl);
                                }
                            }
                        }));
            }
        }
        selfMarkerIcon = (ImageView) View.inflate(AppContext.context, R.layout.self_marker, null);
        loadHeadIcon(SpUtils.getString("head_icon", ""));
    }

    /**
     * 加载头像
     *
     * @param headUrl 头像地址
     */
    private void loadHeadIcon(String headUrl) {
        Glide.with(AppContext.context).load(headUrl).placeholder(R.mipmap.my_self).error(R.mipmap
                .my_self).transform(new ShapeBitmapTransform(getActivity(), ShapeBitmapTransform
                .SHAPE_CIRCLE)).override(50, 50).into(selfMarkerIcon);
        // Makes onLocationChanged rebuild selfMarker from selfMarkerIcon on each later location
        // event.
        selfIconSet = true;
        Glide.with(AppContext.context).load(headUrl).placeholder(R.drawable.selector_map_user).error(R.drawable
                .selector_map_user).transform(new ShapeBitmapTransform(getActivity(),
                ShapeBitmapTransform.SHAPE_CIRCLE)).override(78, 78).into(headImage);
    }

    /**
     * Bus positions are polled 200 ms after start and then every busPeriod; news is requested at
     * once and then every refreshPeriod. Timer.schedule throws on a cancelled timer, so
     * restartTimers must have built fresh timers first.
     */
    public void startTimers() {
        busTimer.schedule(busTask, 200L, busPeriod);
        refreshTimer.schedule(refreshTask, 0L, refreshPeriod);
    }

    /**
     * Twin-mode setup: reads the passed line id, name and terminal, hides the main-screen
     * controls, clears the map and searches the line in the current city. Without arguments,
     * isTwin stays false and nothing happens.
     */
    private void parseArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            isTwin = arguments.getBoolean("isTwin");
        }
        if (isTwin) {
            busLineId = arguments.getString("buslineid");
            busLineName = arguments.getString("buslinename");
            terminalStation = arguments.getString("endstation");
            // 预先隐藏
            busLineLayout.setVisibility(View.INVISIBLE);
            locateButton.setVisibility(View.INVISIBLE);
            blackBar.setVisibility(View.GONE);
            reverseButton.setVisibility(View.GONE);
            userSearch.setVisibility(View.GONE);
            adParent.setVisibility(View.GONE);
            cameraFixed = false;
            clearMap();
            routeLatLngs = null;
            BusMapUtils.searchBusLineAsync(getActivity(), busLineName, LocationService.city, this);
        }
    }

    /**
     * Appends and does not replace. Each call decodes the four bus images and adds one pair to
     * normalIcons and one to reverseIcons. Only stopTasks empties those lists.
     */
    private void loadBusBitmaps() {
        busIconNormal = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource
                (getResources(), R.mipmap.bus100));
        busIconNormalAlt = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource
                (getResources(), R.mipmap.bus100_1));
        busIconReversed = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource
                (getResources(), R.mipmap.bus100a));
        busIconReversedAlt = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource
                (getResources(), R.mipmap.bus100a_1));
        normalIcons.add
                (busIconNormal);
        normalIcons.add
                (busIconNormalAlt);
        reverseIcons.add
                (busIconReversed);
        reverseIcons.add
                (busIconReversedAlt);
    }

    /**
     * Cancels the old tasks and timers, then builds new ones without scheduling them. A cancelled
     * Timer cannot be reused, so new instances are created; startTimers does the scheduling.
     */
    public void restartTimers() {
        if (busTask != null) {
            busTask.cancel();
        }
        if (busTimer != null) {
            busTimer.cancel();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // News ticker task. It runs on the timer thread and returns early on the twin map screen.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if (twinMap != null) {
                    // 在双地图界面时不请求头条
                    return;
                }
                addSubscription(ServiceHolder.appService.getRecentNews("head/line?", "0")
                        .compose(ServiceHolder.applySchedulers())
                        .subscribe(new DialogSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleNews((RecentNews) o);
                    }

                    public void handleNews(RecentNews obj) {
                        // Set again on each reply; tapping the ticker opens the city news screen.
                        adLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityStack.startActivity(getActivity(), NewsInCityActivity.class);
                            }
                        });
                        // The ticker scrolls from the previous headline to the newest. Example:
                        // with an empty list, the first reply gives ["", c1]; the next sets
                        // newsTitle to c1 and gives [c1, c2].
                        if (obj.data != null && obj.data.size() > 0) {
                            //防止空数据
                            if (newsList.size() < 2) {
                                newsList.clear();
                                newsList.add(newsTitle);
                                newsList.add(obj.data.get(0).content);
                            } else {
                                newsTitle = newsList.get(1);
                                newsList.clear();
                                newsList.add(newsTitle);
                                newsList.add(obj.data.get(0).content);
                            }
                            adLayout.setList(newsList);
                            adLayout.startScroll();
                            // Both ticker avatar slots get the image of the newest item.
                            Glide.with(BusRouteMapFragment.this).load(obj.data.get(0).shead).transform(new
                                    ShapeBitmapTransform(getContext(), ShapeBitmapTransform
                                    .SHAPE_CIRCLE_BORDER)).placeholder(R.mipmap.user_icon_tx).error(R
                                    .mipmap.user_icon_tx).into(adLayout.headImageView1);
                            Glide.with(BusRouteMapFragment.this).load(obj.data.get(0).shead).transform(new
                                    ShapeBitmapTransform(getContext(), ShapeBitmapTransform
                                    .SHAPE_CIRCLE_BORDER)).placeholder(R.mipmap.user_icon_tx).error(R
                                    .mipmap.user_icon_tx).into(adLayout.headImageView2);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }));
            }
        };
        busTimer = new Timer();
        // Bus polling task, run on the timer thread every busPeriod.
        busTask = new TimerTask() {
            @Override
            public void run() {
                fetchBusLocations();
            }
        };
    }

    /**
     * 获取车辆位置
     */
    public void fetchBusLocations() {
        // Polls only after a line id is known and searchReady is set. The map step snaps the
        // buses, the subscriber posts the result as message 0, and the subscription is kept in
        // pendingTasks so stopTasks can cancel it.
        if (!TextUtils.isEmpty(busLineId) && searchReady) {
            Subscription subscription = ServiceHolder.busService.getBusRouteLocationAll(busLineId,
                    "" + requestSeq++).map(new Func1<EachBusRouteBusLocation, EachBusRouteBusLocation>() {
                @Override
                public EachBusRouteBusLocation call(EachBusRouteBusLocation
                                                            eachBusRouteBusLocation) {
                    return adjustLocation(eachBusRouteBusLocation);
                }

                //============================== 花式纠偏 ========================================
                public EachBusRouteBusLocation adjustLocation(EachBusRouteBusLocation eachBusRouteBusLocation) {
                    // Snaps each bus onto the route and writes the result back into its latitude
                    // and longitude strings. The nearest route point starts a segment toward the
                    // next point, or back toward the previous one at the route's end. The bus is
                    // projected onto that segment and clamped to its ends, and minPointCache keeps
                    // the last snapped point per plate. Until drawBusLine sets routeLatLngs,
                    // batches pass unchanged. A coordinate that does not parse throws inside map;
                    // RxJava hands that to onError, so the batch is dropped.
                    if (routeLatLngs != null) {
                        for (int i = 0; i < eachBusRouteBusLocation.buslist.size(); i++) {
                            LatLng point = new LatLng(Double.parseDouble(eachBusRouteBusLocation.buslist.get(i).latitude),
                                    Double.parseDouble(eachBusRouteBusLocation.buslist.get(i).longitude));
                            MinPoint minPoint = BusMapUtils.findClosestPoint(routeLatLngs, new LatLng(Double.parseDouble(eachBusRouteBusLocation.buslist.get(i).latitude),
                                    Double.parseDouble(eachBusRouteBusLocation.buslist.get(i).longitude)));
                            if (minPoint.distance > 800) {
                                //纠偏距离超过800米，则不纠偏，直接使用原始数据
                            } else {
                                // A lower segment index than the cached one would move the bus
                                // backwards, so the cached point is reused and the cache stays
                                // unchanged.
                                if (minPointCache.get(eachBusRouteBusLocation.buslist.get(i).plate) != null && minPoint.index < minPointCache.get(eachBusRouteBusLocation.buslist.get(i).plate).index) {
                                    //防止车子往回倒
                                    eachBusRouteBusLocation.buslist.get(i).latitude = "" + minPointCache.get(eachBusRouteBusLocation.buslist.get(i).plate).minPoint.latitude;
                                    eachBusRouteBusLocation.buslist.get(i).longitude = "" + minPointCache.get(eachBusRouteBusLocation.buslist.get(i).plate).minPoint.longitude;
                                } else {
                                    if (routeLatLngs.length > minPoint.index + 1) {//如果有下一个点
                                        LatLng latLng = SystemUtils.projectPoint(minPoint.minPoint, routeLatLngs[minPoint.index + 1], point);
                                        // A new snap is accepted when the plate has no cached
                                        // point, the segment changed, or the projection is nearer
                                        // the segment's far end than the cached point is. Example:
                                        // after a clamp to the far end, a new projection halfway
                                        // along the same segment is farther from that end, so the
                                        // cached point stays.
                                        if (minPointCache.get(eachBusRouteBusLocation.buslist.get(i).plate) == null || minPoint.index != minPointCache.get(eachBusRouteBusLocation.buslist.get(i).plate).index || AMapUtils.calculateLineDistance(latLng, new LatLng(routeLatLngs[minPoint.index + 1].latitude, routeLatLngs[minPoint.index + 1].longitude)) < AMapUtils.calculateLineDistance(minPointCache.get(eachBusRouteBusLocation.buslist.get(i).plate).minPoint, new LatLng(routeLatLngs[minPoint.index + 1].latitude, routeLatLngs[minPoint.index + 1].longitude))) {
                                            // The axis with the larger span decides the
                                            // comparisons. A segment from longitude 116.300 to
                                            // 116.310 whose latitude changes by 0.001 is checked
                                            // by longitude.
                                            if (Math.abs(routeLatLngs[minPoint.index + 1].longitude - minPoint.minPoint.longitude) >= Math.abs(routeLatLngs[minPoint.index + 1].latitude - minPoint.minPoint.latitude)) {
                                                if ((latLng.longitude >= minPoint.minPoint.longitude && latLng.longitude <= routeLatLngs[minPoint.index + 1].longitude) || (latLng.longitude <= minPoint.minPoint.longitude && latLng.longitude >= routeLatLngs[minPoint.index + 1].longitude)) {
                                                    //取投影点在此移动区间
                                                    eachBusRouteBusLocation.buslist.get(i).latitude = latLng.latitude + "";
                                                    eachBusRouteBusLocation.buslist.get(i).longitude = latLng.longitude + "";
                                                    minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(latLng.latitude, latLng.longitude), minPoint.index));
                                                } else if (routeLatLngs[minPoint.index + 1].longitude >= minPoint.minPoint.longitude) {
                                                    // The projection fell outside a segment running
                                                    // toward larger longitude. Past the far end it is
                                                    // clamped to the next route point, before the start
                                                    // to the start. Example: start 116.300, end 116.310,
                                                    // projection 116.315 gives 116.310. The cache
                                                    // records the segment's start index even when the
                                                    // point is the next route point.
                                                    if (latLng.longitude >= routeLatLngs[minPoint.index + 1].longitude) {
                                                        eachBusRouteBusLocation.buslist.get(i).latitude = routeLatLngs[minPoint.index + 1].latitude + "";
                                                        eachBusRouteBusLocation.buslist.get(i).longitude = routeLatLngs[minPoint.index + 1].longitude + "";
                                                        minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(routeLatLngs[minPoint.index + 1].latitude, routeLatLngs[minPoint.index + 1].longitude), minPoint.index));
                                                    } else {
                                                        eachBusRouteBusLocation.buslist.get(i).latitude = minPoint.minPoint.latitude + "";
                                                        eachBusRouteBusLocation.buslist.get(i).longitude = minPoint.minPoint.longitude + "";
                                                        minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(minPoint.minPoint.latitude, minPoint.minPoint.longitude), minPoint.index));
                                                    }
                                                } else {
                                                    // Segment running toward smaller longitude: a
                                                    // projection at or beyond the start's longitude
                                                    // clamps to the start, and one past the far end
                                                    // clamps to the next route point.
                                                    if (latLng.longitude >= minPoint.minPoint.longitude) {
                                                        eachBusRouteBusLocation.buslist.get(i).latitude = minPoint.minPoint.latitude + "";
                                                        eachBusRouteBusLocation.buslist.get(i).longitude = minPoint.minPoint.longitude + "";
                                                        minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(minPoint.minPoint.latitude, minPoint.minPoint.longitude), minPoint.index));
                                                    } else {
                                                        eachBusRouteBusLocation.buslist.get(i).latitude = routeLatLngs[minPoint.index + 1].latitude + "";
                                                        eachBusRouteBusLocation.buslist.get(i).longitude = routeLatLngs[minPoint.index + 1].longitude + "";
                                                        minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(routeLatLngs[minPoint.index + 1].latitude, routeLatLngs[minPoint.index + 1].longitude), minPoint.index));
                                                    }
                                                }
                                            } else {
                                                // Same rules as the longitude branch, checked by
                                                // latitude for segments that span more latitude than
                                                // longitude.
                                                if ((latLng.latitude >= minPoint.minPoint.latitude && latLng.latitude <= routeLatLngs[minPoint.index + 1].latitude) || (latLng.latitude <= minPoint.minPoint.latitude && latLng.latitude >= routeLatLngs[minPoint.index + 1].latitude)) {
                                                    eachBusRouteBusLocation.buslist.get(i).latitude = latLng.latitude + "";
                                                    eachBusRouteBusLocation.buslist.get(i).longitude = latLng.longitude + "";
                                                    minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(latLng.latitude, latLng.longitude), minPoint.index));
                                                } else if (routeLatLngs[minPoint.index + 1].latitude >= minPoint.minPoint.latitude) {
                                                    if (latLng.latitude >= routeLatLngs[minPoint.index + 1].latitude) {
                                                        eachBusRouteBusLocation.buslist.get(i).latitude = routeLatLngs[minPoint.index + 1].latitude + "";
                                                        eachBusRouteBusLocation.buslist.get(i).longitude = routeLatLngs[minPoint.index + 1].longitude + "";
                                                        minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(routeLatLngs[minPoint.index + 1].latitude, routeLatLngs[minPoint.index + 1].longitude), minPoint.index));
                                                    } else {
                                                        eachBusRouteBusLocation.buslist.get(i).latitude = minPoint.minPoint.latitude + "";
                                                        eachBusRouteBusLocation.buslist.get(i).longitude = minPoint.minPoint.longitude + "";
                                                        minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(minPoint.minPoint.latitude, minPoint.minPoint.longitude), minPoint.index));
                                                    }
                                                } else {
                                                    if (latLng.latitude >= minPoint.minPoint.latitude) {
                                                        eachBusRouteBusLocation.buslist.get(i).latitude = minPoint.minPoint.latitude + "";
                                                        eachBusRouteBusLocation.buslist.get(i).longitude = minPoint.minPoint.longitude + "";
                                                        minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(minPoint.minPoint.latitude, minPoint.minPoint.longitude), minPoint.index));
                                                    } else {
                                                        eachBusRouteBusLocation.buslist.get(i).latitude = routeLatLngs[minPoint.index + 1].latitude + "";
                                                        eachBusRouteBusLocation.buslist.get(i).longitude = routeLatLngs[minPoint.index + 1].longitude + "";
                                                        minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(routeLatLngs[minPoint.index + 1].latitude, routeLatLngs[minPoint.index + 1].longitude), minPoint.index));
                                                    }
                                                }
                                            }
                                        } else {
                                            //防止车子离两个点都近，则来回改变纠偏点，所以取上一次的纠偏点
                                            eachBusRouteBusLocation.buslist.get(i).latitude = "" + minPointCache.get(eachBusRouteBusLocation.buslist.get(i).plate).minPoint.latitude;
                                            eachBusRouteBusLocation.buslist.get(i).longitude = "" + minPointCache.get(eachBusRouteBusLocation.buslist.get(i).plate).minPoint.longitude;
                                        }
                                    } else {
                                        // The nearest point is the last route point, so the bus is
                                        // projected onto the segment back to the previous point.
                                        // Outside that segment it snaps to the last point itself.
                                        // This branch does no cache comparison beyond the
                                        // backward-index check above.
                                        LatLng latLng = SystemUtils.projectPoint(minPoint.minPoint, routeLatLngs[minPoint.index - 1], point);
                                        //取与上一个点纠偏
                                        if (Math.abs(routeLatLngs[minPoint.index - 1].longitude - minPoint.minPoint.longitude) >= Math.abs(routeLatLngs[minPoint.index - 1].latitude - minPoint.minPoint.latitude)) {
                                            if ((latLng.longitude >= minPoint.minPoint.longitude && latLng.longitude <= routeLatLngs[minPoint.index - 1].longitude) || (latLng.longitude <= minPoint.minPoint.longitude && latLng.longitude >= routeLatLngs[minPoint.index - 1].longitude)) {
                                                //取投影点在此移动区间
                                                eachBusRouteBusLocation.buslist.get(i).latitude = latLng.latitude + "";
                                                eachBusRouteBusLocation.buslist.get(i).longitude = latLng.longitude + "";
                                                minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(latLng.latitude, latLng.longitude), minPoint.index));
                                            } else {
                                                //取最近点
                                                eachBusRouteBusLocation.buslist.get(i).latitude = minPoint.minPoint.latitude + "";
                                                eachBusRouteBusLocation.buslist.get(i).longitude = minPoint.minPoint.longitude + "";
                                                minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(minPoint.minPoint.latitude, minPoint.minPoint.longitude), minPoint.index));
                                            }
                                        } else {
                                            if ((latLng.latitude >= minPoint.minPoint.latitude && latLng.latitude <= routeLatLngs[minPoint.index - 1].latitude) || (latLng.latitude <= minPoint.minPoint.latitude && latLng.latitude >= routeLatLngs[minPoint.index - 1].latitude)) {
                                                eachBusRouteBusLocation.buslist.get(i).latitude = latLng.latitude + "";
                                                eachBusRouteBusLocation.buslist.get(i).longitude = latLng.longitude + "";
                                                minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(latLng.latitude, latLng.longitude), minPoint.index));
                                            } else {
                                                eachBusRouteBusLocation.buslist.get(i).latitude = minPoint.minPoint.latitude + "";
                                                eachBusRouteBusLocation.buslist.get(i).longitude = minPoint.minPoint.longitude + "";
                                                minPointCache.put(eachBusRouteBusLocation.buslist.get(i).plate, new MinPoint(new LatLng(minPoint.minPoint.latitude, minPoint.minPoint.longitude), minPoint.index));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return eachBusRouteBusLocation;
                }
                //============================== 花式纠偏结束 ====================================
            }).compose(ServiceHolder.applySchedulers())
                    .subscribe(new DialogSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            sendLocation((EachBusRouteBusLocation) o);
                        }

                        // Hands the batch to the handler as message 0, so marker and view updates
                        // run on the handler's thread. Message.obtain takes a message from the
                        // pool.
                        public void sendLocation(EachBusRouteBusLocation obj) {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = obj;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
            // Kept in pendingTasks for stopTasks and also registered through addSubscription.
            pendingTasks.add(subscription);
            addSubscription(subscription);
        }

    }

    /**
     * Places chicken markers only while ChickenCache.realTimeEnabled and mockEnabled are both set.
     * Clearing mockEnabled limits placement to once until a line change sets it again. Old markers
     * are destroyed first, and placement runs 2500 ms later on mapContainer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onShowHongbao(EventShowHongbao event) {
        // 延时在地图上随机添加红包标记
        if (!ChickenCache.realTimeEnabled || !ChickenCache.mockEnabled) {
            return;
        }
        ChickenCache.mockEnabled = false;
        ChickenCache.markCurrentTime();
        if (chickenMarker != null) {
            chickenMarker.destroy();
        }
        if (chickenMarker2 != null) {
            chickenMarker2.destroy();
        }
        mapContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Offsets come from half the map container after reserving 50 dp across and 130 dp
                // down. Example: a 1080 px wide container at 3 px per dp gives (1080 − 150) / 2 =
                // 465. With one chicken, a fivefold offset goes to chickenMarker2. With more, the
                // first uses the raw offset and the second the fivefold one, and counts above two
                // add nothing. A count of zero or less places none.
                int width = (mapContainer.getWidth() - UiUtils.dpToPx(50.0F)) / 2;
                int height = (mapContainer.getHeight() - UiUtils.dpToPx(130.0F)) / 2;
                int count = ChickenCache.getChickenCount();
                if (count == 1) {
                    int[] xy = ChickenCache.randomOffset(width, height);
                    xy[0] *= 5;
                    xy[1] *= 5;
                    chickenMarker2 = addChickenMarker(xy);
                } else {
                    for (int i = 0; i < count; i++) {
                        switch (i) {
                            case 0:
                                int[] xy = ChickenCache.randomOffset(width, height);
                                chickenMarker = addChickenMarker(xy);
                                break;
                            case 1:
                                int[] xy2 = ChickenCache.randomOffset(width, height);
                                xy2[0] *= 5;
                                xy2[1] *= 5;
                                chickenMarker2 = addChickenMarker(xy2);
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        }, 2500L);
    }

    /**
     * Turns a pixel offset into a map position: the user's location is projected to the screen,
     * shifted by xy and projected back. The same offset therefore covers more ground when zoomed
     * out. Returns null with no user location. The snippet lets onMarkerClick route taps to
     * claimRedBag.
     */
    private Marker addChickenMarker(int[] xy) {
        if (userLocation == null) {
            return null;
        }
        Projection projection = aMap.getProjection();
        Point point = projection.toScreenLocation(userLocation);
        point.offset(xy[0], xy[1]);
        LatLng chickenLatLng = projection.fromScreenLocation(point);
        int width = UiUtils.dpToPx(21.0F);
        int height = UiUtils.dpToPx(40.0F);
        Bitmap chicken = BusMapUtils.captureViewBitmap(UiUtils.createImageView(R.mipmap.chicken, width, height), width, height);
        chicken = BusMapUtils.scaleBitmap(chicken, width, height);
        MarkerOptions options = new MarkerOptions()
                .position(chickenLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(chicken))
                .anchor(0.5f, 0.5f)
                .snippet(BusMapUtils.CHICKEN_MARKER_ID)
                .zIndex(BusMapUtils.Z_INDEX_TOP);
        return aMap.addMarker(options);
    }

//===============================================================定位===============================================================

    private void clearMap() {
        // aMap.clear removes the map's overlays, including the pulse markers, and drawBusLine
        // re-adds those through addCenterMarkers. destroyMarkers then nulls the user markers so
        // the next location event recreates them.
        aMap.clear();
        destroyMarkers();
    }

    private void destroyMarkers() {
        if (selfMarker != null) {
            selfMarker.destroy();
            selfMarker = null;
        }
        if (locationDotMarker != null) {
            locationDotMarker.destroy();
            locationDotMarker = null;
        }
    }

    /**
     * 记录用户位置，首次定位时把地图移到该位置
     */
    private void moveToUserLocation(LatLng latLng, boolean changeFlag) {
        userLocation = latLng;
        if (mapCentered) {
            // 已经定位了，就不再设置中心
            return;
        }
        // A changeFlag of false still moves the camera but leaves mapCentered false, so a later
        // event with the flag set can center again. While pendingCenter is true, the route view
        // set by drawBusLine is kept.
        if (changeFlag) {
            mapCentered = true;
        }
        if (!pendingCenter) {
            Logger.error("moveCamera", "BusRouteMap");
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0F));
        }
    }

    /**
     * Ignored until both a position and the map exist. The position is stored before
     * moveCameraToRoute reads it. selfMarker is created on the first event; after loadHeadIcon has
     * run it is rebuilt on each event, and otherwise it is moved. The heading dot is created once
     * and handed to the sensor helper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationService.LocationChangeEvent event) {
        LatLng latLng = event.latLng;
        boolean changeFlag = event.changeFlag;
        if (latLng == null || aMap == null) {
            return;
        }
        moveToUserLocation(latLng, changeFlag);
        moveCameraToRoute();
        if (selfMarker == null) {
            selfMarker = MapHelper.addMyLocationMarker(aMap, userLocation, selfMarkerIcon, BusMapUtils.Z_INDEX_TOP);
            selfMarker.setClickable(false);
        } else if (selfIconSet) {
            selfMarker.destroy();
            selfMarker = MapHelper.addMyLocationMarker(aMap, userLocation, selfMarkerIcon, BusMapUtils.Z_INDEX_TOP);
            selfMarker.setClickable(false);
        } else {
            selfMarker.setPosition(userLocation);
        }
        if (locationDotMarker == null) {
            locationDotMarker = MapHelper.addRotatedMarker(aMap, userLocation, R.mipmap.my_location,
                    selfHeading, BusMapUtils.Z_INDEX_LOCATION_DOT);
            locationDotMarker.setClickable(false);
            addLocationMarker();
        } else {
            locationDotMarker.setPosition(userLocation);
        }
    }

    /**
     * State 3 means the page was stopped while showing, so coming back restarts polling; a hidden
     * page in state 2 stays idle. Bus icons are reloaded because stopTasks in onStop emptied the
     * icon lists.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadBusBitmaps();
        if (fragmentState == 3) {
            restartTasks();
        }
    }

    /**
     * Restarts location updates and refreshes the favourite star from stored state. onPause drops
     * the sensor helper, so a new one is built here and given the heading dot.
     */
    @Override
    public void onResume() {
        LocationService.getInstance().startLocation();
        super.onResume();
        BusHelper.checkStoredBusLine();
        if (!TextUtils.isEmpty(busLineId)) {
            updateFavoriteIcon(BusHelper.isBusLineIdFavorite(busLineId));
        }
        if (locationMarkerHelper != null) {
            locationMarkerHelper.registerSensor();
        } else {
            locationMarkerHelper = new LocationMarkerHelper(getActivity());
            if (locationMarkerHelper != null) {
                locationMarkerHelper.registerSensor();
                addLocationMarker();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshMainStoreIcon event) {
        if (!TextUtils.isEmpty(busLineId)) {
            updateFavoriteIcon(BusHelper.isBusLineIdFavorite(busLineId));
        }
    }

    private void addLocationMarker() {
        // 添加蓝点
        if (locationMarkerHelper != null && locationDotMarker != null) {
            locationMarkerHelper.setMarker(locationDotMarker);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationMarkerHelper != null) {
            locationMarkerHelper.unregisterSensor();
            locationMarkerHelper.setMarker(null);
            locationMarkerHelper = null;
        }
    }

    /**
     * Keeps state 2 so that onStart does not restart a hidden page; any other state becomes 3.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (fragmentState != 2) {
            fragmentState = 3;
        }
        stopTasks();
    }

    /**
     * Callback of BusHelper.fetchBusLineId. Setting busLineId and searchReady lets
     * fetchBusLocations start polling, and the twin map screen receives the id, line and name too.
     */
    @Override
    public void onStringResult(String busLineId) {
        this.busLineId = busLineId;
        searchReady = true;
        updateFavoriteIcon(BusHelper.isBusLineIdFavorite(this.busLineId));
        if (twinMap != null) {
            twinMap.updateFavoriteIcon(this.busLineId);
            twinMap.setBusLine(busLineItem, busLineName);
            twinMap.mCenterText.setText(busLineName);
        }
    }

    /**
     * busLineId is cleared first, so the restarted timers fetch nothing until fetchBusLineId
     * answers through onStringResult. routeLatLngs stays null until the route is drawn, so batches
     * arriving before then are not snapped.
     */
    private void applyBusLine(BusLineItem lineItem) {
        if (lineItem == null) {
            Logger.error("onGotProperGdBusLine: lineItem == null", "BusRouteMap");
            return;
        }
        // Stops polling before busLineId is cleared and the map is wiped, so no frame of the old
        // line plays on the new map.
        stopTasks();
        busLineId = "";
        routeLatLngs = null;
        currentLineId = lineItem.getBusLineId();
        // The display name is the text before the first "(", or the whole name without one.
        // Example: "1路(A--B)" gives "1路".
        busLineName = lineItem.getBusLineName().split("\\(")[0];
        terminalStation = lineItem.getTerminalStation();
        // Asynchronous; the id comes back through onStringResult.
        BusHelper.fetchBusLineId(lineItem.getBusLineName(), currentLineId, this);
        if (toEndText != null) {
            toEndText.setText("开往 " + terminalStation);
        }
        cameraFixed = false;
        clearMap();
        loadBusBitmaps();
        // Lets onShowHongbao place chicken markers once for the new line.
        ChickenCache.mockEnabled = true;
        restartTasks();
        // Draws the route, passing the previous polyline along. When drawing succeeds,
        // routeLatLngs enables snapping and drawBusLine adds the stations; when it returns null,
        // no stations are drawn and snapping stays off.
        MyBusLine myBusLine = BusMapUtils.drawBusLine(lineItem, getActivity(), aMap, routePolyline);
        if (myBusLine != null) {
            routePolyline = myBusLine.mPolyLine;
            routeLatLngs = myBusLine.latLngs;
            drawBusLine();
        }
        // Shows the route station nearest the last known position, and leaves the text unchanged
        // when the name is empty.
        if (nearStationText != null) {
            // 防止空指针
            String tip = BusMapUtils.findNearestStation(lineItem.getBusStations(), LocationService
                    .lastLatLng).stationName;
            if (!TextUtils.isEmpty(tip)) {
                nearStationText.setText(tip);
            }
        }
    }

    /**
     * On success, keeps up to two lines whose full names start with busLineName, prefers the one
     * whose terminal equals terminalStation, falls back to the first, and applies it. Once a
     * located result was accepted, a result from a search without a fix is ignored. An empty line
     * list shows a toast and changes nothing. On failure, it searches again with an empty city.
     */
    public void handleSearchResult(BusLineResult busLineResult, int rCode, boolean located) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (!located && busLineSearchFlag) {
                return;
            }
            if (busLineResult != null && busLineResult.getBusLines() != null && busLineResult
                    .getBusLines().size() == 0) {
                UiUtils.showShortToast("线路纠错中，暂无此线路信息");
                Logger.error("线路纠错中，暂无此线路信息", "BusRouteMap");
                return;
            }
            busLineSearchFlag = located;
            searchRetryCount = 1;
            matchedLines.clear();
            // Prefix match on the full AMap name: with busLineName "1路", both "1路(A--B)" and
            // "1路(B--A)" match. If none match, busLineItem stays null and applyBusLine logs and
            // returns.
            for (BusLineItem lineItem : busLineResult.getBusLines()) {
                if (!lineItem.getBusLineName().startsWith(busLineName)) {
                    continue;
                }
                matchedLines.add(lineItem);
                if (matchedLines.size() == 2) {
                    break;
                }
            }
            busLineId = "";
            currentLineId = "";
            busLineItem = null;
            if (matchedLines != null && matchedLines.size() > 0) {
                busLineItem = matchedLines.get(0);
                // An empty terminal takes the first match's terminal, so the loop below then picks
                // that first match.
                if (TextUtils.isEmpty(terminalStation)) {
                    terminalStation = busLineItem.getTerminalStation();
                }
            }
            for (BusLineItem lineItem : matchedLines) {
                if (TextUtils.equals(lineItem.getTerminalStation(), terminalStation)) {
                    this.busLineItem = lineItem;
                    break;
                }
            }
            applyBusLine(busLineItem);
        } else {
            // The counter starts at 1, so at most six retries are made, at counts 1 through 6.
            if (searchRetryCount < 7) {
                BusMapUtils.searchBusLineAsync(getActivity(), busLineName, "", this);
                searchRetryCount++;
            }
        }
    }

    /**
     * AMap callback of the asynchronous search. Whether a fix exists is read here, at delivery.
     */
    @Override
    public void onBusLineSearched(BusLineResult busLineResult, int rCode) {
        Logger.error("" + rCode, "BusRouteMap");
        handleSearchResult(busLineResult, rCode, LocationService.located);
    }

    /**
     * Moves the camera to the route's stations and sets pendingCenter so moveToUserLocation will
     * not undo that view. It adds the station markers, links myStationMarker if the user's station
     * is already known, re-adds the pulse markers removed by clearMap and rebuilds the station
     * label. When the user is already centered, it tries after 1.5 s to frame the user and the
     * nearest bus.
     */
    private void drawBusLine() {
        Logger.error("drawBusStations", "===========");
        if (aMap != null && busLineItem != null) {
            pendingCenter = true;
            BusMapUtils.moveCameraToStations(aMap, busLineItem);
        }
        stationMarkers = BusMapUtils.addStationMarkers(busLineItem, aMap);
        if (myStationName != null) {
            // 找到我的站点对应的marker
            for (Marker marker : stationMarkers) {
                if (TextUtils.equals(marker.getTitle(), myStationName)) {
                    myStationMarker = marker;
                    break;
                }
            }
        }
        addCenterMarkers();
        onCameraChangeFinish(null);
        if (mapCentered) {
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveCameraToRoute();
                }
            }, 1500L);
        }
    }

    /**
     * Becoming visible starts a background thread that sleeps 500 ms and then checks mapCentered
     * under a lock on the class object. Once mapCentered is set, the thread restarts the timers
     * and ends. Becoming hidden marks state 2 and stops polling.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstCreate) {
                loadBusBitmaps();
            }
            fragmentState = 1;
            new Thread(new Runnable() {
                public boolean running = true;

                @Override
                public void run() {
                    while (running) {
                        SystemClock.sleep(500L);
                        synchronized (BusRouteMapFragment.class) {
                            if (mapCentered) {
                                restartTasks();
                                running = false;
                            }
                        }
                    }
                }
            }).start();

        } else {
            fragmentState = 2;
            stopTasks();
        }
    }

    /**
     * Cancels and nulls both timers, unsubscribes pending requests and removes queued handler
     * messages, so no batch or frame of the old state runs later. It then cancels the animator,
     * destroys the bus markers and empties the queues, caches and selections below. With
     * lastBusList empty and endStation null, the next batch is treated as the first of a new line.
     */
    private void stopTasks() {
        if (busTask != null) {
            busTask.cancel();
            busTask = null;
        }
        if (busTimer != null) {
            busTimer.cancel();
            busTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        AppContext.unsubscribeAll(pendingTasks);
        // 清除尚未处理的消息
        handler.removeCallbacksAndMessages(null);
        if (stationAnimator != null) {
            stationAnimator.cancel();
        }
        for (Map.Entry<String, Marker> entry : busMarkers.entrySet()) {
            entry.getValue().destroy();
        }
        busMarkers.clear();
        busListQueue.clear();
        busListCache.clear();
        lastBusList.clear();
        selectedPlates.clear();
        busIconCache.clear();
        normalIcons.clear();
        reverseIcons.clear();
        currentBusList.clear();
        nearestSelected = false;
        minPointCache.clear();

        endStation = null;
    }

    /**
     * Unregisters from the event bus and stops the AnimationDrawable started in onCreateView.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        wifiAnimation.stop();
        wifiAnimation = null;
        super.onDestroy();
    }

    /**
     * Adds the two pulse markers hidden at (0, 0). updateStationMarkers moves the first to the
     * user's station, and selectStationMarker moves the second to a tapped station. Both are set
     * not to take taps.
     */
    private void addCenterMarkers() {
        myStationPulseMarker = MapHelper.addStationMarker(aMap, new LatLng(0.0, 0.0), "", 1, BusMapUtils.createAnimStationIcon());
        myStationPulseMarker.setAlpha(0.0F);
        myStationPulseMarker.setZIndex(BusMapUtils.Z_INDEX_MY_STATION_PULSE);
        myStationPulseMarker.setClickable(false);
        BusMapUtils.startMarkerAnimation(myStationPulseMarker, true);
        stationPulseMarker = MapHelper.addStationMarker(aMap, new LatLng(0.0, 0.0), "", 1, BusMapUtils.createAnimStationIcon());
        stationPulseMarker.setAlpha(0.0F);
        stationPulseMarker.setZIndex(BusMapUtils.Z_INDEX_STATION_PULSE);
        stationPulseMarker.setClickable(false);
        BusMapUtils.startMarkerAnimation(stationPulseMarker, false);
    }

    /**
     * 切换被点击站点marker的选中状态
     *
     * @param station 被点击的marker
     */
    private void selectStationMarker(Marker station) {
        String title = station.getTitle();
        String lastTitle = tappedStationMarker != null && !TextUtils.isEmpty(tappedStationMarker
                .getTitle()) ? tappedStationMarker.getTitle() : "";
        // Tapping a different station highlights it. Tapping the same one again clears the
        // highlight and sets tappedStationCleared, so a third tap highlights it again.
        if (!TextUtils.equals(lastTitle, title) || tappedStationCleared) {
            // 选中新的marker
            tappedStationCleared = false;
            if (tappedStationMarker != null) {
                tappedStationMarker.setIcon(BusMapUtils.createStationIcon());
            }
            stationPulseMarker.setAlpha(1.0F);
            stationPulseMarker.setPosition(station.getPosition());
            station.setIcon(BusMapUtils.createNearStationIcon());
        } else {
            if (tappedStationMarker != null) {
                // The same title on a different marker, as when two route markers share a station
                // name, moves the highlight to the new marker instead of clearing it.
                if (!TextUtils.equals(tappedStationMarker.getId(), station.getId())) {
                    // 取消selected
                    tappedStationMarker.setIcon(BusMapUtils.createStationIcon());
                    // 蓝色出现
                    stationPulseMarker.setAlpha(1.0F);
                    stationPulseMarker.setPosition(station.getPosition());
                    station.setIcon(BusMapUtils.createNearStationIcon());
                } else {
                    // 取消选中
                    station.setIcon(BusMapUtils.createStationIcon());
                    stationPulseMarker.setAlpha(0.0F);
                    tappedStationCleared = true;
                }
            }
        }
        tappedStationMarker = station;
    }

    /**
     * Runs for every batch but only does work while the user's station marker or its label is
     * missing, or when the server reports a new station name. It recolours the matching marker,
     * moves the pulse onto it, adds a label styled by the marker's snippet and restores the plain
     * icon of the station marked before. With no matching title, the name is stored and nothing
     * new is drawn.
     */
    private void updateStationMarkers(EachBusRouteBusLocation busLocation) {
        if (myStationMarker == null || (myStationHighlight == null || !TextUtils.equals
                (busLocation.mystationname, myStationName))) {
            myStationName = busLocation.mystationname;
            if (myStationHighlight != null) {
                myStationHighlight.remove();
            }
            if (stationMarkers == null || stationMarkers.size() == 0) {
                // 加载慢的情况
                return;
            }
            for (Marker marker : stationMarkers) {
                if (TextUtils.equals(marker.getTitle(), myStationName)) {
                    myStationMarker = marker;
                    myStationMarker.setIcon(BusMapUtils.createNearStationIcon());
                    myStationMarker.setZIndex(BusMapUtils.Z_INDEX_MY_STATION);
                    myStationMarker.setClickable(false);
                    myStationPulseMarker.setPosition(myStationMarker.getPosition());
                    myStationPulseMarker.setAlpha(1.0F);
                    myStationPulseMarker.setSnippet(myStationMarker.getSnippet());
                    myStationPulseMarker.setTitle(myStationMarker.getTitle());
                    String snippet = myStationMarker.getSnippet();
                    if (TextUtils.equals(snippet, BusMapUtils.NORMAL_STATION_MARKER_ID)) {
                        myStationHighlight = MapHelper.addInfoMarker(aMap, myStationMarker
                                .getPosition(), this.myStationName, true);
                    } else if (TextUtils.equals(snippet, BusMapUtils.END_STATION_MARKER_ID)) {
                        myStationHighlight = MapHelper.addNearInfoMarker(aMap, myStationMarker
                                .getPosition(), this.myStationName, true);
                    } else if (TextUtils.equals(snippet, BusMapUtils.FIRST_STATION_MARKER_ID)) {
                        myStationHighlight = MapHelper.addNearInfoMarker(aMap, myStationMarker
                                .getPosition(), this.myStationName, true);
                    }
                    if (lastStationMarker != null) {
                        // 移除上次染色点
                        lastStationMarker.setClickable(true);
                        lastStationMarker.setIcon(BusMapUtils.createStationIcon());
                        lastStationMarker.setZIndex(BusMapUtils.Z_INDEX_STATION);
                    }
                    lastStationMarker = myStationMarker;
                    break;
                }
            }
        }
    }

    /**
     * Called after each camera move. It destroys the given label and, when that label's title
     * equals myStationName, adds a new one at the same place in the style for the station's type.
     * Other cases, including a null argument, return null.
     */
    private Marker rebuildStationMarker(Marker myStationHighlight) {
        if (myStationHighlight != null) {
            myStationHighlight.destroy();
            if (TextUtils.equals(myStationHighlight.getTitle(), myStationName) && myStationMarker
                    != null) {
                String snippet = myStationMarker.getSnippet();
                if (TextUtils.equals(snippet, BusMapUtils.NORMAL_STATION_MARKER_ID)) {
                    return MapHelper.addInfoMarker(aMap, myStationMarker.getPosition(),
                            myStationName, true);
                } else if (TextUtils.equals(snippet, BusMapUtils.END_STATION_MARKER_ID)) {
                    return MapHelper.addNearInfoMarker(aMap, myStationMarker.getPosition(),
                            myStationName, true);
                } else if (TextUtils.equals(snippet, BusMapUtils.FIRST_STATION_MARKER_ID)) {
                    return MapHelper.addNearInfoMarker(aMap, myStationMarker.getPosition(),
                            myStationName, true);
                }
            }
        }
        return null;
    }

    /**
     * 移动视角到路程范围内
     */
    private void moveCameraToRoute() {
        // Frames the user and the nearest bus once four conditions hold: a first batch is waiting,
        // the user has been centered, the route view is set, and a nearest bus exists. It is
        // called from the first batch, from each location event and from a delayed step in
        // drawBusLine, so whichever comes last does the framing. The flags are then cleared so it
        // does not run again before the next reset.
        if (!pendingCamera) {
            return;
        }
        if (!mapCentered) {
            return;
        }
        if (!pendingCenter) {
            return;
        }
        if (nearestBus == null) {
            return;
        }
        Logger.error("handle camera", "=================");
        pendingCamera = false;
        pendingCenter = false;
        cameraFixed = true;
        BusMapUtils.moveCameraByDistance(aMap, userLocation, nearestBus.latLng, mapContainer);
    }

    public void initAnimators() {
        stationAnimator = ValueAnimator.ofInt(0, 100);
        // With busPeriod 3000, each frame lasts 2850 ms and ends just before the next poll is due.
        stationAnimator.setDuration(busPeriod - 150);
        stationAnimator.setInterpolator(new LinearInterpolator());
        busAnimator = ValueAnimator.ofInt(0, 100);
        busAnimator.setDuration(2400L);
        busAnimator.setInterpolator(new LinearInterpolator());
        stationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Also reached when stopTasks cancels a running frame, since ValueAnimator.cancel
            // calls onAnimationEnd after onAnimationCancel. The finished frame becomes the start
            // for the next one, is removed from the queue, and the next queued frame, if any, is
            // requested.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (busListQueue.size() > 0) {
                    lastBusList = currentBusList;
                }
                if (busListQueue.size() > 0) {
                    busListQueue.remove(0);
                }
                if (busListQueue.size() > 0) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Plays the head of busListQueue. Each bus takes its start position from the same plate in
     * lastBusList, selected buses get their card drawn, and markers are created or restyled.
     * Plates missing from the batch are hidden, and stationAnimator slides every marker from start
     * to end. The head stays queued until onAnimationEnd removes it.
     */
    public void moveBusMarkers() {
        refreshCount += 1;
        if (refreshCount % 2 == 0) {
            blinkCount += 1;
        }
        final List<BuslistBean> buslist = busListQueue.get(0);

        currentBusList = buslist;
        // 回收上一轮的车辆信息图标
        for (BitmapDescriptor busIcon : busIcons) {
            if (busIcon != null) {
                busIcon.recycle();
            }
        }
        busIcons.clear();


        for (int i = 0; i < buslist.size(); i++) {

            for (int y = 0; y < lastBusList.size(); y++) {
                if (buslist.get(i).plate.equals(lastBusList.get(y).plate)) {
                    buslist.get(i).prelatitude = lastBusList.get(y).latitude;
                    buslist.get(i).prelongitude = lastBusList.get(y).longitude;
                    break;
                }
            }
            // A plate missing from lastBusList starts at its new position, so a new bus appears
            // without sliding.
            if (buslist.get(i).prelatitude == null) {
                buslist.get(i).prelatitude = buslist
                        .get(i).latitude;
                buslist.get(i).prelongitude = buslist
                        .get(i).longitude;
            }
            // A move of 900 m or more is shown as a jump instead of a slide across the map.
            if (AMapUtils.calculateLineDistance(new LatLng(SystemUtils.parseDoubleSafe(buslist
                    .get(i).prelatitude), SystemUtils
                    .parseDoubleSafe(buslist.get(i).prelongitude)),
                    new LatLng(SystemUtils.parseDoubleSafe(buslist
                            .get(i).latitude), SystemUtils
                            .parseDoubleSafe(buslist.get(i)
                                    .longitude))) >= 900.0F) {
                buslist
                        .get(i).prelatitude = buslist
                        .get(i).latitude;
                buslist
                        .get(i).prelongitude = buslist
                        .get(i).longitude;
            }

            // Marks selected plates for a card even when the batch did not set isShow.
            for (String selectedPlate : selectedPlates) {
                if (selectedPlate.equals(buslist
                        .get(i).plate)) {
                    //之前已选中某车辆，不再进行修改
                    buslist.get(i).isShow = true;
                    break;
                }
            }

            // The card must be rendered into busIconCache before the marker below takes it as its
            // icon.
            if (buslist.get(i).isShow) {
                updateBusInfo(buslist
                        .get(i));
            }
            if ((busMarkers.get(buslist
                    .get(i).plate)) == null) {

                // Same rules as for existing markers. A selected bus shows its card, anchored near
                // its left edge. Otherwise, arrivetime "-1" with ring "1" uses normalIcons, "-1"
                // with any other ring uses reverseIcons, and any other arrivetime uses
                // normalIcons, each centred and cycling.
                Marker marker = aMap.addMarker(new MarkerOptions().anchor
                        (0.105f, 0.5f).zIndex(BusMapUtils.Z_INDEX_BUS).period(9));
                if (buslist
                        .get(i).isShow) {
                    marker.setIcon(busIconCache.get(buslist
                            .get(i).plate));
                    marker.setAnchor(0.105f, 0.5f);
                } else if ("-1".equals(buslist
                        .get(i).arrivetime)) {
                    if ("1".equals(buslist
                            .get(i).ring)) {
                        marker.setIcons(normalIcons);
                        marker.setAnchor(0.5f, 0.5f);
                        marker.setPeriod(9);
                    } else {
                        marker.setIcons(reverseIcons);
                        marker.setAnchor(0.5f, 0.5f);
                        marker.setPeriod(9);
                    }
                } else {
                    marker.setIcons(normalIcons);
                    marker.setAnchor(0.5f, 0.5f);
                    marker.setPeriod(9);
                }
                marker.setDisplayLevel(1);
                marker.setTitle(buslist
                        .get(i).plate);
                marker.setObject(buslist
                        .get(i));

                busMarkers.put(buslist
                        .get(i).plate, marker);
            } else {
                busMarkers.get(buslist
                        .get(i).plate).setTitle(buslist
                        .get(i).plate);
                busMarkers.get(buslist
                        .get(i).plate).setObject(buslist
                        .get(i));
                if (buslist
                        .get(i).isShow) {

                    busMarkers.get(buslist
                            .get(i).plate).setIcon(busIconCache.get(buslist
                            .get(i).plate));
                    busMarkers.get(buslist
                            .get(i).plate).setAnchor(0.105f, 0.5f);
                } else if ("-1".equals(buslist
                        .get(i).arrivetime)) {
                    if ("1".equals(buslist
                            .get(i).ring)) {
                        busMarkers.get(buslist
                                .get(i).plate)
                                .setIcons(normalIcons);
                        busMarkers.get(buslist
                                .get(i).plate)
                                .setAnchor(0.5f, 0.5f);
                        busMarkers.get(buslist
                                .get(i).plate)
                                .setPeriod(9);
                    } else {

                        busMarkers.get(buslist
                                .get(i).plate)
                                .setIcons(reverseIcons);
                        busMarkers.get(buslist
                                .get(i).plate)
                                .setAnchor(0.5f, 0.5f);
                        busMarkers.get(buslist
                                .get(i).plate)
                                .setPeriod(9);
                    }
                } else {
                    busMarkers.get(buslist
                            .get(i).plate)
                            .setIcons(normalIcons);
                    busMarkers.get(buslist
                            .get(i).plate)
                            .setAnchor(0.5f, 0.5f);
                    busMarkers.get(buslist
                            .get(i).plate)
                            .setPeriod(9);
                }

                busMarkers.get(buslist
                        .get(i).plate).setVisible(true);
            }

            // May add null for plates that never had a card; the recycle loop skips nulls.
            busIcons.add(busIconCache.get(buslist.get(i).plate));
        }
        // The top countdown follows the arrivetime of the nearest bus in the frame just applied.
        if (busMarkers.get(nearestPlate) != null) {
            String arriveminInfo = ((BuslistBean) busMarkers.get(nearestPlate).getObject()).arrivetime;
            BusHelper.bindArrivalStatus(nearMinutesText, nearTimeCouple, specificText,
                    arriveminInfo);
        }

        // Hidden, not destroyed, so a plate that comes back is made visible again in the
        // existing-marker branch.
        for (Map.Entry<String, Marker> entry : busMarkers.entrySet()) {
            String plate = entry.getKey();
            boolean isExisted = false;
            for (int i = 0; i < buslist.size(); i++) {
                if (plate.equals(buslist.get(i).plate)) {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                busMarkers.get(plate).setVisible(false);
            }
        }

        // The listener is replaced for each frame, so only the current batch is interpolated. The
        // interpolation is linear: with prelatitude 39.900, latitude 39.910 and value 50, the
        // marker sits at 39.905.
        stationAnimator.removeAllUpdateListeners();
        stationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                for (int i = 0; i < buslist.size(); i++) {
                    double longitude = SystemUtils.parseDoubleSafe(buslist.get
                            (i).prelongitude) + (SystemUtils.parseDoubleSafe(
                            buslist.get(i).longitude) - SystemUtils.parseDoubleSafe
                            (buslist.get(i).prelongitude)) * ((value + 0.0) /
                            100.0);
                    double latitude = SystemUtils.parseDoubleSafe(buslist.get(i)
                            .prelatitude) + (SystemUtils.parseDoubleSafe(buslist
                            .get(i).latitude) - SystemUtils.parseDoubleSafe(
                            buslist.get(i).prelatitude)) * ((value + 0.0) / 100.0);
                    busMarkers.get(buslist.get(i).plate).setPosition
                            (new LatLng(latitude, longitude));


                }
            }
        });
        // 执行frame a - b的动画
        if (!stationAnimator.isStarted() && !stationAnimator.isRunning()) {
            stationAnimator.start();
        }

    }

    /**
     * Tapping a selected bus deselects it and restores its cycling icons. Tapping another bus
     * selects it alone, gives the previously first-selected bus normalIcons and draws the new
     * card. The snippet then routes info labels, chicken markers and the three station types.
     * Returning true consumes the tap, so AMap's default marker handling does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        //点击公交车
        if (marker.getObject() instanceof BuslistBean) {
            boolean isExisted = false;
            for (String selectedPlate : selectedPlates) {
                if (((BuslistBean) marker.getObject()).plate.equals(selectedPlate)) {
                    isExisted = true;
                    // The break right after remove stops the loop before its iterator is used
                    // again on the changed list.
                    selectedPlates.remove(selectedPlate);
                    if ("-1".equals(((BuslistBean) marker.getObject()).arrivetime)) {
                        if ("1".equals(((BuslistBean) marker.getObject()).ring)) {
                            marker.setIcons(normalIcons);
                            marker.setPeriod(9);
                        } else {
                            marker.setIcons(reverseIcons);
                            marker.setPeriod(9);
                        }
                    } else {

                        marker.setIcons(normalIcons);
                        marker.setPeriod(9);
                    }
                    marker.setAnchor(0.5f, 0.5f);
                    break;
                }
            }
            if (!isExisted) {
                if (selectedPlates.size() != 0) {
                    for (Map.Entry<String, Marker> entry : busMarkers
                            .entrySet()) {
                        if (entry.getKey().equals(selectedPlates.get(0))) {
                            entry.getValue().setIcons(normalIcons);
                            entry.getValue().setAnchor(0.5f, 0.5f);
                        }
                    }
                }
                selectedPlates.clear();
                selectedPlates.add(((BuslistBean) marker.getObject()).plate);

                updateBusInfo((BuslistBean) marker.getObject());

                marker.setIcon(busIconCache.get(((BuslistBean) marker.getObject()).plate));
                marker.setAnchor(0.105f, 0.5f);
            }
        }
        String snippet = marker.getSnippet();
        if (TextUtils.equals(snippet, BusMapUtils.INFO_MARKER_TAG)) {
            openBusLineDetail(marker);
        } else if (TextUtils.equals(snippet, BusMapUtils.CHICKEN_MARKER_ID)) {
            claimRedBag(marker);
        } else if (TextUtils.equals(snippet, BusMapUtils.NORMAL_STATION_MARKER_ID)) {
            handleStationClick(marker, 1);
        } else if (TextUtils.equals(snippet, BusMapUtils.FIRST_STATION_MARKER_ID)) {
            handleStationClick(marker, 0);
        } else if (TextUtils.equals(snippet, BusMapUtils.END_STATION_MARKER_ID)) {
            handleStationClick(marker, 2);
        }
        return true;
    }

    /**
     * Opens BusRouteShowActivity with the label's title as the query and the current city.
     */
    private void openBusLineDetail(Marker marker) {
        Intent intent = new Intent(AppContext.context, BusRouteShowActivity.class);
        intent.putExtra("search", marker.getTitle());
        intent.putExtra("cityCode", LocationService.city);
        startActivity(intent);
    }

    /**
     * Requires the stored login flag. The marker is hidden and made unclickable rather than
     * removed, and the stored chicken count drops by one.
     */
    private void claimRedBag(Marker clickMarker) {
        if (SharedPrefsHelper.getInstance().getBoolean(getActivity(), SharedPrefsHelper
                .getInstance().getPhoneNumber(getActivity()))) {
            // 已经登录，此时领取红包
            startActivity(new Intent(getActivity(), RedBagAnimationActivity.class));
            ChickenCache.setChickenCount(ChickenCache.getChickenCount() - 1);
            clickMarker.setVisible(false);
            clickMarker.setClickable(false);
        } else {
            UiUtils.showLongToast("登陆后才能领取红包");
        }
    }

    /**
     * 处理站点marker的点击事件
     *
     * @param marker      被点击的marker
     * @param stationType 0为首站，1为普通站，2为终点站
     */
    private void handleStationClick(Marker marker, int stationType) {
        String title = marker.getTitle();
        String id = marker.getId();
        // The user's own station is ignored. First and terminal stations get a label but no
        // selection highlight. The one-entry cache makes taps toggle: tapping A adds its label and
        // records A, tapping A again removes the label through removeTempMarker and empties the
        // cache, and a third tap adds it again. Tapping B after A removes A's label and adds B's.
        if (!TextUtils.equals(title, myStationName)) {
            removeTempMarker();
            if (stationType != 0 && stationType != 2) {
                selectStationMarker(marker);
            }
            if (stationMarkerCache.get(title + id) == null) {
                if (stationType != 0 && stationType != 2) {
                    stationMarker = MapHelper.addInfoMarker(aMap, marker
                            .getPosition(), title, false);
                } else {
                    stationMarker = MapHelper.addNearInfoMarker(aMap, marker
                            .getPosition(), title, false);
                }
                stationMarkerCache.clear();
                stationMarkerCache.put(title + id, stationMarker);
            } else {
                stationMarkerCache.clear();
            }
        }
    }

    /**
     * 更新公交车信息，并根据marker画出其样式
     */
    private void updateBusInfo(BuslistBean bus) {
        // Fills the shared card view for one bus, then renders it into busIconCache, so every
        // setter must run before captureView. For arrivetime "-1", ring "1" alternates the next
        // station name with "已过站" every two frames, while any other ring shows bus.msg and
        // bus.adwords on the second background. Any other arrivetime alternates the next station
        // with distance and minutes.
        plateText.setText(bus.plate);
        busNameText.setText(bus.busline);
        crowdImage.setImageLevel(SystemUtils.parseIntSafe(bus.crowd));
        if ("-1".equals(bus.arrivetime)) {
            if ("1".equals(bus.ring)) {
                if (blinkCount % 2 != 0) {
                    busInfo.setVisibility(View.INVISIBLE);
                    adText.setVisibility(View.VISIBLE);
                    adText.setText("  " + bus.nextstationname);
                    adText.setCompoundDrawables(nextStationDrawable, null, null, null);
                    adText.setGravity(Gravity.CENTER_VERTICAL);
                    adText.setTextColor(0xff666666);
                    fullBg.setBackgroundResource(R.mipmap.mapbg_new1);
                } else {
                    adText.setVisibility(View.VISIBLE);
                    busInfo.setVisibility(View.INVISIBLE);
                    adText.setCompoundDrawables(null, null, null, null);
                    adText.setGravity(Gravity.CENTER);
                    adText.setText("已过站");
                    adText.setTextColor(0xff666666);
                    fullBg.setBackgroundResource(R.mipmap.mapbg_new1);
                }
                fullBg.setVisibility(View.VISIBLE);
                busImage.setImageResource(R.drawable.bus_icon1);
            } else {
                arriveTimeText.setText(bus.msg);
                minutesText.setText("");
                fullBg.setVisibility(View.VISIBLE);
                fullBg.setBackgroundResource(R.mipmap.mapbg2);
                busImage.setImageResource(R.drawable.bus_icon2);
                busInfo.setVisibility(View.INVISIBLE);
                adText.setVisibility(View.VISIBLE);
                adText.setTextColor(0xfff6ca55);
                adText.setGravity(Gravity.CENTER);
                adText.setText(bus.adwords);
                adText.setCompoundDrawables(null, null, null, null);
            }
            // When the nearest bus has passed, it is deselected, and nearestSelected makes the
            // handler pick a new nearest bus from the next batch.
            if (bus.plate != null && bus.plate.equals(nearestPlate)) {
                nearestSelected = true;
                selectedPlates.remove(bus.plate);
            }

        } else {
            if (bus.plate != null && bus.plate.equals(nearestPlate)) {
                nearestSelected = false;
            }
            if (blinkCount % 2 != 0) {
                busInfo.setVisibility(View.INVISIBLE);
                adText.setVisibility(View.VISIBLE);
                adText.setText("  " + bus.nextstationname);
                adText.setCompoundDrawables(nextStationDrawable, null, null, null);
                adText.setGravity(Gravity.CENTER_VERTICAL);
                adText.setTextColor(0xff666666);
            } else {
                adText.setVisibility(View.INVISIBLE);
                busInfo.setVisibility(View.VISIBLE);
                distanceText.setText(bus.distance);
                distanceUnitText.setText(" 公里");
                arriveTimeText.setText(bus.arrivetime + " ");
                minutesText.setText("分钟");
            }
            fullBg.setBackgroundResource(R.mipmap.mapbg_new1);
            fullBg.setVisibility(View.VISIBLE);
            busImage.setImageResource(R.drawable.bus_icon1);
        }
        // Alternates the bus image level on each frame.
        busImage.setImageLevel(refreshCount % 2);
        // The card size matches the 162 by 66 dp layout applied in captureView.
        BitmapDescriptor busCard = BitmapDescriptorFactory.fromBitmap(captureView(markerView, SystemUtils.dpToPx(AppContext.context, 162.0F), SystemUtils.dpToPx(AppContext.context, 66.0F)));
        busIconCache.put(bus.plate, busCard);
    }

    /**
     * Removes the label opened by the last station tap.
     */
    private void removeTempMarker() {
        if (stationMarker != null) {
            stationMarker.remove();
            stationMarker = null;
        }
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Rebuilds the user's station label after each camera move. drawBusLine also calls it directly
     * with a null position, which is not read.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        myStationHighlight = rebuildStationMarker(myStationHighlight);

    }

    /**
     * Turns on buildings and applies the custom map style once the map has loaded.
     */
    @Override
    public void onMapLoaded() {
        aMap.showBuildings(true);
        BusMapUtils.applyCustomStyle(getActivity(), aMap);
    }

    /**
     * car_detail opens the twin map with the current line and the latest batch. The star sends "2"
     * when the line is stored as a favourite and "1" when it is not, and the answer arrives in
     * onFavoriteChanged. Before the line id is known, the star only shows a wait toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img_parent:
                startActivity(new Intent(getContext(), MyActivity.class));
                break;
            case R.id.search_line_dest:
                openSearch();
                break;
            case R.id.img_send_news:
                if (BusHelper.isLoggedIn()) {
                    ActivityStack.startActivity(getActivity(), SendNewsActivity.class);
                } else {
                    UiUtils.showShortToast("登录后，才能上头条哦~");
                }
                break;
            case R.id.target_self_location:
                locateSelf();
                break;
            case R.id.img_reverse_new:
                reverseLine();
                break;
            case R.id.car_detail:
                BusHelper.openTwinMap(getActivity(), busLineId, busLineName, terminalStation,
                        new TwinMapBundle(busLocation, busLineItem));
                break;
            case R.id.iv_line_star_parent:
                long currentTimeMillis = ChickenCache.currentTimeMillis();
                if (TextUtils.isEmpty(busLineId)) {
                    UiUtils.showLongToast("正在努力加载中，请稍后再收藏");
                } else {
                    if (BusHelper.isBusLineIdFavorite(busLineId)) {
                        BusHelper.toggleFavorite(busLineId, "2",
                                currentTimeMillis, this, new LocalFavorite(busLineItem));
                    } else {
                        BusHelper.toggleFavorite(busLineId, "1",
                                currentTimeMillis, this, new LocalFavorite(busLineItem));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads nearby buses into nearBusEntity for the search screen. It is called from onCreateView,
     * after each fix through registerNearbyCallback, and on LocationMovedEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedPreSearch(LocationMovedEvent locationMovedEvent) {
        // 预先搜索一次
        BusHelper.loadNearBuses(new BusHelper.NearBusCallback() {
            @Override
            public void onNearBusesLoaded(ArrayList<NearBusEntity.NearBusBean> buslist) {
                nearBusEntity.buslist = buslist;
            }
        });
    }

    /**
     * Passes the pre-searched buses to the search screen and empties latLngList.
     */
    private void openSearch() {
        Intent searchIntent = new Intent(getActivity(), BusRouteSearchActivity.class);
        searchIntent.putExtra("data", nearBusEntity);
        startActivity(searchIntent);
        latLngList.clear();
    }

    /**
     * Callback of BusHelper.toggleFavorite; the star follows the stored state.
     */
    @Override
    public void onFavoriteChanged(String busLineId, boolean isStored) {
        updateFavoriteIcon(isStored);
    }

    /**
     * 重新定位并把地图移到自己的位置
     */
    public void locateSelf() {
        // Location starts asynchronously, so the camera moves to the position known now, and the
        // fresh fix arrives later through onLocationChanged.
        locationService.startLocation();
        BusMapUtils.moveCameraToPosition(aMap, userLocation);
    }

    /**
     * Measures and lays out the view at the card size, copies its drawing cache into a new bitmap,
     * then recycles the cache. Returns null for a null view, or when no cache could be drawn,
     * which is logged.
     */
    public Bitmap captureView(View view, int width, int height) {
        Bitmap bitmap = null;
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(SystemUtils.dpToPx(AppContext.context,
                    161.0F), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(SystemUtils
                    .dpToPx(AppContext.context, 66.0F), View.MeasureSpec.EXACTLY));
            view.layout(0, 0, SystemUtils.dpToPx(AppContext.context, 162.0F), SystemUtils.dpToPx
                    (AppContext.context, 66.0F));
            view.setDrawingCacheEnabled(true);
            Bitmap drawingCache = view.getDrawingCache();
            if (drawingCache == null) {
                Logger.error(new RuntimeException().toString() + "failed getViewBitmap" +
                        "(" + view + ")" + "view" +
                        ".ProcessImageToBlur");
            } else {
                bitmap = Bitmap.createBitmap(drawingCache);
                drawingCache.recycle();
                view.destroyDrawingCache();
            }

        }
        return bitmap;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventShowVerifyDialog(EventShowVerifyDialog eventShowVerifyDialog) {
        showVerifyDialog(eventShowVerifyDialog.activity);
    }

    /**
     * Opens a new dialog only when none is showing. A stored phone number switches the title to
     * ask the user to log in again.
     */
    public void showVerifyDialog(Activity activity) {
        if (verifyDialog == null || !verifyDialog.isShowing()) {
            verifyDialog = new CustomDialog(activity, this);
            if (!verifyDialog.isShowing()) {
                verifyDialog.show();
                if (!SharedPrefsHelper.getInstance().getPhoneNumber(activity).isEmpty()) {
                    verifyDialog.setTitleText("请重新登录");
                }
            }
        }
    }

    /**
     * Saves the phone number first so onCodeSubmitted can store it with the login, then requests a
     * code. codeSendCount goes up after each request and is sent with the next one.
     */
    @Override
    public void onPhoneSubmitted(String phone) {
        phoneNumber = phone;
        SharedPrefsHelper.getInstance().savePhoneNumber(AppContext.context, phoneNumber);
        ServiceHolder.appService.sendSmsTimes("getverifycode", codeSendCount).compose(ServiceHolder.applySchedulers()).subscribe(new
                DialogSubscriber() {
            @Override
            public void onNext(Object o) {
                handleSendResponse((CommonResponseEntity) o);
            }

            public void handleSendResponse(CommonResponseEntity obj) {
                super.onNext(obj);
            }

        });
        codeSendCount++;
    }

    /**
     * Sends the entered code for checking; the reply decides whether the dialog closes.
     */
    @Override
    public void onCodeSubmitted(String code) {
        verifyCode = code;
        ServiceHolder.appService.verifySmsCode("verifycode", verifyCode).compose(ServiceHolder.applySchedulers()).subscribe(new DialogSubscriber
                () {
            @Override
            public void onNext(Object o) {
                handleVerifyResponse((CommonResponseEntity) o);
            }

            // On "fail", the dialog stays open and shows the server's detail. Any other result
            // closes it, and only "success" stores the login and posts a DataSynEvent.
            public void handleVerifyResponse(CommonResponseEntity obj) {
                if (TextUtils.equals(obj.getResult(), "fail")) {
                    Toast.makeText(AppContext.context, obj.getDetail(), Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.equals(obj.getResult(), "success")) {
                        SharedPrefsHelper.getInstance().saveLoginInfo(AppContext.context,
                                phoneNumber, obj.getToken(), obj.getUid());
                        SharedPrefsHelper.getInstance().putBoolean(AppContext.context,
                                SharedPrefsHelper.getInstance().getPhoneNumber(AppContext.context), true);
                        BusUtil.post(new DataSynEvent());
                    }
                    verifyDialog.dismiss();
                }
            }
        });
    }

    /**
     * Requests located recommendations when the location service reports a fix.
     */
    private void registerLocationCallback() {
        if (locationService != null) {
            locationService.addListener(new LocationService.LocationChangedListener() {
                @Override
                public void onLocated() {
                    requestRecommendLines(4, true);
                }
            });
        }
    }

    /**
     * Repeats the nearby-bus pre-search when the location service reports a fix.
     */
    private void registerNearbyCallback() {
        if (locationService != null) {
            locationService.addListener(new LocationService.LocationChangedListener() {
                @Override
                public void onLocated() {
                    onNeedPreSearch(null);
                }
            });
        }
    }

    /**
     * 展示推荐线路，同时更新界面并搜索第一条线路
     */
    private void applyRecommendLines(int limit, final boolean located, final RemarkBusLineInfo
            busLineInfo) {
        // Once a located result has been applied, later non-located results are ignored. Before
        // that, a non-located result is applied and a later located one replaces it. Example:
        // not-located then located applies both; located then not-located applies only the first.
        if (remarkLoaded) {
            if (!located) {
                return;
            }
        } else if (located) {
            remarkLoaded = true;
        }
        busLineItem = null;
        lineItems.clear();
        busTitleAdapter.notifyDataSetChanged();
        // The list is capped at limit. Example: limit 4 with two suggestions shows two; with no
        // suggestions the strip stays empty and no search runs.
        int length = busLineInfo.data.size();
        if (limit > length) {
            limit = length;
        }
        if (length > 0) {
            lineItems.addAll(busLineInfo.data.subList(0, limit));
            busTitleAdapter.refresh(located);
            busTitleAdapter.setSelectedPosition(0);
            terminalStation = lineItems.get(0).endstationname;
            toEndText.setText("开往 " + (TextUtils.isEmpty(terminalStation) ? "" : terminalStation));
            nearStationText.setText(busLineInfo.data.get(0).mystationname);
            String arriveminInfo = busLineInfo.data.get(0).arrivemin;
            // Keeps only the digits and restores a leading minus. Example: "-3分钟" gives "-3", and
            // "5分" gives "5".
            String minutes = Pattern.compile("[^0-9]").matcher(arriveminInfo).replaceAll("")
                    .trim();
            if (arriveminInfo.startsWith("-")) {
                minutes = "-" + minutes;
            }
            BusHelper.bindArrivalStatus(nearMinutesText, nearTimeCouple, specificText, minutes);
            // Slides the recommendation panel back to translationY 0 over 600 ms.
            ObjectAnimator.ofFloat(recommendLayout, "translationY", recommendLayout
                    .getTranslationY(), 0.0F).setDuration(600L).start();

            // The line search runs synchronously on a worker thread, where busLineName is also
            // set, and results are posted back to the main thread for handleSearchResult. A null
            // result is passed with code 20, and handleSearchResult retries asynchronously
            // whenever the code differs from CODE_AMAP_SUCCESS.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    busLineName = busLineInfo.data.get(0).busline;
                    final BusLineResult result = BusMapUtils.searchBusLine(getActivity(),
                            busLineName, busLineInfo.data.get(0).city);
                    if (result != null) {
                        if (result.getBusLines() != null) {
                            AppContext.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleSearchResult(result, AMapException.CODE_AMAP_SUCCESS, located);
                                }
                            });
                        } else {
                            // Toast needs the main thread's looper.
                            AppContext.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.showLongToast("未查询到公交线路");
                                }
                            });
                        }
                    } else {
                        AppContext.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleSearchResult(result, 20, located);
                            }
                        });

                    }
                }
            }).start();

        }
    }

    /**
     * 获取线路信息
     */
    private void requestRecommendLines(final int limit, final boolean located) {
        // When the city name contains 北京, the server's suggestions are used, and
        // fetchRecommendLines falls back to nearby lines on error. Elsewhere, nearby lines are
        // loaded directly.
        if (LocationService.city.contains("北京")) {
            Logger.error("getRecommendLineFromServer", "BusRouteMap");
            fetchRecommendLines(limit, located);
        } else {
            Logger.error("getNearestLineFromGaoDe", "BusRouteMap");
            fetchNearestLines(limit, located);
        }
    }

    /**
     * Posts the result to the main thread before applyRecommendLines touches views.
     */
    private void fetchNearestLines(final int limit, final boolean located) {
        BusHelper.loadNearbyBusLines(limit, new BusHelper.BusLinesCallback() {
            @Override
            public void onBusLinesFetched(final RemarkBusLineInfo busLineInfo) {
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyRecommendLines(limit, located, busLineInfo);
                    }
                });
            }

        });

    }

    /**
     * 获取推荐线路，并更新线路标题
     *
     * @param limit   取得的有效结果最大个数
     * @param located 是否定位
     */
    private void fetchRecommendLines(final int limit, final boolean located) {
        // A device UUID is sent only when there is no uid; a logged-in user sends the uid with an
        // empty udid.
        String uid = SharedPrefsHelper.getInstance().getUid(getActivity());
        String udid = TextUtils.isEmpty(uid) ? DeviceIdUtils.getUuid() : "";
        ServiceHolder.busService.remarkBusLine("bus/suggest?", udid, uid, LocationService.getInstance()
                .getLatitudeText(), LocationService.getInstance().getLongitudeText()).compose(ServiceHolder.applySchedulers()).subscribe(new
                DialogSubscriber() {
            @Override
            public void onNext(Object o) {
                handleLines((RemarkBusLineInfo) o);
            }

            public void handleLines(RemarkBusLineInfo obj) {
                applyRecommendLines(limit, located, obj);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // 失败时改为查询附近线路
                fetchNearestLines(limit, located);
            }
        });
    }

    /**
     * Forgets the current line, moves the camera to the last known position and requests located
     * recommendations for the new city.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealCityChanged(LocationService.CityChangeEvent event) {
        Logger.error(event.lastCity + "======" + event.nowCity, "BusRouteMap");
        busLineId = "";
        terminalStation = "";
        currentLineId = "";
        busLineName = "";
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(LocationService.lastLatLng));
        }
        requestRecommendLines(4, true);
    }
}
