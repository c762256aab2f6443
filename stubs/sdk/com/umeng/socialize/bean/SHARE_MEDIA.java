// Stand-in for Umeng U-Share's com.umeng.socialize.bean.SHARE_MEDIA (SDK not served by any registry).
// Only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
