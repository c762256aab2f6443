/*
 * Gives MyFragment its twelve view fields: the constructor looks up each id in the inflated view
 * and assigns it with the expected widget type, and unbind sets every field and the stored target
 * back to null. ButterKnife.bind in onCreateView is what produces an instance of this class.
 */
package com.belmelix.colourmedia.ui.my;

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

public class MyFragment_ViewBinding<T extends MyFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public MyFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that error.
    target.tv_version_name = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tv_version_name'", TextView.class);
    target.tv_account_my = Utils.findRequiredViewAsType(source, R.id.tv_account_my, "field 'tv_account_my'", TextView.class);
    target.ll_check_version = Utils.findRequiredViewAsType(source, R.id.ll_check_version, "field 'll_check_version'", LinearLayout.class);
    target.ll_user_info = Utils.findRequiredViewAsType(source, R.id.ll_user_info, "field 'll_user_info'", LinearLayout.class);
    target.tv_nick_name = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tv_nick_name'", TextView.class);
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.title_bar_left_fl = Utils.findRequiredViewAsType(source, R.id.title_bar_left_fl, "field 'title_bar_left_fl'", FrameLayout.class);
    target.ll_my_coin = Utils.findRequiredViewAsType(source, R.id.ll_my_coin, "field 'll_my_coin'", LinearLayout.class);
    target.ll_my_store = Utils.findRequiredViewAsType(source, R.id.ll_my_store, "field 'll_my_store'", LinearLayout.class);
    target.ll_home_work = Utils.findRequiredViewAsType(source, R.id.ll_home_work, "field 'll_home_work'", LinearLayout.class);
    target.iv_redbag = Utils.findRequiredViewAsType(source, R.id.iv_redbag, "field 'iv_redbag'", ImageView.class);
    target.iv_round_ball = Utils.findRequiredViewAsType(source, R.id.iv_round_ball, "field 'iv_round_ball'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_version_name = null;
    target.tv_account_my = null;
    target.ll_check_version = null;
    target.ll_user_info = null;
    target.tv_nick_name = null;
    target.iv_head = null;
    target.title_bar_left_fl = null;
    target.ll_my_coin = null;
    target.ll_my_store = null;
    target.ll_home_work = null;
    target.iv_redbag = null;
    target.iv_round_ball = null;

    // Cleared last, so any later unbind hits the check above.
    this.target = null;
  }
}
