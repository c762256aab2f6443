/*
 * Connects NewsInCityActivity to its layout. The constructor looks up the list, the publish button
 * and the refresh layout by id and stores them in the target. It also makes a debounced click on
 * pulish_ad call target.onClick(). unbind nulls those fields, removes the click listener and drops
 * the target, and throws if it is called twice.
 */
package com.belmelix.colourmedia.ui.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmelix.common.view.MySwipeRefreshLayout;
import com.ixberix.colourmedia.R;

public class NewsInCityActivity_ViewBinding<T extends NewsInCityActivity> implements Unbinder {
  protected T target;

  private View viewPulishAd;

  @UiThread
  public NewsInCityActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mAdList = Utils.findRequiredViewAsType(source, R.id.ad_list, "field 'mAdList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.pulish_ad, "field 'mPublishAd' and method 'onClick'");
    target.mPublishAd = Utils.castView(view, R.id.pulish_ad, "field 'mPublishAd'", TextView.class);
    // Kept so unbind can detach the click listener.
    viewPulishAd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefresh'", MySwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAdList = null;
    target.mPublishAd = null;
    target.mRefresh = null;

    viewPulishAd.setOnClickListener(null);
    viewPulishAd = null;

    this.target = null;
  }
}
