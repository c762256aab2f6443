/*
 * Response envelope carrying one data object with gold, lottery, bonus and remain counts as ints.
 */
package com.belmelix.colourmedia.data.response;

public class MySelfRedBagInfo {
    public String md5;
    public String detail;
    public int cache;
    public int reuse;
    public String status;
    public DataBean data;

    public static class DataBean {
        public int gold;
        public int lottery;
        public int bonus;
        public int remain;
    }
}
