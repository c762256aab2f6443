/*
 * Wires the ButterKnife view lookups for StationAdapter.ViewHolderNormal: the constructor finds
 * each child of the row view by id and stores it on the holder, and unbind clears those same
 * fields and drops the holder reference.
 */
package com.belmelix.colourmedia.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class StationAdapter$ViewHolderNormal_ViewBinding<T extends StationAdapter.ViewHolderNormal> implements Unbinder {
  protected T target;

  @UiThread
  public StationAdapter$ViewHolderNormal_ViewBinding(T target, View source) {
    this.target = target;

    target.station_name = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'station_name'", TextView.class);
    target.line3 = Utils.findRequiredView(source, com.belmelix.common.R.id.line3, "field 'line3'");
    target.line1 = Utils.findRequiredView(source, com.belmelix.common.R.id.line1, "field 'line1'");
    // bus_top and bus_middle are looked up as optional, so a layout without these ids leaves them
    // null instead of failing the bind.
    target.bus_top = Utils.findOptionalViewAsType(source, R.id.bus_top, "field 'bus_top'", ImageView.class);
    target.bus_middle = Utils.findOptionalViewAsType(source, R.id.bus_middle, "field 'bus_middle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.station_name = null;
    target.line3 = null;
    target.line1 = null;
    target.bus_top = null;
    target.bus_middle = null;

    this.target = null;
  }
}
