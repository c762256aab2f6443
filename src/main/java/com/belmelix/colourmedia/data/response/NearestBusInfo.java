/*
 * Response listing the nearest vehicles. Its nested BuslistBean types arrival time, crowding,
 * coordinates, next station index and ring as numbers, unlike the top-level BuslistBean, which
 * keeps them as strings.
 */
package com.belmelix.colourmedia.data.response;

import java.util.List;

/**
 * 最近公交车
 */
public class NearestBusInfo  {

    public String result;
    public String detail;
    public List<BuslistBean> buslist;

    public static class BuslistBean {
        public int arrivetime;
        public String busline;
        public int crowd;
        public String distance;
        public double latitude;
        public double longitude;
        public String msg;
        public String nextstationname;
        public int nextstationxh;
        public String plate;
        public int ring;

    }
}
