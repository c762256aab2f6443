/*
 * Connects a TwinMapActivity to its inflated layout. The constructor looks up each view by id
 * under source, casts it to the type of the activity field and stores it there. It also attaches
 * click listeners that all forward to the one target.onClick, which must tell the clicks apart by
 * the view it receives. Six clickable views are also kept in this object's own fields so that
 * unbind can detach their listeners later. unbind nulls every field set here and then drops the
 * target, so it can run only once per binding; a second call throws.
 */
package com.belmelix.colourmedia.ui.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.common.view.DragLayout;
import com.ixberix.colourmedia.R;

@SuppressWarnings("unchecked")
public class TwinMapActivity_ViewBinding<T extends TwinMapActivity> implements Unbinder {
    /**
     * The activity being bound. It is non-null from construction until unbind, and a null value is
     * what marks the bindings as cleared.
     */
    protected T target;
    /**
     * These six fields hold the views that got click listeners, including four the activity has no
     * field for. They exist only so unbind can remove those listeners.
     */
    private View titleBarLeftView;
    private View selfLocationView;
    private View storeIconParentView;
    private View reverseParentView;
    private View refreshInfoView;
    private View mapListParentView;

    /**
     * Must run on the UI thread with source already containing every id below. A missing id or a
     * view of the wrong class makes the lookup throw, naming the field or method from the
     * description string, so the layout and the activity's field types must change together.
     */
    @UiThread
    public TwinMapActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The same view feeds both the field and the click handler, so it is looked up once, cast
        // for the field, and kept as a plain View for unbind.
        view = Utils.findRequiredView(source, R.id.title_bar_left_fl, "field 'titleBarLeft' and method 'onClick'");
        target.titleBarLeft = Utils.castView(view, R.id.title_bar_left_fl, "field 'titleBarLeft'", FrameLayout.class);
        titleBarLeftView = view;
        // ButterKnife's DebouncingOnClickListener collapses rapid repeated taps into a single
        // doClick, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mCenterText = Utils.findRequiredViewAsType(source, R.id.title_bar_center_tv, "field 'mCenterText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.bottom_self_location, "field 'mSelfLocation' and method 'onClick'");
        target.mSelfLocation = Utils.castView(view, R.id.bottom_self_location, "field 'mSelfLocation'", ImageView.class);
        selfLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // fl_overlayer and block are bound as plain View without a cast, so any view class with
        // these ids is accepted.
        target.fl_overlayer = Utils.findRequiredView(source, R.id.fl_overlayer, "field 'fl_overlayer'");
        target.mMapList = Utils.findRequiredViewAsType(source, R.id.map_list, "field 'mMapList'", ImageView.class);
        target.mTvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'mTvStartTime'", TextView.class);
        target.mTvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'mTvEndTime'", TextView.class);
        target.mIvBusWifi = Utils.findRequiredViewAsType(source, R.id.iv_bus_wifi, "field 'mIvBusWifi'", ImageView.class);
        target.store_icon = Utils.findRequiredViewAsType(source, R.id.store_icon, "field 'store_icon'", ImageView.class);
        target.mStationList = Utils.findRequiredViewAsType(source, R.id.station_list, "field 'mStationList'", ListView.class);
        target.mStartStation = Utils.findRequiredViewAsType(source, R.id.start_station, "field 'mStartStation'", TextView.class);
        target.mEndStation = Utils.findRequiredViewAsType(source, R.id.end_station, "field 'mEndStation'", TextView.class);
        target.mTicketPrice = Utils.findRequiredViewAsType(source, R.id.ticket_price, "field 'mTicketPrice'", TextView.class);
        target.bus_number = Utils.findRequiredViewAsType(source, R.id.bus_number, "field 'bus_number'", TextView.class);
        target.bus_number_parent = Utils.findRequiredViewAsType(source, R.id.bus_number_parent, "field 'bus_number_parent'", LinearLayout.class);
        target.panel = Utils.findRequiredViewAsType(source, R.id.panel, "field 'panel'", LinearLayout.class);
        target.start_end_time = Utils.findRequiredViewAsType(source, R.id.start_end_time, "field 'start_end_time'", LinearLayout.class);
        target.dragLayout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'dragLayout'", DragLayout.class);
        target.block = Utils.findRequiredView(source, R.id.block, "field 'block'");
        // From here on the ids are bound only for clicks, and the view is held only in this object
        // until unbind.
        view = Utils.findRequiredView(source, R.id.store_icon_parent, "method 'onClick'");
        storeIconParentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.reverse_parent, "method 'onClick'");
        reverseParentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.refresh_info, "method 'onClick'");
        refreshInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.map_list_parent, "method 'onClick'");
        mapListParentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.titleBarLeft = null;
        target.mCenterText = null;
        target.mSelfLocation = null;
        target.fl_overlayer = null;
        target.mMapList = null;
        target.mTvStartTime = null;
        target.mTvEndTime = null;
        target.mIvBusWifi = null;
        target.store_icon = null;
        target.mStationList = null;
        target.mStartStation = null;
        target.mEndStation = null;
        target.mTicketPrice = null;
        target.bus_number = null;
        target.bus_number_parent = null;
        target.panel = null;
        target.start_end_time = null;
        target.dragLayout = null;
        target.block = null;

        // Removing the listeners cuts the path from the views back to the activity, because each
        // anonymous listener captures target.
        titleBarLeftView.setOnClickListener(null);
        titleBarLeftView = null;
        selfLocationView.setOnClickListener(null);
        selfLocationView = null;
        storeIconParentView.setOnClickListener(null);
        storeIconParentView = null;
        reverseParentView.setOnClickListener(null);
        reverseParentView = null;
        refreshInfoView.setOnClickListener(null);
        refreshInfoView = null;
        mapListParentView.setOnClickListener(null);
        mapListParentView = null;

        // Set last, so the null check at the top of unbind sees the binding as cleared only after
        // everything above has run.
        this.target = null;
    }
}
