/*
 * Fills the dialog's four view fields by looking up each id in the source view and checking its
 * type. unbind sets those fields and the held target back to null. After that, a second unbind
 * throws instead of silently doing nothing.
 */
package com.belmelix.colourmedia.common.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

/**
 * 性别选择弹框的视图绑定
 *
 */
public class SexCheckDialog_ViewBinding<T extends SexCheckDialog> implements Unbinder {
  protected T target;

  @UiThread
  public SexCheckDialog_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife throws if a required id is missing from the source view or the view is not of
    // the expected class. A layout change therefore fails here, at bind time.
    target.rl_male = Utils.findRequiredViewAsType(source, R.id.rl_male, "field 'rl_male'", RelativeLayout.class);
    target.rl_female = Utils.findRequiredViewAsType(source, R.id.rl_female, "field 'rl_female'", RelativeLayout.class);
    target.tv_male = Utils.findRequiredViewAsType(source, R.id.tv_male, "field 'tv_male'", TextView.class);
    target.tv_female = Utils.findRequiredViewAsType(source, R.id.tv_female, "field 'tv_female'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target marks the bindings as already released, so a repeated call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.rl_male = null;
    target.rl_female = null;
    target.tv_male = null;
    target.tv_female = null;

    this.target = null;
  }
}
