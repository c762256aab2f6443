/*
 * Model for line-name suggestions: each bean carries a line name, id, terminal station and first
 * and last service times.
 */
package com.belmelix.colourmedia.data.response;

import java.util.List;

/**
 * 按名称建议的公交线路
 */
public class SuggestBusLineInfo {
    /**
     * Gson 填入的是 ArrayList，调用方据此强转
     */
    private List<BuslistBean> buslist;

    /**
     * Returns the field itself rather than a copy, so a caller's changes show up in this response.
     */
    public List<BuslistBean> getBuslist() {
        return buslist;
    }

    public static class BuslistBean {
        /**
         * Unlike the other fields, this one is public and has no getter.
         */
        public String busline;
        private String buslineid;
        private String endstationname;
        private String starttime;
        private String endtime;

        public String getBuslineid() {
            return buslineid;
        }

        public String getEndstationname() {
            return endstationname;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }
    }
}
