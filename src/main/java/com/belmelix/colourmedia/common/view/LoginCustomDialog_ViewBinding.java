/*
 * Connects LoginCustomDialog's fields and click handler to views found under a source view. Each
 * required id is looked up, cast to its field type and stored on the target. The close and login
 * views get click listeners that forward to the target's onClick. unbind reverses this, so a
 * second call throws.
 */
package com.belmelix.colourmedia.common.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class LoginCustomDialog_ViewBinding<T extends LoginCustomDialog> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View closeDialogView;

  private View loginBtnView;

  @UiThread
  public LoginCustomDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the message names the field and method for that
    // error.
    view = Utils.findRequiredView(source, R.id.close_dialog, "field 'closeDialog' and method 'onClick'");
    target.closeDialog = Utils.castView(view, R.id.close_dialog, "field 'closeDialog'", ImageView.class);
    closeDialogView = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.inputAccoutEdit = Utils.findRequiredViewAsType(source, R.id.inputAccoutEdit, "field 'inputAccoutEdit'", EditText.class);
    target.inputPswEdit = Utils.findRequiredViewAsType(source, R.id.inputPswEdit, "field 'inputPswEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.loginBtn, "field 'loginBtn' and method 'onClick'");
    target.loginBtn = Utils.castView(view, R.id.loginBtn, "field 'loginBtn'", Button.class);
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.closeDialog = null;
    target.inputAccoutEdit = null;
    target.inputPswEdit = null;
    target.loginBtn = null;

    closeDialogView.setOnClickListener(null);
    closeDialogView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;

    this.target = null;
  }
}
