/*
 * Serializable pair of a station index and station name; the constructor replaces both field
 * defaults.
 */
package com.belmelix.colourmedia.data.local;

import java.io.Serializable;

/**
 * 本地化高德返回的寻找最近的那个站点对象
 */
public class NearestGdInfo implements Serializable{
    public NearestGdInfo(int index,String name){
        this.index=index;
        this.stationName=name;
    }
    public int index=0;
    public String stationName="";
}
