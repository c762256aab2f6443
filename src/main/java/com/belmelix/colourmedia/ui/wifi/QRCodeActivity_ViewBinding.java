/*
 * Assigns each bound view field of a QRCodeActivity from the given source view by id, and clears
 * them all again on unbind.
 */
package com.belmelix.colourmedia.ui.wifi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class QRCodeActivity_ViewBinding<T extends QRCodeActivity> implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as already cleared.
   */
  protected T target;

  @UiThread
  public QRCodeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup requires a view with this id of the given type; if none is found, the quoted
    // field name appears in the resulting exception message.
    target.wv_Qrcode = Utils.findRequiredViewAsType(source, R.id.wv_QRcode, "field 'wv_Qrcode'", WebView.class);
    target.iv_webview_share = Utils.findRequiredViewAsType(source, R.id.iv_webview_share, "field 'iv_webview_share'", ImageView.class);
    target.iv_webview_close = Utils.findRequiredViewAsType(source, R.id.iv_webview_close, "field 'iv_webview_close'", ImageView.class);
    target.iv_web_goback = Utils.findRequiredViewAsType(source, R.id.iv_web_goback, "field 'iv_web_goback'", ImageView.class);
    target.iv_web_goforward = Utils.findRequiredViewAsType(source, R.id.iv_web_goforward, "field 'iv_web_goforward'", ImageView.class);
    target.et_web_load = Utils.findRequiredViewAsType(source, R.id.et_web_load, "field 'et_web_load'", EditText.class);
    target.tv_web_title = Utils.findRequiredViewAsType(source, R.id.tv_web_title, "field 'tv_web_title'", TextView.class);
    target.rl_controll_web = Utils.findRequiredViewAsType(source, R.id.rl_controll_web, "field 'rl_controll_web'", LinearLayout.class);
    target.iv_jump_web = Utils.findRequiredViewAsType(source, R.id.iv_jump_web, "field 'iv_jump_web'", ImageView.class);
    target.tv_jump_cancel = Utils.findRequiredViewAsType(source, R.id.tv_jump_cancel, "field 'tv_jump_cancel'", TextView.class);
    target.iv_web_more = Utils.findRequiredViewAsType(source, R.id.iv_web_more, "field 'iv_web_more'", ImageView.class);
    target.iv_web_home = Utils.findRequiredViewAsType(source, R.id.iv_web_home, "field 'iv_web_home'", ImageView.class);
    target.pb_webprogress = Utils.findRequiredViewAsType(source, R.id.pb_webprogress, "field 'pb_webprogress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field drops the activity's references to these views, so they are not kept
    // alive through the activity after unbinding.
    target.wv_Qrcode = null;
    target.iv_webview_share = null;
    target.iv_webview_close = null;
    target.iv_web_goback = null;
    target.iv_web_goforward = null;
    target.et_web_load = null;
    target.tv_web_title = null;
    target.rl_controll_web = null;
    target.iv_jump_web = null;
    target.tv_jump_cancel = null;
    target.iv_web_more = null;
    target.iv_web_home = null;
    target.pb_webprogress = null;

    // Clearing target last is what lets the guard above detect a repeated unbind.
    this.target = null;
  }
}
