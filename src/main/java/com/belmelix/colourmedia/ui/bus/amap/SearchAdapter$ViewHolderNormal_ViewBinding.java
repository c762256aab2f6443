/*
 * Binds the seven views of one search-result row into a SearchAdapter.ViewHolderNormal. The
 * constructor looks each id up under the row view, checks its class and writes it into the holder,
 * and unbind clears those fields. No click listeners are set here, so unbind has only fields to
 * clear. It can run once; after that target is null and a repeat call throws.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

@SuppressWarnings("unchecked")
public class SearchAdapter$ViewHolderNormal_ViewBinding<T extends SearchAdapter.ViewHolderNormal> implements Unbinder {
    protected T target;

    /**
     * source is the inflated row. Every id must be present and of the stated class or the lookup
     * throws, so the row layout and the holder's field types must stay in step.
     */
    @UiThread
    public SearchAdapter$ViewHolderNormal_ViewBinding(T target, View source) {
        this.target = target;

        target.mImg = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImg'", ImageView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
        target.mStation = Utils.findRequiredViewAsType(source, R.id.station, "field 'mStation'", TextView.class);
        target.mRealTimeBus = Utils.findRequiredViewAsType(source, R.id.realTimeBus, "field 'mRealTimeBus'", TextView.class);
        target.mStartTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'mStartTime'", TextView.class);
        target.mEndTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'mEndTime'", TextView.class);
        target.mLlItem = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'mLlItem'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mImg = null;
        target.mName = null;
        target.mStation = null;
        target.mRealTimeBus = null;
        target.mStartTime = null;
        target.mEndTime = null;
        target.mLlItem = null;

        // A null target marks the binding as cleared for the check at the top of unbind.
        this.target = null;
    }
}
