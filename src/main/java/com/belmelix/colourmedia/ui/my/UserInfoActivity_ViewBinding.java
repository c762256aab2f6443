/*
 * Connects a UserInfoActivity to its layout: the constructor finds each of the twelve views that
 * the activity declares with @BindView inside the source view and stores them in the matching
 * fields. unbind sets all of them back to null and then drops the activity. No click listeners are
 * installed here; the activity attaches its own in onCreate after binding, so the fields must
 * already be filled by then. A missing view or one of the wrong type makes the lookup throw, and
 * calling unbind twice throws as well.
 */
package com.belmelix.colourmedia.ui.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.colourmedia.R;

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
    protected T target;

    @UiThread
    public UserInfoActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The description string names the field, so a failed lookup reports which binding broke.
        target.ll_user_name = Utils.findRequiredViewAsType(source, R.id.ll_user_name, "field 'll_user_name'", LinearLayout.class);
        target.ll_user_sex = Utils.findRequiredViewAsType(source, R.id.ll_user_sex, "field 'll_user_sex'", LinearLayout.class);
        target.tv_user_number = Utils.findRequiredViewAsType(source, R.id.tv_user_number, "field 'tv_user_number'", TextView.class);
        target.tv_sex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tv_sex'", TextView.class);
        target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
        target.rl_image_head = Utils.findRequiredViewAsType(source, R.id.rl_image_head, "field 'rl_image_head'", RelativeLayout.class);
        target.iv_head_image = Utils.findRequiredViewAsType(source, R.id.iv_head_image, "field 'iv_head_image'", ImageView.class);
        target.ll_userMobile = Utils.findRequiredViewAsType(source, R.id.ll_userMobile, "field 'll_userMobile'", LinearLayout.class);
        target.tv_signtime = Utils.findRequiredViewAsType(source, R.id.tv_signtime, "field 'tv_signtime'", TextView.class);
        target.tv_exitLogin = Utils.findRequiredViewAsType(source, R.id.tv_exitLogin, "field 'tv_exitLogin'", TextView.class);
        target.titleBarLeft = Utils.findRequiredViewAsType(source, R.id.title_bar_left_fl, "field 'titleBarLeft'", FrameLayout.class);
        target.mCenterText = Utils.findRequiredViewAsType(source, R.id.title_bar_center_tv, "field 'mCenterText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of this method, so a second unbind finds null here and
        // throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ll_user_name = null;
        target.ll_user_sex = null;
        target.tv_user_number = null;
        target.tv_sex = null;
        target.tv_user_name = null;
        target.rl_image_head = null;
        target.iv_head_image = null;
        target.ll_userMobile = null;
        target.tv_signtime = null;
        target.tv_exitLogin = null;
        target.titleBarLeft = null;
        target.mCenterText = null;

        this.target = null;
    }
}
