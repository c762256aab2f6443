/*
 * Turns map-search results (POI items or input tips) into flat, serializable place records for
 * lists. Each converter copies id, name, address and district, and fills lat, lng and myGap only
 * when a point is present. Records compare and hash by id alone.
 */
package com.belmelix.colourmedia.data.local;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;
import com.belmelix.common.location.LocationService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Two records with the same id are equal even if names or coordinates differ, so sets and
 * contains() collapse them to one place.
 */
public class GdData implements Serializable {
    public String id = "";
    public String name = "";
    public String address = "";
    public String district = "";
    /**
     * False means lat, lng and myGap keep their defaults of 0.
     */
    public boolean hasGps;

    public Float myGap = 0f;
    public double lat, lng;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GdData that = (GdData) o;
        // Two records whose ids are both null count as equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Keeps the contract with equals: a null id hashes to 0, the same as any other null-id
        // record.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * A null list gives an empty list, never null; order follows the input.
     */
    public static List<GdData> convertFromPoi(List<PoiItem> poiItems) {
        List<GdData> datas = new ArrayList<>();
        if (poiItems != null) {
            for (PoiItem poiItem : poiItems) {

                GdData data = new GdData();
                data.id = poiItem.getPoiId();
                data.name = poiItem.getTitle();
                data.address = poiItem.getSnippet();
                // The three parts are joined with no separator, so the city, area and business
                // area run together as one string.
                data.district = poiItem.getCityName() + poiItem.getAdName() + poiItem.getBusinessArea();
                LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                if (latLonPoint != null) {
                    data.hasGps = true;
                    data.lat = latLonPoint.getLatitude();
                    data.lng = latLonPoint.getLongitude();
                    // The distance comes straight from the search item rather than being computed
                    // here, unlike convertFromTip.
                    data.myGap = (float) poiItem.getDistance();
                } else {
                    data.hasGps = false;
                }

                datas.add(data);

            }
        }
        return datas;
    }

    /**
     * A null list gives an empty list; tips without a point are still kept, with hasGps false.
     */
    public static List<GdData> convertFromTip(List<Tip> tips) {
        List<GdData> datas = new ArrayList<>();
        if (tips != null) {
            for (Tip tip : tips) {

                GdData data = new GdData();
                data.id = tip.getPoiID();
                data.name = tip.getName();
                data.address = tip.getAddress();
                data.district = tip.getDistrict();// 地区 ,  天河区 中山大道中
                LatLonPoint latLonPoint = tip.getPoint();
                if (latLonPoint != null) {
                    data.hasGps = true;
                    data.lat = latLonPoint.getLatitude();
                    data.lng = latLonPoint.getLongitude();
                    // Straight-line distance in metres from LocationService.lastLatLng, as it stands
                    // at conversion time.
                    data.myGap = AMapUtils.calculateLineDistance(new LatLng(data.lat, data.lng), LocationService.lastLatLng);
                } else {
                    data.hasGps = false;
                }

                datas.add(data);

            }
        }
        return datas;
    }

}
