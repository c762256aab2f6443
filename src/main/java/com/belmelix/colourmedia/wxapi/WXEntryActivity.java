package com.belmelix.colourmedia.wxapi;

import com.umeng.weixin.a.a_2;

/**
 * Declares no members; all behaviour comes from the superclass a_2.
 */
public class WXEntryActivity extends a_2 {
}
