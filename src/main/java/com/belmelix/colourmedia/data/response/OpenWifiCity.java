/*
 * Serializable response listing opened cities, each with a city name and a count kept as a string.
 */
package com.belmelix.colourmedia.data.response;

import java.io.Serializable;
import java.util.List;

/**
 * 开通城市
 */
public class OpenWifiCity implements Serializable {

    public String md5;
    public String detail;
    public String cache;
    public String reuse;
    public String status;
    public List< Item>  data;

    public static class Item implements Serializable {

        public String city;
        public String num;
    }
}
