/*
 * Connects MyGoldActivity's sixteen annotated view fields to views in an inflated layout, and
 * clears them later. The constructor looks up each id under the given source view and assigns it
 * to the target field with that field's declared type. unbind sets all sixteen fields and the
 * stored target back to null, so a binding object can be unbound only once.
 */
package com.belmelix.colourmedia.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.common.view.CustomRedPointImageView;
import com.belmelix.colourmedia.common.view.CustomRunNumberTextView;
import com.belmelix.colourmedia.common.view.CustomSpaceTextView;
import com.ixberix.colourmedia.R;

public class MyGoldActivity_ViewBinding<T extends MyGoldActivity> implements Unbinder {
  /**
   * Held until unbind and null afterwards; that null is how a second unbind is detected.
   */
  protected T target;

  @UiThread
  public MyGoldActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type, and the
    // quoted field name is what appears in that error.
    target.fl_scan_back = Utils.findRequiredViewAsType(source, R.id.fl_scan_back, "field 'fl_scan_back'", FrameLayout.class);
    target.tv_get_redbag = Utils.findRequiredViewAsType(source, R.id.tv_get_redbag, "field 'tv_get_redbag'", TextView.class);
    target.ll_share_weixin = Utils.findRequiredViewAsType(source, R.id.ll_share_weixin, "field 'll_share_weixin'", LinearLayout.class);
    target.ll_share_all = Utils.findRequiredViewAsType(source, R.id.ll_share_all, "field 'll_share_all'", LinearLayout.class);
    target.rl_animation_view = Utils.findRequiredViewAsType(source, R.id.rl_animation_view, "field 'rl_animation_view'", RelativeLayout.class);
    target.rl_top_show = Utils.findRequiredViewAsType(source, R.id.rl_top_show, "field 'rl_top_show'", RelativeLayout.class);
    target.ll_scroll_up = Utils.findRequiredViewAsType(source, R.id.ll_scroll_up, "field 'll_scroll_up'", LinearLayout.class);
    target.tv_gold_icon = Utils.findRequiredViewAsType(source, R.id.tv_gold_icon, "field 'tv_gold_icon'", CustomSpaceTextView.class);
    target.crntv_gold_number = Utils.findRequiredViewAsType(source, R.id.crntv_gold_number, "field 'crntv_gold_number'", CustomRunNumberTextView.class);
    target.crpiv_gold_detail = Utils.findRequiredViewAsType(source, R.id.crpiv_gold_detail, "field 'crpiv_gold_detail'", CustomRedPointImageView.class);
    target.tv_wan = Utils.findRequiredViewAsType(source, R.id.tv_wan, "field 'tv_wan'", CustomRunNumberTextView.class);
    target.tv_qian = Utils.findRequiredViewAsType(source, R.id.tv_qian, "field 'tv_qian'", CustomRunNumberTextView.class);
    target.tv_bai = Utils.findRequiredViewAsType(source, R.id.tv_bai, "field 'tv_bai'", CustomRunNumberTextView.class);
    target.tv_shi = Utils.findRequiredViewAsType(source, R.id.tv_shi, "field 'tv_shi'", CustomRunNumberTextView.class);
    target.tv_ge = Utils.findRequiredViewAsType(source, R.id.tv_ge, "field 'tv_ge'", CustomRunNumberTextView.class);
    target.tv_total_icon = Utils.findRequiredViewAsType(source, R.id.tv_total_icon, "field 'tv_total_icon'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws instead of returning quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fl_scan_back = null;
    target.tv_get_redbag = null;
    target.ll_share_weixin = null;
    target.ll_share_all = null;
    target.rl_animation_view = null;
    target.rl_top_show = null;
    target.ll_scroll_up = null;
    target.tv_gold_icon = null;
    target.crntv_gold_number = null;
    target.crpiv_gold_detail = null;
    target.tv_wan = null;
    target.tv_qian = null;
    target.tv_bai = null;
    target.tv_shi = null;
    target.tv_ge = null;
    target.tv_total_icon = null;

    // Cleared last, after the fields, so the null check above marks this binding as spent.
    this.target = null;
  }
}
