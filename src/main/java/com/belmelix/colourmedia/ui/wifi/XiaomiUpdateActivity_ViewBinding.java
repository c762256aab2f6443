/*
 * Binds XiaomiUpdateActivity's text view and two buttons from a source view, and routes both
 * buttons' clicks to the activity's onClick through debouncing listeners. The constructor does the
 * lookups and sets the listeners. unbind reverses this once: it clears the activity's fields,
 * detaches the listeners and drops the target.
 */
package com.belmelix.colourmedia.ui.wifi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class XiaomiUpdateActivity_ViewBinding<T extends XiaomiUpdateActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener that the constructor sets on the cancel button.
   */
  private View viewCancel;

  private View viewStart;

  @UiThread
  public XiaomiUpdateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tv_updata_newversion_features = Utils.findRequiredViewAsType(source, R.id.tv_updata_newversion_features, "field 'tv_updata_newversion_features'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_updata_cancel, "field 'btn_updata_cancel' and method 'onClick'");
    target.btn_updata_cancel = Utils.castView(view, R.id.btn_updata_cancel, "field 'btn_updata_cancel'", Button.class);
    viewCancel = view;
    // Both buttons call the same onClick, and the activity tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_updata_start, "field 'btn_updata_start' and method 'onClick'");
    target.btn_updata_start = Utils.castView(view, R.id.btn_updata_start, "field 'btn_updata_start'", Button.class);
    viewStart = view;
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
    // A second unbind call fails here, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_updata_newversion_features = null;
    target.btn_updata_cancel = null;
    target.btn_updata_start = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewStart.setOnClickListener(null);
    viewStart = null;

    this.target = null;
  }
}
