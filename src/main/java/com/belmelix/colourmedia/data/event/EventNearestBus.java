/*
 * An event value that pairs a vehicle plate with its map position; both fields are public and can
 * be changed.
 */
package com.belmelix.colourmedia.data.event;

import com.amap.api.maps.model.LatLng;

/** 离我最近的车辆 */
public class EventNearestBus {
	public String plate;
	public LatLng latLng;

	public EventNearestBus(String plate, LatLng latLng) {
		this.plate = plate;
		this.latLng = latLng;
	}
}
