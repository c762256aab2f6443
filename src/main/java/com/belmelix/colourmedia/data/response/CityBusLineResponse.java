/*
 * Serializable response listing bus line names, each with a count.
 */
package com.belmelix.colourmedia.data.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityBusLineResponse implements Serializable {

    public String status;
    public String detail;
    public String md5;
    public int cache;
    public int reuse;
    /**
     * Starts as an empty list, so readers get no lines rather than null until it is reassigned.
     */
    public List<DataItem> data = new ArrayList<>();

    public static class DataItem implements Serializable {
        public String busline;
        public int num;
    }
}
