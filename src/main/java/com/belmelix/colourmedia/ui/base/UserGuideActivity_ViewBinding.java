/*
 * Binds UserGuideActivity's pager and indicator row from a root view. The constructor looks each
 * view up by id, and findRequiredViewAsType names the field when a view is missing or of the wrong
 * type. unbind nulls both fields and the target, and rejects a second call with
 * IllegalStateException.
 */
package com.belmelix.colourmedia.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class UserGuideActivity_ViewBinding<T extends UserGuideActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UserGuideActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mLlSliderIndicator = Utils.findRequiredViewAsType(source, R.id.indicators, "field 'mLlSliderIndicator'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPager = null;
    target.mLlSliderIndicator = null;

    this.target = null;
  }
}
