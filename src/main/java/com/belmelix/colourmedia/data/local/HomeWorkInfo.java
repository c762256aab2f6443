/*
 * Holds a named map location whose equality and hash depend only on type, so lists and sets treat
 * any two entries of the same type as the same.
 */
package com.belmelix.colourmedia.data.local;

/**
 * 家或公司的地址，type 1 为家，0 为公司；同一类型只存一个，所以按 type 判断相等。
 */
public class HomeWorkInfo {
    public double lat;
    public double lng;
    public String name;
    public int type;

    /**
     * This constructor leaves type at 0, so the entry counts as a company address.
     */
    public HomeWorkInfo(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }

    public HomeWorkInfo(double lat, double lng, String name, int type) {
        this(lat, lng, name);
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HomeWorkInfo && ((HomeWorkInfo) o).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }
}
