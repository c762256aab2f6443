/*
 * Binds and clears MainActivity's viewpager field. The constructor looks the view up by id and
 * type in the given source view, and unbind nulls the field and the target, so a second unbind
 * throws IllegalStateException.
 */
package com.belmelix.colourmedia.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.common.view.UnScrollViewPager;
import com.ixberix.colourmedia.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    @UiThread
    public MainActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", UnScrollViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.viewpager = null;

        this.target = null;
    }
}
