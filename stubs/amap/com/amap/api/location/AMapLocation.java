// Stand-in for the AMap SDK: one fix of the AMapLocationClient stand-in: the device's place with
// the city (name, city code, ad code) of the data file nearest to it, or an error code and no
// place when there is no fix (12: no permission to locate, 13: no fix from any provider).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String city = "";
    private String cityCode = "";
    private String adCode = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    void setCity(String city, String cityCode, String adCode) {
        this.city = city;
        this.cityCode = cityCode;
        this.adCode = adCode;
    }

    /** 0 for a fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
