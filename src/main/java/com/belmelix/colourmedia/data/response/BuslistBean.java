package com.belmelix.colourmedia.data.response;

import java.io.Serializable;

/**
 * Serializable record for one vehicle on a line: arrival time, crowding, position and previous
 * position as strings, next station, plate and ad fields.
 */
public class BuslistBean implements Serializable {
    public String arrivetime;
    public String busline;
    public String crowd;
    public String distance;
    public String latitude;
    public String longitude;
    public String msg;
    public String nextstationname;
    public String nextstationxh;
    public String plate;
    public String ring;
    public String prelatitude;
    public String prelongitude;
    public String adid;
    public String adwords;
    /**
     * Boxed flag that starts false, while the other fields start null.
     */
    public Boolean isShow = false;
}
