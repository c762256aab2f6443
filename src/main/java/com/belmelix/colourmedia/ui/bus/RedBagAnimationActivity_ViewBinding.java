/*
 * Binds four views of a RedBagAnimationActivity layout into that activity's fields and clears them
 * again. The constructor looks up each view by id under the given source view and casts it to the
 * field's type. unbind nulls the same four fields and drops the target reference, so each binding
 * can be unbound only once.
 */
package com.belmelix.colourmedia.ui.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.common.view.CustomRunNumberTextView;
import com.ixberix.colourmedia.R;

public class RedBagAnimationActivity_ViewBinding<T extends RedBagAnimationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RedBagAnimationActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The string names the field in the failure message that Utils reports when the id is missing
    // under source or the view has another class.
    target.rl_animation_view = Utils.findRequiredViewAsType(source, R.id.rl_animation_view, "field 'rl_animation_view'", RelativeLayout.class);
    target.rl_top_show = Utils.findRequiredViewAsType(source, R.id.rl_top_show, "field 'rl_top_show'", RelativeLayout.class);
    target.ll_scroll_up = Utils.findRequiredViewAsType(source, R.id.ll_scroll_up, "field 'll_scroll_up'", LinearLayout.class);
    target.crntv_gold_number = Utils.findRequiredViewAsType(source, R.id.crntv_gold_number, "field 'crntv_gold_number'", CustomRunNumberTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rl_animation_view = null;
    target.rl_top_show = null;
    target.ll_scroll_up = null;
    target.crntv_gold_number = null;

    this.target = null;
  }
}
