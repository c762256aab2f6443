// Stand-in for Umeng U-Share's com.umeng.weixin.callback.WXCallbackActivity (SDK not served by any
// registry), the base class of <package>.wxapi.WXEntryActivity that WeChat calls back. WeChat is not
// here, so nothing ever calls back: the activity just closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
