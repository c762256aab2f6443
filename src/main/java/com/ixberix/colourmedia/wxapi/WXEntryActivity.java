package com.ixberix.colourmedia.wxapi;

import com.umeng.weixin.a.a_2;

/**
 * Adds no members; all behaviour is inherited from the superclass.
 */
public class WXEntryActivity extends a_2 {
}
