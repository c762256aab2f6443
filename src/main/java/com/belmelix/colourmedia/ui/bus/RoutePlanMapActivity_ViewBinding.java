/*
 * Binds four views of the route-map screen into a RoutePlanMapActivity's fields: the texture map
 * view, the detail pager, a DragCenterLayout and the back icon. unbind nulls the same four fields
 * and the target reference. A second call throws IllegalStateException because target is already
 * null.
 */
package com.belmelix.colourmedia.ui.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.TextureMapView;
import com.belmelix.colourmedia.common.view.DragCenterLayout;
import com.ixberix.colourmedia.R;

public class RoutePlanMapActivity_ViewBinding<T extends RoutePlanMapActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RoutePlanMapActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Typed as TextureMapView, so the layout must hold that class at mv_route_map or the lookup
    // fails.
    target.mv_route_map = Utils.findRequiredViewAsType(source, R.id.mv_route_map, "field 'mv_route_map'", TextureMapView.class);
    target.vp_route_detail = Utils.findRequiredViewAsType(source, R.id.vp_route_detail, "field 'vp_route_detail'", ViewPager.class);
    target.dcl_dcl = Utils.findRequiredViewAsType(source, R.id.dcl_dcl, "field 'dcl_dcl'", DragCenterLayout.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mv_route_map = null;
    target.vp_route_detail = null;
    target.dcl_dcl = null;
    target.iv_back = null;

    this.target = null;
  }
}
