/*
 * Wires MetroActivity to its layout: it looks up each view by id, stores it in the activity's
 * package-visible fields and routes five clickable views to its onClick. Every click listener is
 * debounced. unbind reverses all of it by nulling the fields, detaching the listeners and dropping
 * the target, after which a second call throws.
 */
package com.belmelix.colourmedia.ui.bus;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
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

/**
 * Generic over subclasses, so the same binding serves any activity that extends MetroActivity.
 */
public class MetroActivity_ViewBinding<T extends MetroActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Listener views are kept only so unbind can detach their listeners; the views below are stored
   * the same way.
   */
  private View viewTitleBarLeft;

  private View viewBottomSelfLocation;

  private View viewReverseParent;

  private View viewRefreshInfo;

  private View viewMapListParent;

  @UiThread
  public MetroActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click listener for the same view.
    view = Utils.findRequiredView(source, R.id.title_bar_left_fl, "field 'titleBarLeft' and method 'onClick'");
    target.titleBarLeft = Utils.castView(view, R.id.title_bar_left_fl, "field 'titleBarLeft'", FrameLayout.class);
    viewTitleBarLeft = view;
    // The debouncing listener suppresses repeat taps that come in quick succession, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mCenterText = Utils.findRequiredViewAsType(source, R.id.title_bar_center_tv, "field 'mCenterText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bottom_self_location, "field 'mSelfLocation' and method 'onClick'");
    target.mSelfLocation = Utils.castView(view, R.id.bottom_self_location, "field 'mSelfLocation'", ImageView.class);
    viewBottomSelfLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // No cast is needed, because the field is declared as a plain View.
    target.fl_overlayer = Utils.findRequiredView(source, R.id.fl_overlayer, "field 'fl_overlayer'");
    target.mMapList = Utils.findRequiredViewAsType(source, R.id.map_list, "field 'mMapList'", ImageView.class);
    target.mTvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'mTvStartTime'", TextView.class);
    target.mTvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'mTvEndTime'", TextView.class);
    target.mStationList = Utils.findRequiredViewAsType(source, R.id.station_list, "field 'mStationList'", ListView.class);
    target.mStartStation = Utils.findRequiredViewAsType(source, R.id.start_station, "field 'mStartStation'", TextView.class);
    target.mEndStation = Utils.findRequiredViewAsType(source, R.id.end_station, "field 'mEndStation'", TextView.class);
    target.mTicketPrice = Utils.findRequiredViewAsType(source, R.id.ticket_price, "field 'mTicketPrice'", TextView.class);
    target.panel = Utils.findRequiredViewAsType(source, R.id.panel, "field 'panel'", LinearLayout.class);
    target.start_end_time = Utils.findRequiredViewAsType(source, R.id.start_end_time, "field 'start_end_time'", LinearLayout.class);
    target.dragLayout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'dragLayout'", DragLayout.class);
    // This and the next two views have no field; they are looked up only to attach a listener.
    view = Utils.findRequiredView(source, R.id.reverse_parent, "method 'onClick'");
    viewReverseParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.refresh_info, "method 'onClick'");
    viewRefreshInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_list_parent, "method 'onClick'");
    viewMapListParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Subclasses overriding this must call it, or the fields and listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws instead of failing on the already-nulled view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBarLeft = null;
    target.mCenterText = null;
    target.mSelfLocation = null;
    target.fl_overlayer = null;
    target.mMapList = null;
    target.mTvStartTime = null;
    target.mTvEndTime = null;
    target.mStationList = null;
    target.mStartStation = null;
    target.mEndStation = null;
    target.mTicketPrice = null;
    target.panel = null;
    target.start_end_time = null;
    target.dragLayout = null;

    // Removing the listeners stops the views from keeping a reference to the target after
    // unbinding.
    viewTitleBarLeft.setOnClickListener(null);
    viewTitleBarLeft = null;
    viewBottomSelfLocation.setOnClickListener(null);
    viewBottomSelfLocation = null;
    viewReverseParent.setOnClickListener(null);
    viewReverseParent = null;
    viewRefreshInfo.setOnClickListener(null);
    viewRefreshInfo = null;
    viewMapListParent.setOnClickListener(null);
    viewMapListParent = null;

    // Cleared last, so the check at the start catches any later call.
    this.target = null;
  }
}
