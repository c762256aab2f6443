/*
 * Event with no fields; posting it alone asks for the favourites icon to refresh.
 */
package com.belmelix.colourmedia.data.event;

/** 主页更新我的收藏图标 */
public class EventRefreshMainStoreIcon {
    public EventRefreshMainStoreIcon(){
    }
}
