/*
 * Serializable record pairing a favourites payload with a long timestamp. The constructor stores
 * both exactly as given, with no copying or checks.
 */
package com.belmelix.colourmedia.data.local;

import com.belmelix.colourmedia.data.response.BusLineStoreItem;

import java.io.Serializable;

/**
 * 我的收藏记录
 */
public class TimeStampLineStoreItem implements Serializable{
    /** 时间戳 */
    public long timestamp=0;
    /** 我的收藏路数 */
    public BusLineStoreItem busLineStoreItem;

    public TimeStampLineStoreItem(long timestamp,BusLineStoreItem busLineStoreItem){
        this.timestamp=timestamp;
        this.busLineStoreItem=busLineStoreItem;
    }
}
