/*
 * Connects CustomDialog to its inflated layout. The constructor looks up each view id under the
 * given root, casts it and stores it in the dialog's fields. The five clickable views get
 * listeners that forward to CustomDialog.onClick, and the binding keeps its own references to
 * them. unbind clears every field and then detaches those listeners, and it can succeed only once.
 */
package com.belmelix.colourmedia.common.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

/**
 * The type parameter lets the binding fill a CustomDialog or a subclass, with target typed to
 * match.
 */
public class CustomDialog_ViewBinding<T extends CustomDialog> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here marks the binding as released.
   */
  protected T target;

  /**
   * Held only so unbind can detach the click listener after the target's matching field has been
   * nulled.
   */
  private View closeDialogView;

  private View nextStepBtnView;

  private View verifiGobackView;

  private View verifiCloseDialogView;

  private View getVerCodeView;

  @UiThread
  public CustomDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.close_dialog, "field 'closeDialog' and method 'onClick'");
    target.closeDialog = Utils.castView(view, R.id.close_dialog, "field 'closeDialog'", ImageView.class);
    closeDialogView = view;
    // The debouncing listener drops a click that arrives while another such click is still being
    // handled. It passes the clicked view on, so onClick's switch can tell the buttons apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextStepBtn, "field 'nextStepBtn' and method 'onClick'");
    target.nextStepBtn = Utils.castView(view, R.id.nextStepBtn, "field 'nextStepBtn'", Button.class);
    nextStepBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a click handler are found and cast in one call.
    target.mobileLay = Utils.findRequiredViewAsType(source, R.id.mobile_lay, "field 'mobileLay'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.verifi_goback, "field 'verifiGoback' and method 'onClick'");
    target.verifiGoback = Utils.castView(view, R.id.verifi_goback, "field 'verifiGoback'", ImageView.class);
    verifiGobackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.verifi_close_dialog, "field 'verifiCloseDialog' and method 'onClick'");
    target.verifiCloseDialog = Utils.castView(view, R.id.verifi_close_dialog, "field 'verifiCloseDialog'", ImageView.class);
    verifiCloseDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", TextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", LinearLayout.class);
    target.phoneNumberTip = Utils.findRequiredViewAsType(source, R.id.phone_number_tip, "field 'phoneNumberTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.get_ver_code, "field 'getVerCode' and method 'onClick'");
    target.getVerCode = Utils.castView(view, R.id.get_ver_code, "field 'getVerCode'", Button.class);
    getVerCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.verifiLay = Utils.findRequiredViewAsType(source, R.id.verifi_lay, "field 'verifiLay'", RelativeLayout.class);
    // These ids are what EditTextWatcher and VerifyKeyListener switch on.
    target.inputVerifiEdit0 = Utils.findRequiredViewAsType(source, R.id.inputVerifiEdit0, "field 'inputVerifiEdit0'", EditText.class);
    target.inputVerifiEdit1 = Utils.findRequiredViewAsType(source, R.id.inputVerifiEdit1, "field 'inputVerifiEdit1'", EditText.class);
    target.inputVerifiEdit2 = Utils.findRequiredViewAsType(source, R.id.inputVerifiEdit2, "field 'inputVerifiEdit2'", EditText.class);
    target.inputVerifiEdit3 = Utils.findRequiredViewAsType(source, R.id.inputVerifiEdit3, "field 'inputVerifiEdit3'", EditText.class);
    target.tv_dialong_login_title = Utils.findRequiredViewAsType(source, R.id.tv_dialong_login_title, "field 'tv_dialong_login_title'", TextView.class);
    target.inputAccoutEdit = Utils.findRequiredViewAsType(source, R.id.inputAccoutEdit, "field 'inputAccoutEdit'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here, since the first one ends by setting target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // From here on, dialog code that reads a view field would hit a NullPointerException.
    target.closeDialog = null;
    target.nextStepBtn = null;
    target.mobileLay = null;
    target.verifiGoback = null;
    target.verifiCloseDialog = null;
    target.titleLayout = null;
    target.phoneNumber = null;
    target.errorLayout = null;
    target.phoneNumberTip = null;
    target.getVerCode = null;
    target.verifiLay = null;
    target.inputVerifiEdit0 = null;
    target.inputVerifiEdit1 = null;
    target.inputVerifiEdit2 = null;
    target.inputVerifiEdit3 = null;
    target.tv_dialong_login_title = null;
    target.inputAccoutEdit = null;

    // The listeners are removed through the binding's own references, because the target fields
    // were just cleared.
    closeDialogView.setOnClickListener(null);
    closeDialogView = null;
    nextStepBtnView.setOnClickListener(null);
    nextStepBtnView = null;
    verifiGobackView.setOnClickListener(null);
    verifiGobackView = null;
    verifiCloseDialogView.setOnClickListener(null);
    verifiCloseDialogView = null;
    getVerCodeView.setOnClickListener(null);
    getVerCodeView = null;

    // Marks the binding released, so a repeated unbind is caught by the check above.
    this.target = null;
  }
}
