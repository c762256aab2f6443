/*
 * Response envelope whose cache and reuse fields are strings here, carrying a list of entries with
 * an id, price and name.
 */
package com.belmelix.colourmedia.data.response;

import java.util.List;

public class HeadNewsRule {

    public String md5;
    public String detail;
    public String cache;
    public String reuse;
    public String status;

    public List<DataEntity> data;

    public static class DataEntity {
        public String id;
        public String price;
        public String name;
    }
}
