/*
 * Serializable bundle that keeps live bus positions together with the map-service bus line they
 * belong to, so both travel as one object. The constructor stores both references exactly as
 * given.
 */
package com.belmelix.colourmedia.data.local;

import com.amap.api.services.busline.BusLineItem;
import com.belmelix.colourmedia.data.response.EachBusRouteBusLocation;

import java.io.Serializable;

public class TwinMapBundle implements Serializable{
    /** 车辆信息 */
    public EachBusRouteBusLocation bundleBuses;
    /** 公交线路信息 */
    public BusLineItem bundleLineItem;

    public TwinMapBundle(EachBusRouteBusLocation bundleBuses,BusLineItem bundleLineItem){
        this.bundleBuses=bundleBuses;
        this.bundleLineItem=bundleLineItem;
    }
}
