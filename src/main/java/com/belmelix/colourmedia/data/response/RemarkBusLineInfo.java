/*
 * Response listing remarked bus lines, each holding line ids, city, end stations, service times,
 * the paired line's id and times, and the user's station, distance and arrival text.
 */
package com.belmelix.colourmedia.data.response;

import java.util.ArrayList;
import java.util.List;

public class RemarkBusLineInfo {
    public String md5;
    public String detail;
    public int cache;
    public int reuse;
    public String status;
    /**
     * The list starts empty and every string field of an entry starts empty, so readers see no
     * nulls until a field is set to null.
     */
    public List< DataBean> data = new ArrayList<>();

    public static class DataBean {
        public String busline = "";
        public String city = "";
        public String buslineid = "";
        public String buslineinfo = "";
        public int covered;

        public String starttime = "";
        public String endtime = "";

        public String pair_linebuslineid = "";
        public String pair_linestarttime = "";
        public String pair_lineendtime = "";

        public String startstationname = "";
        public String endstationname = "";
        public String passengersituation = "";

        public String mystationname = "";
        public String distance = "";
        public String arrivemin = "";

        public boolean isUsingGdData = false;//是否需要使用高德数据 来补齐
    }
}
