/*
 * Binds the views of StationAdapter.ViewHolderSelected, the expanded row for the chosen station.
 * The constructor copies each child view found by id in source onto the holder's fields. unbind
 * later nulls every one of them and the stored target, so the two calls are used once each, in
 * that order. Every lookup here is required, so a layout missing any of these ids fails during
 * construction instead of leaving a null field.
 */
package com.belmelix.colourmedia.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmelix.common.R;

/**
 * The type parameter lets subclasses of ViewHolderSelected reuse this binding; target is kept only
 * so unbind can reach the fields.
 */
public class StationAdapter$ViewHolderSelected_ViewBinding<T extends StationAdapter.ViewHolderSelected> implements Unbinder {
  protected T target;

  @UiThread
  public StationAdapter$ViewHolderSelected_ViewBinding(T target, View source) {
    this.target = target;

    // The plain R imported in this file is the common module's, so line1 and line3 resolve there
    // while every other id is named through the app's R in full; changing the import would move
    // these two lookups to a different id set.
    target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
    target.line3 = Utils.findRequiredView(source, R.id.line3, "field 'line3'");
    target.station_name = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.station_name, "field 'station_name'", TextView.class);
    target.geting_info = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.geting_info, "field 'geting_info'", TextView.class);
    // carsTime is the row of arrival times, laid out under the cars id.
    target.carsTime = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.cars, "field 'carsTime'", LinearLayout.class);
    // line2 must really be an ImageView, since findRequiredViewAsType casts the found view to the
    // given class and fails on a mismatch.
    target.line2 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.line2, "field 'line2'", ImageView.class);
    target.bus_top = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.bus_top, "field 'bus_top'", ImageView.class);
    target.bus_middle = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.bus_middle, "field 'bus_middle'", ImageView.class);
    // The three wifi and near_time pairs, together with the minutes, group and car fields below,
    // form three parallel slots that the adapter fills by index 0, 1 and 2.
    target.iv_bus_wifi = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.iv_bus_wifi, "field 'iv_bus_wifi'", ImageView.class);
    target.near_time = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.near_time, "field 'near_time'", TextView.class);
    target.iv_bus_wifi2 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.iv_bus_wifi2, "field 'iv_bus_wifi2'", ImageView.class);
    target.near_time2 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.near_time2, "field 'near_time2'", TextView.class);
    target.iv_bus_wifi3 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.iv_bus_wifi3, "field 'iv_bus_wifi3'", ImageView.class);
    target.near_time3 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.near_time3, "field 'near_time3'", TextView.class);
    target.group1 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.group1, "field 'group1'", RelativeLayout.class);
    target.group2 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.group2, "field 'group2'", RelativeLayout.class);
    target.group3 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.group3, "field 'group3'", RelativeLayout.class);
    // The fields empty1 and empty2 are bound from ids empty_one and empty_two; the quoted
    // description uses the field name, which is what appears in the error if the view is missing.
    target.empty1 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.empty_one, "field 'empty1'", FrameLayout.class);
    target.empty2 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.empty_two, "field 'empty2'", FrameLayout.class);
    target.mMinutes = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.minutes, "field 'mMinutes'", TextView.class);
    target.mMinutes2 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.minutes2, "field 'mMinutes2'", TextView.class);
    target.mMinutes3 = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.minutes3, "field 'mMinutes3'", TextView.class);
    target.first_car = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.first_car, "field 'first_car'", TextView.class);
    target.second_car = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.second_car, "field 'second_car'", TextView.class);
    target.third_car = Utils.findRequiredViewAsType(source, com.ixberix.colourmedia.R.id.third_car, "field 'third_car'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Each binding can be unbound only once; a repeated call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.line1 = null;
    target.line3 = null;
    target.station_name = null;
    target.geting_info = null;
    target.carsTime = null;
    target.line2 = null;
    target.bus_top = null;
    target.bus_middle = null;
    target.iv_bus_wifi = null;
    target.near_time = null;
    target.iv_bus_wifi2 = null;
    target.near_time2 = null;
    target.iv_bus_wifi3 = null;
    target.near_time3 = null;
    target.group1 = null;
    target.group2 = null;
    target.group3 = null;
    target.empty1 = null;
    target.empty2 = null;
    target.mMinutes = null;
    target.mMinutes2 = null;
    target.mMinutes3 = null;
    target.first_car = null;
    target.second_car = null;
    target.third_car = null;

    // Clearing target last makes any later unbind hit the check above.
    this.target = null;
  }
}
