/*
 * Serializable response holding a status envelope and a list of stored bus lines, each with ids,
 * end stations, service times, an add time and an install flag.
 */
package com.belmelix.colourmedia.data.response;

import java.io.Serializable;
import java.util.List;

/**
 * to 常用线路
 */
public class BusLineStoreItem implements Serializable {
    public String status;
    public String detail;
    public String md5;
    public int cache;
    public int reuse;
    public List<DataEntity> data;

    public static class DataEntity implements Serializable{
        public String uid;
        public String busline;
        public String buslineid;
        public int addtime;
        public String startstationname;
        public String endstationname;
        public boolean isinstall;
        public String starttime;
        public String endtime;
    }
}
