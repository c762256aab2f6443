/*
 * Connects HomeWorkActivity to its layout. The constructor looks up each required view by id,
 * casts it to the field's type and stores it in the target. It also attaches debouncing click
 * listeners to tv_exit and x_parent, and both listeners forward to target.onClick. unbind undoes
 * all of this: it nulls the fields, detaches both listeners and drops the target. A second unbind
 * throws IllegalStateException.
 */
package com.belmelix.colourmedia.ui.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class HomeWorkActivity_ViewBinding<T extends HomeWorkActivity> implements Unbinder {
  protected T target;

  private View viewTvExit;

  private View viewXParent;

  @UiThread
  public HomeWorkActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is a required lookup, and its string names the field in the error that is raised
    // when the view is absent from source.
    target.mTvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'mTvCity'", TextView.class);
    target.mEtInputBusline = Utils.findRequiredViewAsType(source, R.id.et_input_busline, "field 'mEtInputBusline'", EditText.class);
    target.get_focus = Utils.findRequiredViewAsType(source, R.id.get_focus, "field 'get_focus'", EditText.class);
    target.mIvEdittextCancel = Utils.findRequiredViewAsType(source, R.id.iv_edittext_cancel, "field 'mIvEdittextCancel'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_exit, "field 'mTvExit' and method 'onClick'");
    target.mTvExit = Utils.castView(view, R.id.tv_exit, "field 'mTvExit'", TextView.class);
    // The clickable views are kept in fields so unbind can detach their listeners after the
    // target's fields are cleared.
    viewTvExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLvBusSeach = Utils.findRequiredViewAsType(source, R.id.lv_bus_seach, "field 'mLvBusSeach'", ListView.class);
    // x_parent gets only a click listener and no field, so the activity never holds a reference to
    // it.
    view = Utils.findRequiredView(source, R.id.x_parent, "method 'onClick'");
    viewXParent = view;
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
    // target set to null marks a binding that was already released, so a repeated call fails here
    // before touching any views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvCity = null;
    target.mEtInputBusline = null;
    target.get_focus = null;
    target.mIvEdittextCancel = null;
    target.mTvExit = null;
    target.mLvBusSeach = null;

    viewTvExit.setOnClickListener(null);
    viewTvExit = null;
    viewXParent.setOnClickListener(null);
    viewXParent = null;

    this.target = null;
  }
}
