/*
 * Response holding every station name of one bus line, plus its ids, end stations, arrival text,
 * service times and paired line fields.
 */
package com.belmelix.colourmedia.data.response;

import java.util.ArrayList;

/**
 * 某条公交线路所有站点信息
 */
public class SelectBusInfo {
    public String result;
    public String detail;
    public String city;
    /**
     * buslist and its stations list both start non-null, unlike the same shape in BusPairLineInfo.
     * BusList and EveryStation are inner classes, so each instance needs an enclosing instance.
     */
    public BusList buslist = new BusList();

    public class BusList {
        public String buslineid;
        public String busline;
        public String startstationname;
        public String endstationname;
        public String mystationname;
        public String nextstationname;
        public String arrivemin;
        public String distance;
        public String covered;
        public String city;
        public String pair_linebuslineid;
        public String pair_lineendtime;
        public String pair_linestarttime;
        public String pair_linename;
        public String starttime;
        public String endtime;
        public String passengersituation;
        public ArrayList< EveryStation> stations = new ArrayList< EveryStation>();

        public class EveryStation {
            public String name;
        }
    }
}
