/*
 * Feeds a ListView with one row per bus station on a line and marks where buses are. getView draws
 * each row in one of three layouts picked by getItemViewType: a plain row, an expanded row for
 * selectedPosition listing up to three upcoming buses, or a row for the selected station when
 * wifiAvailable is false. Callers set the public fields such as currentBusLocation,
 * nextBusLocation, selectedPosition, wifiAvailable and forward, and getView reads them each time
 * it runs. stationIndexes maps station names to positions and is used to count stops between a bus
 * and the selected station.
 */
package com.belmelix.colourmedia.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.busline.BusStationItem;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.data.response.BuslistBean;
import com.belmelix.colourmedia.data.response.EachBusRouteBusLocation;
import com.belmelix.colourmedia.ui.bus.BusMapUtils;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.FormatUtils;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StationAdapter extends BaseAdapter {

    /**
     * ListView requires every id returned by getItemViewType to lie between 0 and getViewTypeCount
     * minus one, so these three ids must stay within this count.
     */
    final int viewTypeCount = 3;
    final int TYPE_NORMAL = 0;
    final int TYPE_SELECTED = 1;
    final int TYPE_NO_CAR = 2;
    List<BusStationItem> stations = new ArrayList<>();
    public EachBusRouteBusLocation currentBusLocation;
    public EachBusRouteBusLocation nextBusLocation;
    /**
     * Maps each station name to its index in stations; it is built once in the constructor, so
     * later changes to the passed-in list are not reflected here.
     */
    HashMap<String, Integer> stationIndexes = new HashMap<>();
    public String nearestStationName = "";
    /**
     * -1 means no row is selected, so every row uses TYPE_NORMAL.
     */
    public int selectedPosition;
    public boolean wifiAvailable;
    /**
     * Text put into geting_info of the selected row each time that row is drawn.
     */
    public String loadingHint = "实时信息获取中...";
    /**
     * Chooses which location feed the selected row reads: currentBusLocation when true,
     * nextBusLocation when false.
     */
    public boolean forward = true;

    /**
     * With null stations the adapter keeps its empty list and empty nearestStationName. If two
     * stations share a name, put overwrites, so the later index wins: names A, B, A give A mapped
     * to 2 and B to 1.
     */
    public StationAdapter(List<BusStationItem> stations, String nearestStationName) {
        super();
        selectedPosition = -1;
        if (stations != null) {
            this.stations = stations;
            this.nearestStationName = nearestStationName;
            this.stationIndexes = new HashMap<>(stations.size());
            for (int i = 0; i < stations.size(); i++) {
                stationIndexes.put(stations.get(i).getBusStationName(), i);
            }
        }
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return getStation(position);
    }

    public BusStationItem getStation(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the row at selectedPosition gets a special type: TYPE_SELECTED when wifiAvailable, else
     * TYPE_NO_CAR. With selectedPosition 4 and wifiAvailable false, row 4 is type 2 and every
     * other row is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        return position == selectedPosition ? (wifiAvailable ? TYPE_SELECTED : TYPE_NO_CAR) : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    /**
     * Builds or recycles the row view, works out whether a bus is at or before this station, then
     * fills the holder that matches the row's type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderNormal normalHolder = null;
        ViewHolderSelected selectedHolder = null;
        View view = null;
        BusStationItem item = getStation(position);
        int type = getItemViewType(position);
        // Each new view gets its holder stored as the tag, so a recycled view later skips the id
        // lookups.
        if (convertView == null) {
            switch (type) {
                case TYPE_NORMAL:
                    view = AppContext.layoutInflater.inflate(R.layout.twin_list_item_n, parent, false);
                    normalHolder = new ViewHolderNormal(view);
                    view.setTag(normalHolder);
                    break;
                case TYPE_SELECTED:
                    view = AppContext.layoutInflater.inflate(R.layout.twin_list_item_s, parent, false);
                    selectedHolder = new ViewHolderSelected(view);
                    view.setTag(selectedHolder);
                    break;
                case TYPE_NO_CAR:
                    view = AppContext.layoutInflater.inflate(R.layout.twin_list_item_no_car, parent, false);
                    normalHolder = new ViewHolderNormal(view);
                    view.setTag(normalHolder);
                    break;
            }
        } else {
            // The tag cast relies on ListView handing back a convertView of the same type as this
            // position, as reported through getItemViewType and getViewTypeCount; changing the
            // types without the count would break it.
            view = convertView;
            switch (type) {
                case TYPE_NORMAL:
                    normalHolder = (ViewHolderNormal) view.getTag();
                    break;
                case TYPE_SELECTED:
                    selectedHolder = (ViewHolderSelected) view.getTag();
                    break;
                case TYPE_NO_CAR:
                    normalHolder = (ViewHolderNormal) view.getTag();
                    break;
            }
        }
        String stationName = item.getBusStationName();

        // status[0] drives the bus_middle marker and status[1] the bus_top marker; both stay false
        // when there is no current bus list.
        boolean[] status = {false, false};

        if (currentBusLocation != null && currentBusLocation.buslist != null) {
            status = BusMapUtils.checkBusApproaching(currentBusLocation.buslist, stationName, item);
        }
        // The suffix is added after the approach check, so checkBusApproaching sees the plain
        // station name.
        if (TextUtils.equals(stationName, nearestStationName)) {
            stationName += "（离我最近）";
        }
        // On the first row bus_top is hidden further down for normal and selected rows, so a bus
        // flagged at the top is shown on the middle marker instead.
        if (position == 0 && status[1]) {
            status[0] = true;
        }
        switch (type) {
            case TYPE_NORMAL:
                normalHolder.station_name.setText(stationName);
                normalHolder.bus_middle.setVisibility(status[0] ? View.VISIBLE : View.INVISIBLE);
                normalHolder.bus_top.setVisibility(status[1] ? View.VISIBLE : View.INVISIBLE);
                // 首站隐藏上方连线，末站隐藏下方连线
                if (position == 0) {
                    normalHolder.bus_top.setVisibility(View.INVISIBLE);
                    normalHolder.line1.setVisibility(View.INVISIBLE);
                    normalHolder.line3.setVisibility(View.VISIBLE);
                } else if (position == getCount() - 1) {
                    normalHolder.line1.setVisibility(View.VISIBLE);
                    normalHolder.line3.setVisibility(View.INVISIBLE);
                } else {
                    normalHolder.line1.setVisibility(View.VISIBLE);
                    normalHolder.line3.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_SELECTED:
                selectedHolder.station_name.setText(stationName);
                // Picks the bus list for the travel direction; it stays null if that direction's
                // location is null.
                ArrayList<BuslistBean> buses = null;
                if (forward) {
                    if (currentBusLocation != null) {
                        buses = currentBusLocation.buslist;
                    }
                } else {
                    if (nextBusLocation != null) {
                        buses = nextBusLocation.buslist;
                    }
                }
                ArrayList<BuslistBean> upcomingBuses = new ArrayList<>();
                ArrayList<BuslistBean> validBuses = new ArrayList<>();
                // filterValidBuses is only called when currentBusLocation exists, even when
                // forward is false and buses came from nextBusLocation; otherwise validBuses stays
                // empty and the loading text shows.
                if (currentBusLocation != null) {
                    validBuses = BusMapUtils.filterValidBuses(buses);
                }
                if (validBuses.size() == 0) {
                    selectedHolder.carsTime.setVisibility(View.INVISIBLE);
                    selectedHolder.geting_info.setVisibility(View.VISIBLE);
                } else {
                    selectedHolder.carsTime.setVisibility(View.VISIBLE);
                    selectedHolder.geting_info.setVisibility(View.INVISIBLE);
                    // Upcoming buses are only chosen when at least one valid bus exists; otherwise
                    // upcomingBuses stays empty and case 0 below applies.
                    upcomingBuses = BusMapUtils.pickUpcomingBuses(validBuses, stationIndexes, item.getBusStationName());
                }
                // The hint is set on every bind, visible or not, so a recycled row never keeps
                // older text.
                selectedHolder.geting_info.setText(loadingHint);
                // Only counts 0 to 3 have a case, and slot n shows bus n of upcomingBuses; case 0
                // leaves the group visibilities as they were.
                switch (upcomingBuses.size()) {
                    case 0: // 没有车
                        selectedHolder.geting_info.setVisibility(View.VISIBLE);
                        selectedHolder.carsTime.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        selectedHolder.group1.setVisibility(View.VISIBLE);
                        selectedHolder.group2.setVisibility(View.INVISIBLE);
                        selectedHolder.group3.setVisibility(View.INVISIBLE);
                        bindFirstBus(selectedHolder, upcomingBuses, item);
                        break;
                    case 2:
                        selectedHolder.group1.setVisibility(View.VISIBLE);
                        selectedHolder.group2.setVisibility(View.VISIBLE);
                        selectedHolder.group3.setVisibility(View.INVISIBLE);
                        bindFirstBus(selectedHolder, upcomingBuses, item);
                        bindSecondBus(selectedHolder, upcomingBuses, item);
                        break;
                    case 3:
                        selectedHolder.group1.setVisibility(View.VISIBLE);
                        selectedHolder.group2.setVisibility(View.VISIBLE);
                        selectedHolder.group3.setVisibility(View.VISIBLE);
                        bindFirstBus(selectedHolder, upcomingBuses, item);
                        bindSecondBus(selectedHolder, upcomingBuses, item);
                        bindThirdBus(selectedHolder, upcomingBuses, item);
                        break;
                }
                // Marker and line handling mirrors the normal row, except that bus_top is bound as
                // required in this holder.
                selectedHolder.bus_middle.setVisibility(status[0] ? View.VISIBLE : View.INVISIBLE);
                selectedHolder.bus_top.setVisibility(status[1] ? View.VISIBLE : View.INVISIBLE);
                if (position == 0) {
                    selectedHolder.bus_top.setVisibility(View.INVISIBLE);
                    selectedHolder.line1.setVisibility(View.INVISIBLE);
                    selectedHolder.line3.setVisibility(View.VISIBLE);
                } else if (position == getCount() - 1) {
                    selectedHolder.line1.setVisibility(View.VISIBLE);
                    selectedHolder.line3.setVisibility(View.INVISIBLE);
                } else {
                    selectedHolder.line1.setVisibility(View.VISIBLE);
                    selectedHolder.line3.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_NO_CAR:
                // The no-car row only sets the name and the connecting lines; it never reads
                // status or touches the bus markers.
                normalHolder.station_name.setText(stationName);
                // 首站隐藏上方连线，末站隐藏下方连线
                if (position == 0) {
                    normalHolder.line1.setVisibility(View.INVISIBLE);
                    normalHolder.line3.setVisibility(View.VISIBLE);
                } else if (position == getCount() - 1) {
                    normalHolder.line1.setVisibility(View.VISIBLE);
                    normalHolder.line3.setVisibility(View.INVISIBLE);
                } else {
                    normalHolder.line1.setVisibility(View.VISIBLE);
                    normalHolder.line3.setVisibility(View.VISIBLE);
                }
                break;
        }
        return view;
    }

    /**
     * Fills one arrival slot from upcomingBuses.get(index); the caller's switch keeps index below
     * the list size. An arrivetime of "0" shows the arrived text and hides the minutes unit, while
     * any other value is shown with the unit.
     */
    private void bindArrival(ArrayList<BuslistBean> upcomingBuses, BusStationItem item, int index,
                             TextView timeView, TextView minutesView, ImageView wifiView, TextView siteView) {
        // The loading animation is switched on for this slot's wifi icon each time the slot is
        // bound.
        BusHelper.toggleLoadingAnimation(true, wifiView);
        BuslistBean bus = upcomingBuses.get(index);
        String time = bus.arrivetime;
        if (TextUtils.equals(time, "0")) {
            timeView.setText("已到站");
            minutesView.setVisibility(View.INVISIBLE);
        } else {
            timeView.setText(time);
            minutesView.setVisibility(View.VISIBLE);
        }
        // Distance is parsed and scaled by 1000 before formatting, so a distance string of "1.5"
        // becomes 1500.
        float dis = SystemUtils.parseFloatSafe(bus.distance) * 1000;
        Integer busIndex = stationIndexes.get(bus.nextstationname);
        Integer stationIndex = stationIndexes.get(item.getBusStationName());
        // If the bus's next station or this station is missing from stationIndexes, no stop count
        // can be formed and the fallback text is shown.
        if (busIndex == null || stationIndex == null) {
            siteView.setText("车站纠错中");
        } else {
            // The +1 counts the bus's next station itself: next station at index 3 and this
            // station at 5 gives 5 - 3 + 1 = 3 stops.
            int stopCount = stationIndex - busIndex + 1;
            siteView.setText(stopCount + "站" + "/" + FormatUtils.formatDistance(dis));
        }
    }

    /**
     * The three helpers tie slot 0, 1 and 2 to their own set of time, minutes, wifi and site
     * views.
     */
    private void bindFirstBus(ViewHolderSelected viewHolder, ArrayList<BuslistBean> upcomingBuses, BusStationItem item) {
        bindArrival(upcomingBuses, item, 0, viewHolder.near_time, viewHolder.mMinutes, viewHolder.iv_bus_wifi, viewHolder.first_car);
    }

    private void bindSecondBus(ViewHolderSelected viewHolder, ArrayList<BuslistBean> upcomingBuses, BusStationItem item) {
        bindArrival(upcomingBuses, item, 1, viewHolder.near_time2, viewHolder.mMinutes2, viewHolder.iv_bus_wifi2, viewHolder.second_car);
    }

    private void bindThirdBus(ViewHolderSelected viewHolder, ArrayList<BuslistBean> upcomingBuses, BusStationItem item) {
        bindArrival(upcomingBuses, item, 2, viewHolder.near_time3, viewHolder.mMinutes3, viewHolder.iv_bus_wifi3, viewHolder.third_car);
    }

    /**
     * Holder shared by the plain row and the no-car row; ButterKnife fills its fields from the
     * inflated view in the constructor.
     */
    public class ViewHolderNormal {
        @BindView(R.id.station_name)
        TextView station_name;
        @BindView(com.belmelix.common.R.id.line3)
        View line3;
        @BindView(com.belmelix.common.R.id.line1)
        View line1;
        /**
         * bus_top and bus_middle are optional, so they may be null in a layout without them; the
         * no-car branch of getView never touches them.
         */
        @BindView(R.id.bus_top)
        @Nullable
        ImageView bus_top;
        @BindView(R.id.bus_middle)
        @Nullable
        ImageView bus_middle;

        public ViewHolderNormal(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for the expanded selected row; every field is required, and the numbered fields form
     * three parallel arrival slots.
     */
    public class ViewHolderSelected {
        @BindView(R.id.station_name)
        TextView station_name;
        @BindView(R.id.geting_info)
        TextView geting_info;
        @BindView(R.id.cars)
        LinearLayout carsTime;
        @BindView(com.belmelix.common.R.id.line1)
        View line1;
        @BindView(R.id.line2)
        ImageView line2;
        @BindView(com.belmelix.common.R.id.line3)
        View line3;
        @BindView(R.id.bus_top)
        ImageView bus_top;
        @BindView(R.id.bus_middle)
        ImageView bus_middle;
        @BindView(R.id.iv_bus_wifi)
        ImageView iv_bus_wifi;
        @BindView(R.id.near_time)
        TextView near_time;
        @BindView(R.id.iv_bus_wifi2)
        ImageView iv_bus_wifi2;
        @BindView(R.id.near_time2)
        TextView near_time2;
        @BindView(R.id.iv_bus_wifi3)
        ImageView iv_bus_wifi3;
        @BindView(R.id.near_time3)
        TextView near_time3;
        @BindView(R.id.group1)
        RelativeLayout group1;
        @BindView(R.id.group2)
        RelativeLayout group2;
        @BindView(R.id.group3)
        RelativeLayout group3;
        @BindView(R.id.empty_one)
        FrameLayout empty1;
        @BindView(R.id.empty_two)
        FrameLayout empty2;
        @BindView(R.id.minutes)
        TextView mMinutes;
        @BindView(R.id.minutes2)
        TextView mMinutes2;
        @BindView(R.id.minutes3)
        TextView mMinutes3;
        @BindView(R.id.first_car)
        TextView first_car;
        @BindView(R.id.second_car)
        TextView second_car;
        @BindView(R.id.third_car)
        TextView third_car;

        ViewHolderSelected(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
