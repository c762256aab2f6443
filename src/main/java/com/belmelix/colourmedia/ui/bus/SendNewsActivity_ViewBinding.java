/*
 * Connects a SendNewsActivity's view fields and click handlers to a view tree, and later removes
 * them. The constructor looks up each required view by id under source, casts it to the field's
 * type and stores it on the target. Four views (three option rows and the earn-cash view) also get
 * a debouncing listener that forwards to target.onClick. This object keeps those four views in its
 * own fields so unbind can detach their listeners. unbind may run only once: it clears target at
 * its end, so a second call throws.
 */
package com.belmelix.colourmedia.ui.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.common.view.ContainsEmojiEditTextCopy;
import com.ixberix.colourmedia.R;

public class SendNewsActivity_ViewBinding<T extends SendNewsActivity> implements Unbinder {
  /**
   * The bound activity. It becomes null after unbind, and that null is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Held only so unbind can remove the click listener set on this view; the three view fields
   * below serve the same purpose.
   */
  private View oneParentView;

  private View twoParentView;

  private View threeParentView;

  private View earnCashView;

  @UiThread
  public SendNewsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener: the view is found once, cast
    // for the field, then given the listener.
    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing or the view
    // has another type, so a mismatched layout shows up here at bind time.
    target.mEtContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mEtContent'", ContainsEmojiEditTextCopy.class);
    target.mRuleOne = Utils.findRequiredViewAsType(source, R.id.rule_one, "field 'mRuleOne'", TextView.class);
    target.mRuleOneMoney = Utils.findRequiredViewAsType(source, R.id.rule_one_money, "field 'mRuleOneMoney'", TextView.class);
    view = Utils.findRequiredView(source, R.id.one_parent, "field 'mOneParent' and method 'onClick'");
    target.mOneParent = Utils.castView(view, R.id.one_parent, "field 'mOneParent'", LinearLayout.class);
    oneParentView = view;
    // All four clickable views forward into the single target.onClick, so that method has to
    // branch on v's id; the debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mOneImg = Utils.findRequiredViewAsType(source, R.id.one_img, "field 'mOneImg'", ImageView.class);
    target.mRuleTwo = Utils.findRequiredViewAsType(source, R.id.rule_two, "field 'mRuleTwo'", TextView.class);
    target.mRuleTwoMoney = Utils.findRequiredViewAsType(source, R.id.rule_two_money, "field 'mRuleTwoMoney'", TextView.class);
    view = Utils.findRequiredView(source, R.id.two_parent, "field 'mTwoParent' and method 'onClick'");
    target.mTwoParent = Utils.castView(view, R.id.two_parent, "field 'mTwoParent'", LinearLayout.class);
    twoParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTwoImg = Utils.findRequiredViewAsType(source, R.id.two_img, "field 'mTwoImg'", ImageView.class);
    target.mRuleThree = Utils.findRequiredViewAsType(source, R.id.rule_three, "field 'mRuleThree'", TextView.class);
    target.mRuleThreeMoney = Utils.findRequiredViewAsType(source, R.id.rule_three_money, "field 'mRuleThreeMoney'", TextView.class);
    target.mCompare = Utils.findRequiredViewAsType(source, R.id.compare, "field 'mCompare'", TextView.class);
    target.mMyGold = Utils.findRequiredViewAsType(source, R.id.my_gold, "field 'mMyGold'", TextView.class);
    view = Utils.findRequiredView(source, R.id.three_parent, "field 'mThreeParent' and method 'onClick'");
    target.mThreeParent = Utils.castView(view, R.id.three_parent, "field 'mThreeParent'", LinearLayout.class);
    threeParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mThreeImg = Utils.findRequiredViewAsType(source, R.id.three_img, "field 'mThreeImg'", ImageView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", LinearLayout.class);
    // Bound only for its click; no activity field holds this view.
    view = Utils.findRequiredView(source, R.id.earn_cash, "method 'onClick'");
    earnCashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mEtContent = null;
    target.mRuleOne = null;
    target.mRuleOneMoney = null;
    target.mOneParent = null;
    target.mOneImg = null;
    target.mRuleTwo = null;
    target.mRuleTwoMoney = null;
    target.mTwoParent = null;
    target.mTwoImg = null;
    target.mRuleThree = null;
    target.mRuleThreeMoney = null;
    target.mCompare = null;
    target.mMyGold = null;
    target.mThreeParent = null;
    target.mThreeImg = null;
    target.mRoot = null;

    // Listeners are removed before the references are dropped, so later clicks on these views no
    // longer reach target.onClick.
    oneParentView.setOnClickListener(null);
    oneParentView = null;
    twoParentView.setOnClickListener(null);
    twoParentView = null;
    threeParentView.setOnClickListener(null);
    threeParentView = null;
    earnCashView.setOnClickListener(null);
    earnCashView = null;

    // Clearing target last makes any later unbind fail the null check above.
    this.target = null;
  }
}
