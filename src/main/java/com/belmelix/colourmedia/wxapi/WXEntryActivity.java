package com.belmelix.colourmedia.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * Declares no members; all behaviour comes from the superclass WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
