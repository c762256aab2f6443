/*
 * Response for one bus line as seen from the user's station: its ids, end stations, arrival and
 * distance text, operating times, the paired line's id, name and times, and a list of station
 * names.
 */
package com.belmelix.colourmedia.data.response;

import java.util.ArrayList;

public class BusPairLineInfo {
    public String result;
    public String detail;
    public String city;
    public BusList buslist;

    /**
     * BusList and EveryStation are inner, not static, classes, so each instance is tied to an
     * enclosing instance and cannot be created without one.
     */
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
        public String pair_endstationname;
        public String pair_linebuslineid;
        public String pair_lineendtime;
        public String pair_linestarttime;
        public String pair_linename;
        public String starttime;
        public String endtime;
        public String passengersituation;
        public ArrayList< EveryStation> stations;

        public class EveryStation {
            public String name;
        }
    }
}
