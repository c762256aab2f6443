/*
 * Integer codes for the search kind: bus, subway, or locating to view an address.
 */
package com.belmelix.colourmedia.data.local;

public interface SearchType {
	public static final int BUS = 1; // 公交
	public static final int SUBWAY = 2; // 地铁
	public static final int LOCATION = 3; //定位看地址
}
