/*
 * Backs a list view of NearBusBean results, one row per bean. The constructor parses cached
 * bus-line JSON for the current city into lineNumberMap, which getView later consults to show or
 * hide each line's real-time label. getView reuses row views through a ViewHolderNormal stored in
 * the view's tag and fills the icon, station and times according to the bean's type; only types 1
 * and 3 get content. It also sets a tap handler: in selectMode the tap posts the bean back and
 * closes the activity, otherwise it records history and opens a screen chosen by type.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.data.event.EventHomeWork;
import com.belmelix.colourmedia.data.response.CityBusLineResponse;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.ui.bus.HomeWorkActivity;
import com.belmelix.common.base.LifecycleActivity;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.CityManager;
import com.belmelix.common.utils.JsonUtils;
import com.belmelix.common.utils.SpUtils;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公交路线查询
 */
public class SearchAdapter extends BaseAdapter {
    /**
     * Used only in select mode, where it must be a HomeWorkActivity. If it is null, taps do
     * nothing in that mode.
     */
    Activity activity;

    @Override
    public Object getItem(int i) {
        return getBean(i);
    }

    /**
     * The empty list here is replaced by the constructor's argument, which is kept by reference.
     * Changes to the caller's list therefore show after notifyDataSetChanged, and a null argument
     * makes getCount throw.
     */
    private ArrayList<NearBusEntity.NearBusBean> items = new ArrayList<NearBusEntity.NearBusBean>();

    /**
     * Maps a line name to a number from the cached city data. The constructor always replaces this
     * initial map.
     */
    HashMap<String, Integer> lineNumberMap = new HashMap<>();

    public SearchAdapter(ArrayList<NearBusEntity.NearBusBean> items, boolean selectMode, Activity activity) {
        this.activity = activity;
        this.selectMode = selectMode;
        // The cache key is the current city's value from CityManager, and an absent entry yields
        // an empty string. If parsing gives no response or no data, the map stays empty and no
        // type 1 row gets a real-time label.
        String json = SpUtils.getString(CityManager.getInstance().getValue(LocationService.city), "");
        this.items = items;
        CityBusLineResponse response = JsonUtils.fromJson(json, CityBusLineResponse.class);
        if (response != null && response.data != null) {
            lineNumberMap = new HashMap<>(response.data.size());
            for (CityBusLineResponse.DataItem lineItem : response.data) {
                // If a line name appears twice, the later entry's number wins.
                lineNumberMap.put(lineItem.busline, lineItem.num);
            }
        } else {
            lineNumberMap = new HashMap<>();
        }
    }

    /**
     * Read at tap time, not at bind time, so a change here affects rows that are already shown.
     */
    boolean selectMode = false;

    @Override
    public int getCount() {
        return items.size();
    }

    public NearBusEntity.NearBusBean getBean(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NearBusEntity.NearBusBean bean = getBean(position);
        ViewHolderNormal holder;
        // Only a fresh row is inflated and given a holder. A recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            convertView = AppContext.layoutInflater.inflate(R.layout.item_list_bus_search_result, parent, false);
            holder = new ViewHolderNormal(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderNormal) convertView.getTag();
        }
        holder.mName.setText(bean.busline);
        bindIcon(holder.mImg, bean.type);
        bindStation(holder.mStation, bean.endstationname);
        bindRealTime(holder.mRealTimeBus, bean.busline, bean.type);
        bindTimes(holder, bean);
        // A new listener on each bind captures this row's bean and replaces the listener left from
        // the row's previous use.
        holder.mLlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    sendHomeWorkResult(bean);
                } else {
                    openBusRoute(bean);
                }
            }
        });
        return convertView;
    }

    /**
     * Posts the result to the screens registered now, then closes this picker. A null activity
     * does nothing.
     */
    private void sendHomeWorkResult(NearBusEntity.NearBusBean bean) {
        if (activity != null) {
            // The cast throws if the adapter was built in select mode with any other activity.
            // isHome is read at tap time and sent along with the bean.
            HomeWorkActivity homeWorkActivity = (HomeWorkActivity) activity;
            BusUtil.post(new EventHomeWork(bean, homeWorkActivity.isHome));
            activity.finish();
        }


    }

    private void openBusRoute(NearBusEntity.NearBusBean bean) {
        // History is written on every tap outside select mode, including taps on types that then
        // open nothing.
        BusHelper.addSearchHistory(bean);
        switch (bean.type) {
            case 1:
                // Opens from whichever activity is on top at tap time, not from the adapter's
                // activity field.
                BusHelper.openTwinMap(LifecycleActivity.getCurrentActivity(), bean.buslineid, bean.busline, bean.endstationname);
                break;
            case 3:
                BusHelper.selectBusStop(LifecycleActivity.getCurrentActivity(), bean);
                break;
            default:
                break;
        }
    }

    private void bindTimes(ViewHolderNormal holderNormal, NearBusEntity.NearBusBean resultItem) {
        switch (resultItem.type) {
            case 1:
                // Empty times fall back to fixed defaults: an empty starttime shows 首 06:00, and
                // an empty endtime shows 末 22:00.
                holderNormal.mStartTime.setText("首 " + (TextUtils.isEmpty(resultItem.starttime) ? "06:00" : resultItem.starttime));
                holderNormal.mEndTime.setText("末 " + (TextUtils.isEmpty(resultItem.endtime) ? "22:00" : resultItem.endtime));
                break;
            case 3:
                // Type 3 clears the end time and uses the start-time view for a location line: the
                // district for names containing 公交站, otherwise the address, or the district if the
                // address is empty.
                holderNormal.mEndTime.setText("");
                if (resultItem.busline.contains("公交站")) {
                    //公交站
                    holderNormal.mStartTime.setText(resultItem.district);
                } else {
                    holderNormal.mStartTime.setText(TextUtils.isEmpty(resultItem.address) ? resultItem.district : resultItem.address);
                }
                break;
            default:
                break;
        }
    }

    private void bindIcon(ImageView mImg, int type) {
        switch (type) {
            case 1:
                mImg.setImageResource(R.mipmap.icon_scgj);
                break;
            case 3:
                mImg.setImageResource(R.mipmap.icon_dd);
                break;
            // Other types leave the row's current image as it is.
            default:
                break;
        }
    }

    private void bindStation(TextView mStation, String endStationName) {
        // An empty or null name hides the line completely, so the row takes no space for it.
        if (TextUtils.isEmpty(endStationName)) {
            mStation.setVisibility(View.GONE);
        } else {
            mStation.setVisibility(View.VISIBLE);
            mStation.setText(String.format("开往%s", endStationName));
        }
    }

    private void bindRealTime(TextView mRealTimeBus, String busLine, int type) {
        switch (type) {
            case 1:
                // For type 1 the label shows only when BusHelper.isMapFlagSet accepts the line
                // against the cached map.
                if (BusHelper.isMapFlagSet(lineNumberMap, busLine)) {
                    mRealTimeBus.setVisibility(View.VISIBLE);
                } else {
                    mRealTimeBus.setVisibility(View.GONE);
                }

                break;
            default:
                // Other types use INVISIBLE, which keeps the label's space in the layout, unlike
                // GONE.
                mRealTimeBus.setVisibility(View.INVISIBLE);
                break;
        }
    }


    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. ButterKnife.bind
     * fills the annotated fields, and their ids must match the row layout.
     */
    public class ViewHolderNormal {
        @BindView(R.id.img)
        public ImageView mImg;
        @BindView(R.id.name)
        public TextView mName;
        @BindView(R.id.station)
        public TextView mStation;
        @BindView(R.id.realTimeBus)
        public TextView mRealTimeBus;
        @BindView(R.id.start_time)
        public TextView mStartTime;
        @BindView(R.id.end_time)
        public TextView mEndTime;
        @BindView(R.id.ll_item)
        public LinearLayout mLlItem;

        ViewHolderNormal(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
