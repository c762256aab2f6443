/*
 * Connects an UpdateTipActivity to its layout: the constructor finds the features text and both
 * buttons and stores them in the activity's fields. Clicks on either button are routed to the
 * activity's single onClick, which tells them apart by view id. The two button views are also kept
 * here so that unbind can detach their listeners as well as clear the activity's fields. Any
 * missing view makes the lookup throw, and calling unbind a second time throws.
 */
package com.belmelix.colourmedia.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class UpdateTipActivity_ViewBinding<T extends UpdateTipActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can remove the listener set on this button.
     */
    private View cancelButtonView;
    private View startButtonView;

    @UiThread
    public UpdateTipActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.tv_updata_newversion_features = Utils.findRequiredViewAsType(source, R.id.tv_updata_newversion_features, "field 'tv_updata_newversion_features'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_updata_cancel, "field 'btn_updata_cancel' and method 'onClick'");
        target.btn_updata_cancel = Utils.castView(view, R.id.btn_updata_cancel, "field 'btn_updata_cancel'", Button.class);
        cancelButtonView = view;
        // ButterKnife's debouncing listener ignores a click that arrives while an earlier click is
        // still being handled in the same frame, so a very fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_updata_start, "field 'btn_updata_start' and method 'onClick'");
        target.btn_updata_start = Utils.castView(view, R.id.btn_updata_start, "field 'btn_updata_start'", Button.class);
        startButtonView = view;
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
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tv_updata_newversion_features = null;
        target.btn_updata_cancel = null;
        target.btn_updata_start = null;

        // Listeners are removed before the references are dropped, because the anonymous listeners
        // capture the activity and the buttons would otherwise keep holding them.
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        startButtonView.setOnClickListener(null);
        startButtonView = null;

        this.target = null;
    }
}
