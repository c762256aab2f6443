/*
 * Response model for arrivals at one stop: a list of lines, each with its name, id, install flag,
 * stations remaining and error text.
 */
package com.belmelix.colourmedia.data.response;

import java.util.ArrayList;

/**
 * 某个公交站上各条线路的到站情况
 */
public class BusLinesByBusLocation {
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<BuslistBeanByBusLocation> buslist = new ArrayList<>();

    public static class BuslistBeanByBusLocation {
        /**
         * 线路全名，如 "1路(甲站--乙站)"
         */
        public String busid;
        public String buslineid;
        public int isinstall;
        /**
         * -1 为出错或等候发车（见 errormsg），0 为即将到站，n 为还有 n 站
         */
        public int stationnum;
        public String errormsg;
    }
}
