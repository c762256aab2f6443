/*
 * Connects BusRouteSearchActivity's view fields to views found by id in a source view, and sends
 * clicks from tv_exit, x_parent, home_parent and job_parent to the activity's single
 * onClick(View). The constructor fills every field and keeps references to the four clickable
 * views. unbind() later uses those references to remove the listeners, clears the fields, and may
 * run only once.
 */
package com.belmelix.colourmedia.ui.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class BusRouteSearchActivity_ViewBinding<T extends BusRouteSearchActivity> implements Unbinder {
  /**
   * Held until unbind(). A null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Kept only so unbind() can detach its click listener. xParentView, homeParentView and
   * jobParentView are held the same way, but the activity has no field for them.
   */
  private View tvExitView;

  private View xParentView;

  private View homeParentView;

  private View jobParentView;

  /**
   * Each findRequired lookup throws an exception that quotes the given description when the id is
   * missing from source or the view has the wrong type, so the layout must contain every id used
   * here.
   */
  @UiThread
  public BusRouteSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.lv_bus_seach = Utils.findRequiredViewAsType(source, R.id.lv_bus_seach, "field 'lv_bus_seach'", ListView.class);
    target.tv_city = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tv_city'", TextView.class);
    // tv_exit is both a field and a click source, so the view is looked up once, cast for the
    // field, and then given the listener.
    view = Utils.findRequiredView(source, R.id.tv_exit, "field 'tv_exit' and method 'onClick'");
    target.tv_exit = Utils.castView(view, R.id.tv_exit, "field 'tv_exit'", TextView.class);
    tvExitView = view;
    // DebouncingOnClickListener drops clicks that arrive too close together and forwards the rest
    // through doClick. All four views share target.onClick, which has to tell them apart by the id
    // of v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.jia_desc = Utils.findRequiredViewAsType(source, R.id.jia_desc, "field 'jia_desc'", TextView.class);
    target.jia_pre = Utils.findRequiredViewAsType(source, R.id.jia_pre, "field 'jia_pre'", TextView.class);
    target.jia = Utils.findRequiredViewAsType(source, R.id.jia, "field 'jia'", ImageView.class);
    target.gongsi_pre = Utils.findRequiredViewAsType(source, R.id.gongsi_pre, "field 'gongsi_pre'", TextView.class);
    target.gongsi_desc = Utils.findRequiredViewAsType(source, R.id.gongsi_desc, "field 'gongsi_desc'", TextView.class);
    target.gongsi = Utils.findRequiredViewAsType(source, R.id.gongsi, "field 'gongsi'", ImageView.class);
    target.iv_edittext_cancel = Utils.findRequiredViewAsType(source, R.id.iv_edittext_cancel, "field 'iv_edittext_cancel'", ImageView.class);
    target.et_input_busline = Utils.findRequiredViewAsType(source, R.id.et_input_busline, "field 'et_input_busline'", EditText.class);
    target.get_focus = Utils.findRequiredViewAsType(source, R.id.get_focus, "field 'get_focus'", EditText.class);
    target.list_top_info = Utils.findRequiredViewAsType(source, R.id.list_top_info, "field 'list_top_info'", TextView.class);
    target.list_top_info_parent = Utils.findRequiredViewAsType(source, R.id.list_top_info_parent, "field 'list_top_info_parent'", LinearLayout.class);
    target.home_work = Utils.findRequiredViewAsType(source, R.id.home_work, "field 'home_work'", LinearLayout.class);
    target.not_found = Utils.findRequiredViewAsType(source, R.id.not_found, "field 'not_found'", LinearLayout.class);
    target.progress_search = Utils.findRequiredViewAsType(source, R.id.progress_search, "field 'progress_search'", ProgressBar.class);
    // x_parent, home_parent and job_parent are bound only for clicks, with no activity field
    // assigned.
    view = Utils.findRequiredView(source, R.id.x_parent, "method 'onClick'");
    xParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_parent, "method 'onClick'");
    homeParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.job_parent, "method 'onClick'");
    jobParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears every view field on the activity, detaches the four click listeners, and drops the
   * target. A second call finds target null and throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lv_bus_seach = null;
    target.tv_city = null;
    target.tv_exit = null;
    target.jia_desc = null;
    target.jia_pre = null;
    target.jia = null;
    target.gongsi_pre = null;
    target.gongsi_desc = null;
    target.gongsi = null;
    target.iv_edittext_cancel = null;
    target.et_input_busline = null;
    target.get_focus = null;
    target.list_top_info = null;
    target.list_top_info_parent = null;
    target.home_work = null;
    target.not_found = null;
    target.progress_search = null;

    // The anonymous listeners capture target, so removing them stops these views from keeping the
    // activity reachable.
    tvExitView.setOnClickListener(null);
    tvExitView = null;
    xParentView.setOnClickListener(null);
    xParentView = null;
    homeParentView.setOnClickListener(null);
    homeParentView = null;
    jobParentView.setOnClickListener(null);
    jobParentView = null;

    this.target = null;
  }
}
