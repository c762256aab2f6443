/*
 * Event carrying a bus stop entry, with isHome true for setting home and false for setting
 * company.
 */
package com.belmelix.colourmedia.data.event;

import com.belmelix.colourmedia.data.response.NearBusEntity;

/** 设家或公司事件 */
public class EventHomeWork {
	public NearBusEntity.NearBusBean bean;
	public boolean isHome;

	public EventHomeWork(NearBusEntity.NearBusBean bean, boolean isHome){
		this.bean=bean;
		this.isHome=isHome;
	}
}
