/*
 * Keeps a drawn map Polyline together with the LatLng points it was drawn from.
 */
package com.belmelix.colourmedia.data.local;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import java.io.Serializable;

/**
 * 把polyline线段和该线段的点放在一起
 */
public class MyBusLine implements Serializable {
    public Polyline mPolyLine;
    /**
     * The array reference is stored without copying, so later changes to it show here.
     */
    public LatLng[] latLngs;
    public MyBusLine(Polyline mPolyLine,LatLng[] points){
        this.mPolyLine=mPolyLine;
        this.latLngs=points;
    }
}
