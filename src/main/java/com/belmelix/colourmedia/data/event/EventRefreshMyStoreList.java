/*
 * Event naming one bus line by id, with its new favourite state, for refreshing lists.
 */
package com.belmelix.colourmedia.data.event;

/** 通知我的收藏界面列表刷新 */
public class EventRefreshMyStoreList {


	public EventRefreshMyStoreList(String buslineid,boolean isStore){
		this.buslineid=buslineid;
		this.isStore=isStore;
	}

	public String buslineid;
	public boolean isStore;
}
