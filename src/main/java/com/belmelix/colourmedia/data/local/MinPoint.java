/*
 * Mutable holder for a LatLng with its index and a distance. Shorter constructors leave index at
 * 0, distance at 0f and, with no arguments, minPoint null.
 */
package com.belmelix.colourmedia.data.local;

import com.amap.api.maps.model.LatLng;

public class MinPoint{
    public MinPoint(){

    }
    public MinPoint(LatLng minLatlng,int index){
        this.minPoint=minLatlng;
        this.index=index;
    }
    public MinPoint(LatLng minLatlng,int index,float distance){
        this.minPoint=minLatlng;
        this.index=index;
        this.distance=distance;
    }
    public LatLng  minPoint;
    public int index=0;
    public float distance;
}
