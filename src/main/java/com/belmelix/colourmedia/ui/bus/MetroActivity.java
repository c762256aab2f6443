/*
 * Shows one line's timetable, fare and station list in a drag panel, with a MetroFragment in
 * twin_container. The fragment gets its arguments from the launch intent. setBusLine fills the
 * header views and builds the StationAdapter. onBusLocationReceived feeds bus positions into that
 * adapter, and row or refresh taps change its selection. The adapter's fields selectedPosition,
 * currentBusLocation, nextBusLocation and loadingHint are the shared state that every path reads
 * and writes before notifyDataSetChanged.
 */
package com.belmelix.colourmedia.ui.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.belmelix.colourmedia.adapter.StationAdapter;
import com.belmelix.colourmedia.common.bus.ChickenCache;
import com.belmelix.colourmedia.common.view.DragLayout;
import com.belmelix.colourmedia.data.response.EachBusRouteBusLocation;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.FormatUtils;
import com.belmelix.common.utils.FragmentUtils;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.UiUtils;
import com.facebook.device.yearclass.YearClass;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered as the station list's item listener in setBusLine, so row taps reach onItemClick.
 */
public class MetroActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.title_bar_left_fl)
    FrameLayout titleBarLeft;
    @BindView(R.id.title_bar_center_tv)
    TextView mCenterText;
    @BindView(R.id.bottom_self_location)
    ImageView mSelfLocation;
    @BindView(R.id.fl_overlayer)
    View fl_overlayer;
    @BindView(R.id.map_list)
    ImageView mMapList;
    @BindView(R.id.tv_start_time)
    TextView mTvStartTime;
    @BindView(R.id.tv_end_time)
    TextView mTvEndTime;
    @BindView(R.id.station_list)
    ListView mStationList;
    @BindView(R.id.start_station)
    TextView mStartStation;
    @BindView(R.id.end_station)
    TextView mEndStation;
    @BindView(R.id.ticket_price)
    TextView mTicketPrice;
    @BindView(R.id.panel)
    LinearLayout panel;
    @BindView(R.id.start_end_time)
    LinearLayout start_end_time;
    @BindView(R.id.drag_layout)
    DragLayout dragLayout;

    /**
     * Built in initFromIntent. setBusLine reads its stationName and writes its endStation.
     */
    MetroFragment twinFragment;
    /**
     * Null until setBusLine gets a non-null line. updateBusStatusText and indexOfStation read it.
     */
    BusLineItem busLine;
    /**
     * Placeholder so selectedPosition and the other fields are readable before setBusLine swaps in
     * the real adapter.
     */
    StationAdapter stationAdapter = new StationAdapter(null, "");

    /**
     * Taken from the "bus" extra and read only by hasBusList. The parameters of the same name in
     * the methods below shadow it, so updates never replace it.
     */
    EachBusRouteBusLocation busLocation;
    boolean isFirstLoad;
    private int count = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro);
        UiUtils.setFullScreen(getWindow());
        // Must follow setContentView so the views exist, and precede initFromIntent, which uses
        // mCenterText and dragLayout.
        ButterKnife.bind(this);
        initFromIntent(getIntent());
    }


    private void initFromIntent(Intent intent) {

        // An absent extra gives null here.
        busLocation = (EachBusRouteBusLocation) intent.getSerializableExtra("bus");
        String buslinename = intent.getStringExtra("buslinename");
        String buslineid = intent.getStringExtra("buslineid");
        String endstation = intent.getStringExtra("endstation");
        String city = intent.getStringExtra("city");

        mCenterText.setText(buslinename);

        twinFragment = new MetroFragment();
        // coordinates[0] is used as latitude and coordinates[1] as longitude, read once at creation.
        twinFragment.myLatLng = new LatLng(LocationService.getInstance().coordinates[0], LocationService.getInstance().coordinates[1]);
        dragLayout.setOnSlidingChangeListener(new DragLayout.SlidingChangeListener() {
            @Override
            public void onSlide(float fraction, int direction) {
                // Overlay alpha follows the drag. With fraction 0.25, an upward slide gives alpha
                // 0.25 and a downward one 0.75.
                if (direction == DragLayout.DIRECTION_UP) {
                    fl_overlayer.setAlpha(fraction);
                }
                if (direction == DragLayout.DIRECTION_DOWN) {
                    fl_overlayer.setAlpha(1 - fraction);
                }

            }

            @Override
            public void onStateChanged(int newState) {
                // On reaching the up state the list scrolls the selected row to a quarter of the
                // screen width from the top, for example 270 px on a 1080 px-wide screen. With
                // nothing selected (-1) it does not scroll.
                switch (newState) {
                    case DragLayout.DIRECTION_UP:
                        mMapList.setImageResource(R.drawable.selector_map_list);
                        if (stationAdapter.selectedPosition != -1) {
                            mStationList.setSelectionFromTop(stationAdapter.selectedPosition, UiUtils.screenWidth / 4);
                        }
                        break;
                    case DragLayout.DIRECTION_DOWN:
                        mMapList.setImageResource(R.drawable.selector_list);
                        break;

                }

            }
        });
        // Arguments must be attached before the fragment is added by replaceFragment, and the
        // fragment reads them from there.
        Bundle bundle = new Bundle();
        bundle.putString("buslineid", buslineid);
        bundle.putString("buslinename", buslinename);
        bundle.putString("endstation", endstation);
        bundle.putString("city", city);
        bundle.putBoolean("isTwin", true);
        twinFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getSupportFragmentManager(), twinFragment, R.id.twin_container, MetroFragment.class);
    }


    /**
     * A single handler for five views, wired through MetroActivity_ViewBinding and dispatched by
     * view id.
     */
    @OnClick({R.id.title_bar_left_fl, R.id.refresh_info, R.id.map_list_parent, R.id.bottom_self_location, R.id.reverse_parent})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.bottom_self_location:
                if (twinFragment != null) {
                    twinFragment.refreshMap();
                }
                break;
            case R.id.reverse_parent:
                if (twinFragment != null) {
                    twinFragment.switchLine();
                }
                break;
            case R.id.map_list_parent:
                // Only the two settled states, expanded and collapsed, toggle. In any other state
                // the tap does nothing.
                if (dragLayout.getSlideState() == DragLayout.STATE_EXPANDED) {
                    dragLayout.collapse();
                } else if (dragLayout.getSlideState() == DragLayout.STATE_COLLAPSED) {
                    dragLayout.expand();
                }
                break;
            case R.id.refresh_info:
                // Refresh replays a tap on the current row, which clears nextBusLocation. If
                // nothing is selected, -1 is passed through and stays selected.
                onItemClick(null, null, stationAdapter.selectedPosition, 0);
                break;
        }
    }

    /**
     * Picks loadingHint from whole hours. If there are buses, it shows the fetching text. With
     * none, a first bus at 06:xx and a last bus at 00:xx give the range 6 to 24: at 23:40 the hour
     * 23 is inside, so it shows waiting, and at 03:00 it shows not operating. A last bus at 22:30
     * gives hour 22, so 22:59 still counts as in service.
     */
    private void updateBusStatusText(EachBusRouteBusLocation busList) {
        // Starts empty so that a null busList takes the size-0 branch.
        ArrayList<?> unPassBus = new ArrayList<>();
        if (busList != null) {
            unPassBus = BusMapUtils.filterValidBuses(busList.buslist);
        }
        Logger.error(unPassBus.size() + "", "unPassBus");
        if (unPassBus.size() == 0) {
            if (busLine != null) {
                Date firstBusTime = busLine.getFirstBusTime();
                Date lastBusTime = busLine.getLastBusTime();
                int startHour = ChickenCache.getHourOfDay(firstBusTime);
                int endHour = ChickenCache.getHourOfDay(lastBusTime);
                // getHourOfDay returning -100 is treated as no time, which falls back to the waiting
                // text.
                if (startHour != -100 && endHour != -100) {
                    // A last bus in the midnight hour would otherwise make every current hour fall
                    // outside the range.
                    if (endHour == 0) {
                        endHour = 24;
                    }
                    int nowHour = ChickenCache.getHourOfDay(new Date());
                    if (nowHour >= startHour && nowHour <= endHour) {
                        stationAdapter.loadingHint = "等待发车";
                    } else {
                        stationAdapter.loadingHint = "不在运营时间";
                    }
                } else {
                    stationAdapter.loadingHint = "等待发车";
                }
            } else {
                stationAdapter.loadingHint = "等待发车";
            }
        } else {
            stationAdapter.loadingHint = "实时信息获取中...";
        }
    }

    /**
     * 显示到达某站某公交车的时间
     */
    private void applyBusLocation(EachBusRouteBusLocation busLocation, boolean isClicked) {
        // Clicked results only fill nextBusLocation and leave the selection alone. Other results
        // replace currentBusLocation and may pick the selection.
        if (isClicked) {
            updateBusStatusText(busLocation);
            stationAdapter.nextBusLocation = busLocation;
            stationAdapter.notifyDataSetChanged();
        } else {
            // Must be read before currentBusLocation is overwritten below.
            boolean first = stationAdapter.currentBusLocation == null;
            stationAdapter.currentBusLocation = busLocation;
            stationAdapter.nearestStationName = busLocation.mystationname;
            // Auto-selects the nearest station only while the user has selected nothing. Once a
            // row is set, later updates keep it.
            if (stationAdapter.selectedPosition == -1) {
                updateBusStatusText(busLocation);
                stationAdapter.selectedPosition = BusMapUtils.indexOfStation(busLine, stationAdapter.nearestStationName);
            }
            stationAdapter.notifyDataSetChanged();
            // The scroll is scheduled only for the first location the current adapter receives. A
            // new adapter from setBusLine starts with it null again.
            if (first && mStationList != null) {
                // The starting value is overwritten in both branches: 1000 ms on devices of year
                // class 2015 or newer, 2000 ms on older ones.
                int delay = 1000;
                int year = YearClass.get(getApplicationContext());
                if (year >= YearClass.CLASS_2015) {
                    // 较新的设备，延迟较短
                    delay = 1000;
                } else {
                    // 较旧的设备，延迟较长
                    delay = 2000;
                }
                // The runnable holds the activity until it runs, even if the screen closes during
                // the delay.
                AppContext.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // selectedPosition is read when this runs, not when it was posted, so a click
                        // during the delay wins.
                        mStationList.setSelectionFromTop(stationAdapter.selectedPosition, UiUtils.screenWidth / 4);
                    }
                }, delay);
            }
        }
    }

    private boolean hasBusList() {
        // True only when the field is set and its buslist has at least one entry.
        return busLocation != null && busLocation.buslist != null && busLocation.buslist.size() > 0;
    }


    /**
     * The argument must be non-null, because isClicked is read from it. stationAdapter is set at
     * construction and only ever replaced, so the null check always passes here.
     */
    public void onBusLocationReceived(EachBusRouteBusLocation busLocation) {
        if (stationAdapter != null) {
            applyBusLocation(busLocation, busLocation.isClicked);
        }
    }

    /**
     * Also reached from the refresh button with null parent and view; only position is used.
     * Clears nextBusLocation until the next clicked result sets it, and stops auto-scrolling.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        stationAdapter.forward = false;
        stationAdapter.selectedPosition = position;
        stationAdapter.nextBusLocation = null;
        stationAdapter.notifyDataSetChanged();
    }

    /**
     * A null line is ignored. Otherwise the adapter is replaced, so currentBusLocation, loadingHint
     * and nearestStationName set on the old one are lost. It needs twinFragment, so call only after
     * onCreate.
     */
    public void setBusLine(BusLineItem busline, String busLineName, int selectedIndex) {
        // Reads the fare, timetable and stations from the line. It then rebuilds the list and
        // restores the given selection.
        if (busline != null) {
            busLine = busline;
            String basicPrice = FormatUtils.trimFloat(busline.getBasicPrice());
            String totalPrice = FormatUtils.trimFloat(busline.getTotalPrice());
            String originatingStation = busline.getOriginatingStation();
            String terminalStation = busline.getTerminalStation();
            String firstTimeString = FormatUtils.formatTime(busline.getFirstBusTime()); //24小时制
            String endTimeString = FormatUtils.formatTime(busline.getLastBusTime());
            String priceString;
            // If either time is blank, both fall back together to 06:00 and 22:00, so a single
            // blank never pairs with a real time.
            if (TextUtils.equals(firstTimeString, "") || TextUtils.equals(endTimeString, "")) {
                firstTimeString = "06:00";
                endTimeString = "22:00";
            }
            List<BusStationItem> list = busline.getBusStations(); //途径的公交站点

            mTvStartTime.setText(firstTimeString);
            // A last bus at "00:00" is shown as "24:00", so a range reads 06:00-24:00 rather than
            // ending at zero.
            mTvEndTime.setText(TextUtils.equals(endTimeString, "00:00") ? "24:00" : endTimeString);
            mStartStation.setText(originatingStation);
            mEndStation.setText(terminalStation);
            twinFragment.endStation = terminalStation;
            // Equal prices give one figure, such as "票价 2 元". With 2 and 5 it shows the range "票价
            // 2-5 元".
            if (TextUtils.equals(basicPrice, totalPrice)) {
                priceString = "票价 " + basicPrice + " 元";
            } else {
                priceString = "票价 " + basicPrice + "-" + totalPrice + " 元";
            }
            mTicketPrice.setText(priceString);

            stationAdapter = new StationAdapter(list, twinFragment.stationName);//上车站点 下车站点
            // -1 means no selection, which skips the scroll below.
            stationAdapter.selectedPosition = selectedIndex;
            stationAdapter.wifiAvailable = false;
            mStationList.setAdapter(stationAdapter);

            if (stationAdapter.selectedPosition != -1) {
                mStationList.setSelectionFromTop(stationAdapter.selectedPosition, UiUtils.screenWidth / 4);
            }
            // Set after the new adapter, so taps always act on the current station list.
            mStationList.setOnItemClickListener(this);
        }
    }
}
