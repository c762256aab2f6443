/*
 * Connects a MyStoreActivity to its layout: the constructor finds the list view and the cover
 * layout inside the source view and stores them in the activity's fields, and unbind clears both
 * fields again. A missing or wrongly typed view makes the lookup throw, and a second unbind throws
 * too.
 */
package com.belmelix.colourmedia.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class MyStoreActivity_ViewBinding<T extends MyStoreActivity> implements Unbinder {
    protected T target;

    @UiThread
    public MyStoreActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.cover = null;

        this.target = null;
    }
}
