/*
 * Lists the user's stored bus lines in a ListView, each row showing the line name, end station,
 * start and end times and a favourite icon. Tapping a row opens TwinMapActivity for that line.
 * Tapping the icon's frame asks BusHelper to toggle the favourite, passing a FavoriteIconUpdater
 * that redraws the icon when BusHelper reports back. Each row carries two tags that identify it
 * later: llWhole holds the line id, and mStoreLine holds the Boolean favourite state last drawn.
 * On an EventRefreshMyStoreList, onEvent appends a newly stored line taken from BusHelper and
 * redraws the icons of the visible rows for that id.
 */
package com.belmelix.colourmedia.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.ChickenCache;
import com.belmelix.colourmedia.data.event.EventRefreshMyStoreList;
import com.belmelix.colourmedia.data.local.LocalFavorite;
import com.belmelix.colourmedia.data.local.TimeStampLineStoreItem;
import com.belmelix.colourmedia.data.response.BusLineStoreItem.DataEntity;
import com.belmelix.colourmedia.ui.bus.TwinMapActivity;
import com.belmelix.common.base.LifecycleActivity;
import com.belmelix.common.utils.ActivityStack;
import com.belmelix.common.utils.AppContext;
import com.ixberix.colourmedia.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreBuslineAdapter extends BaseAdapter {

    /**
     * Held by reference and appended to by onEvent; it must not be null, since getCount calls size
     * on it directly.
     */
    public List<DataEntity> items;
    /**
     * Used only by onEvent, to walk the rows currently on screen.
     */
    public ListView listView;

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    public StoreBuslineAdapter(List<DataEntity> items, ListView listView) {
        this.listView = listView;
        this.items = items;

    }
    @Override
    public int getCount() {
        return items.size();
    }

    public DataEntity getEntity(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflates with no parent, so the inflater does not apply layout parameters from the
            // row's root element.
            convertView = AppContext.layoutInflater.inflate(R.layout.item_my_bus_store, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindHolder(holder, getEntity(position));
        return convertView;
    }

    private void bindHolder(final ViewHolder holder, final DataEntity entity) {
        BusHelper.toggleLoadingAnimation(entity.isinstall, holder.mIvBusWifi);
        // The line id stored on llWhole is how onEvent and FavoriteIconUpdater recognise which
        // line a recycled row now shows.
        holder.llWhole.setTag(entity.buslineid);
        holder.mTvBusLineName.setText(entity.busline);
        holder.mTvEndStation.setText(entity.endstationname);
        holder.mTvStartTime.setText(entity.starttime);
        holder.mTvEndTime.setText(entity.endtime);

        // Redraws the icon and resets its Boolean tag from BusHelper's current state on every
        // bind, so a recycled row does not keep the state of the line it showed before.
        updateFavoriteIcon(entity.buslineid, holder.mStoreLine);

        holder.llWhole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LifecycleActivity activity = LifecycleActivity.getCurrentActivity();
                Intent intent = new Intent(activity, TwinMapActivity.class);
                intent.putExtra("buslineid", entity.buslineid);
                intent.putExtra("buslinename", entity.busline);
                intent.putExtra("endstation", entity.endstationname);
                ActivityStack.startActivityIntent(activity, intent);
            }
        });

        holder.mStoreParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click time and a callback tied to this row are passed to BusHelper together
                // with the line id.
                final long requestTime = ChickenCache.currentTimeMillis();
                FavoriteIconUpdater updaterCallback = new FavoriteIconUpdater(holder);
                // The Boolean tag written by updateFavoriteIcon tells which state the icon
                // currently shows.
                Boolean tag = (Boolean) holder.mStoreLine.getTag();
                if (tag == null) {
                    tag = true; // default is favorite.
                    holder.mStoreLine.setTag(tag);
                }
                // A true tag passes "2" to toggleFavorite and a false tag passes "1"; the icon is
                // not changed here but later by the callback.
                if (tag) {
                    BusHelper.toggleFavorite(entity.buslineid, "2", requestTime, updaterCallback, new LocalFavorite(entity));
                } else {
                    BusHelper.toggleFavorite(entity.buslineid, "1", requestTime, updaterCallback, new LocalFavorite(entity));
                }
            }
        });
    }

    public static class ViewHolder {

        @BindView(R.id.iv_bus)
        ImageView mIvBus;
        @BindView(R.id.iv_bus_wifi)
        ImageView mIvBusWifi;
        @BindView(R.id.tv_bus_line_name)
        TextView mTvBusLineName;
        @BindView(R.id.tv_end_station)
        TextView mTvEndStation;
        @BindView(R.id.tv_start_time)
        TextView mTvStartTime;
        @BindView(R.id.tv_end_time)
        TextView mTvEndTime;
        @BindView(R.id.store_line)
        ImageView mStoreLine;
        @BindView(R.id.store_parent)
        FrameLayout mStoreParent;
        @BindView(R.id.root)
        FrameLayout mRoot;
        @BindView(R.id.ll_whole)
        LinearLayout llWhole;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Runs on the main thread, which it needs because it changes items and reads the ListView's
     * child views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshMyStoreList event) {
        // A newly stored line that is not in the list yet gets appended to it.
        if (event.isStore) {
            boolean exist = false;
            // Ids are compared with TextUtils.equals, which also treats two null ids as equal.
            for (DataEntity entity : items) {
                if (TextUtils.equals(entity.buslineid, event.buslineid)) {
                    exist = true;
                    break; // find out the exist favorite.
                }
            }

            if (!exist) {
                // Nothing is added if the stored snapshot, its store item or its data list is null
                // or empty.
                TimeStampLineStoreItem item = BusHelper.getStoredBusLine();
                if (item != null && item.busLineStoreItem != null) {
                    List<DataEntity> data = item.busLineStoreItem.data;
                    if (data != null && data.size() > 0) {
                        items.add(data.get(data.size() - 1)); // get the last added favorite.
                        notifyDataSetChanged();
                    }
                }
            }
        }
        // Runs for every event, stored or not; each on-screen child is cast to a FrameLayout, so
        // the cast fails if any child has another type.
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            FrameLayout root = (FrameLayout) listView.getChildAt(i);
            LinearLayout whole = (LinearLayout) root.findViewById(R.id.ll_whole);
            String tag = (String) whole.getTag();
            if (TextUtils.equals(tag, event.buslineid)) {
                ImageView imageView = (ImageView) root.findViewById(R.id.store_line);
                updateFavoriteIcon(tag, imageView);
            }
        }
    }

    /**
     * Reads the favourite state from BusHelper and stores it as the view's Boolean tag, which the
     * icon click handler uses to choose the toggle direction.
     */
    private void updateFavoriteIcon(final String buslineId, ImageView view) {
        boolean exist = BusHelper.isBusLineIdFavorite(buslineId);
        view.setTag(exist);
        if (exist) {
            view.setImageResource(R.mipmap.home_btn_shoucang_s);
        } else {
            view.setImageResource(R.mipmap.home_btn_shoucang_n);
        }
    }

    /**
     * Holds the row captured at click time and redraws its icon from BusHelper's state for the
     * reported id, unless the row has been recycled for another line meanwhile (it then picks up
     * the state on its next bind). isAddFavorite is not consulted.
     */
    public class FavoriteIconUpdater implements BusHelper.FavoriteToggleCallback {
        ViewHolder holder;

        public FavoriteIconUpdater(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onFavoriteChanged(String buslineId, boolean isAddFavorite) {
            if (TextUtils.equals((String) holder.llWhole.getTag(), buslineId)) {
                updateFavoriteIcon(buslineId, holder.mStoreLine);
            }
        }
    }
}
