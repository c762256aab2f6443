// Stand-in for the AMap SDK: what a bus line search asks for (a line name in a city, one page).
package com.amap.api.services.busline;

public class BusLineQuery {
    public enum SearchType {
        BY_LINE_NAME
    }

    private final String queryString;
    private final SearchType category;
    private final String city;
    private int pageSize = 20;
    private int pageNumber = 0;

    public BusLineQuery(String query, SearchType category, String city) {
        this.queryString = query;
        this.category = category;
        this.city = city;
    }

    public void setPageSize(int size) {
        this.pageSize = size;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getQueryString() {
        return queryString;
    }

    String getCity() {
        return city;
    }

    int getPageSize() {
        return pageSize;
    }

    int getPageNumber() {
        return pageNumber;
    }
}
