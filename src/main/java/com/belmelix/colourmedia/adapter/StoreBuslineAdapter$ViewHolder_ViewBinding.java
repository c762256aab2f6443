/*
 * Binds each annotated field of a StoreBuslineAdapter.ViewHolder to its child view in a row, and
 * clears those fields again on unbind. The constructor looks up every id in source and casts the
 * view to the field's type. Utils.findRequiredViewAsType fails with an exception naming the field
 * when a view is missing or has another type. unbind nulls every field and then the target itself,
 * so the holder no longer refers to the row's views.
 */
package com.belmelix.colourmedia.adapter;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class StoreBuslineAdapter$ViewHolder_ViewBinding<T extends StoreBuslineAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public StoreBuslineAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvBus = Utils.findRequiredViewAsType(source, R.id.iv_bus, "field 'mIvBus'", ImageView.class);
    target.mIvBusWifi = Utils.findRequiredViewAsType(source, R.id.iv_bus_wifi, "field 'mIvBusWifi'", ImageView.class);
    target.mTvBusLineName = Utils.findRequiredViewAsType(source, R.id.tv_bus_line_name, "field 'mTvBusLineName'", TextView.class);
    target.mTvEndStation = Utils.findRequiredViewAsType(source, R.id.tv_end_station, "field 'mTvEndStation'", TextView.class);
    target.mTvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'mTvStartTime'", TextView.class);
    target.mTvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'mTvEndTime'", TextView.class);
    target.mStoreLine = Utils.findRequiredViewAsType(source, R.id.store_line, "field 'mStoreLine'", ImageView.class);
    target.mStoreParent = Utils.findRequiredViewAsType(source, R.id.store_parent, "field 'mStoreParent'", FrameLayout.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", FrameLayout.class);
    target.llWhole = Utils.findRequiredViewAsType(source, R.id.ll_whole, "field 'llWhole'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so this check turns a second call into an error
    // rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvBus = null;
    target.mIvBusWifi = null;
    target.mTvBusLineName = null;
    target.mTvEndStation = null;
    target.mTvStartTime = null;
    target.mTvEndTime = null;
    target.mStoreLine = null;
    target.mStoreParent = null;
    target.mRoot = null;
    target.llWhole = null;

    this.target = null;
  }
}
