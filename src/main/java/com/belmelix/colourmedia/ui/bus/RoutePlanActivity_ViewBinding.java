/*
 * Binds the five views that RoutePlanActivity marks with @BindView into its fields and clears them
 * on unbind. The constructor looks up each view under source by id and casts it to the field's
 * type. unbind nulls the same five fields and the target, so a second unbind throws. The bus
 * result list is not among them, since the activity finds that view itself.
 */
package com.belmelix.colourmedia.ui.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class RoutePlanActivity_ViewBinding<T extends RoutePlanActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RoutePlanActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_start_position = Utils.findRequiredViewAsType(source, R.id.tv_start_position, "field 'tv_start_position'", TextView.class);
    target.tv_end_position = Utils.findRequiredViewAsType(source, R.id.tv_end_position, "field 'tv_end_position'", TextView.class);
    target.iv_route_reverse = Utils.findRequiredViewAsType(source, R.id.iv_route_reverse, "field 'iv_route_reverse'", ImageView.class);
    target.title_bar_left_fl = Utils.findRequiredViewAsType(source, R.id.title_bar_left_fl, "field 'title_bar_left_fl'", FrameLayout.class);
    target.ll_none = Utils.findRequiredViewAsType(source, R.id.ll_none, "field 'll_none'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reached with target already null only when unbind runs a second time, and then it throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_start_position = null;
    target.tv_end_position = null;
    target.iv_route_reverse = null;
    target.title_bar_left_fl = null;
    target.ll_none = null;

    this.target = null;
  }
}
