/*
 * Account response with status fields and a list of named gold entries, which sort by their date
 * strings in lexicographic order.
 */
package com.belmelix.colourmedia.data.response;

import java.util.ArrayList;

public class AccountDetail {

    public String status;
    public String detail;
    public String md5;
    public int cache;
    public int reuse;
    public ArrayList<DataBean> data;

    public static class DataBean implements Comparable< DataBean> {

        public String name;
        public int gold;
        public String date;


        @Override
        public int compareTo( DataBean another) {
            // A null date on either side throws.
            return date.compareTo(another.date);
        }



    }
}
