/*
 * Event asking for a user icon refresh; handlers receive the isNeedRefreshNet flag with it.
 */
package com.belmelix.colourmedia.data.event;

/** 更新用户图标 */
public class EventRefreshUserIcon {
    public EventRefreshUserIcon(boolean isNeedRefreshNet){
        this.isNeedRefreshNet=isNeedRefreshNet;
    }
    public boolean isNeedRefreshNet;
}
