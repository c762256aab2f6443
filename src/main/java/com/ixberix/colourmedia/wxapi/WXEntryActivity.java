/*
 * Adds nothing to WXCallbackActivity, so all its behavior is inherited under this package and
 * class name.
 */
package com.ixberix.colourmedia.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
