/*
 * Response envelope whose data object carries a single gold amount.
 */
package com.belmelix.colourmedia.data.response;

public class RedBagGetInfo {
    public String md5;
    public String detail;
    public int cache;
    public int reuse;
    public String status;
    public DataBean data;

    public static class DataBean {
        public int gold;
    }
}
