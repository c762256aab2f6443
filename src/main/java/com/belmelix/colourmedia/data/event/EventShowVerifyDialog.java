/*
 * Event carrying the Activity on which the verification dialog is to be shown.
 */
package com.belmelix.colourmedia.data.event;

import android.app.Activity;

/** 展示验证窗 */
public class EventShowVerifyDialog {
    public EventShowVerifyDialog(Activity activity){
        this.activity=activity;
    }
    public Activity activity;
}
