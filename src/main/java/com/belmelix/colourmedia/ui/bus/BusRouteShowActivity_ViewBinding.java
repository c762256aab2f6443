/*
 * Assigns BusRouteShowActivity's five @BindView fields from views looked up by id in a source
 * view, and clears them in unbind(). No listeners are installed here; the activity sets its own
 * back and refresh listeners after binding.
 */
package com.belmelix.colourmedia.ui.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class BusRouteShowActivity_ViewBinding<T extends BusRouteShowActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if the id is missing from source or the view is not of the stated class.
   */
  @UiThread
  public BusRouteShowActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.lv_busroute_show = Utils.findRequiredViewAsType(source, R.id.lv_busroute_show, "field 'lv_busroute_show'", ListView.class);
    target.fl_scan_back = Utils.findRequiredViewAsType(source, R.id.fl_scan_back, "field 'fl_scan_back'", FrameLayout.class);
    target.tv_busline = Utils.findRequiredViewAsType(source, R.id.tv_busline, "field 'tv_busline'", TextView.class);
    target.ll_progress_bar = Utils.findRequiredViewAsType(source, R.id.ll_progress_bar, "field 'll_progress_bar'", LinearLayout.class);
    target.srl_refresh = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'srl_refresh'", SwipeRefreshLayout.class);
  }

  /**
   * May run once. target becomes null afterwards, so a second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lv_busroute_show = null;
    target.fl_scan_back = null;
    target.tv_busline = null;
    target.ll_progress_bar = null;
    target.srl_refresh = null;

    this.target = null;
  }
}
