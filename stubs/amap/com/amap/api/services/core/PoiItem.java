// Stand-in for the AMap SDK: one place found by PoiSearch, built by the stand-in from a place or
// a bus station of the data file.
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String typeCode;
    private final String cityName;
    private final String adName;
    private final String businessArea;
    private final int distance;

    /** Built by the stand-in's PoiSearch; distance is -1 when the search had no centre. */
    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String typeCode,
                   String cityName, String adName, String businessArea, int distance) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.typeCode = typeCode;
        this.cityName = cityName;
        this.adName = adName;
        this.businessArea = businessArea;
        this.distance = distance;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public int getDistance() {
        return distance;
    }
}
