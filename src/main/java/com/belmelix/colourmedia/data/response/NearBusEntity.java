/*
 * Serializable response listing nearby bus lines with result, detail and city fields. Each entry
 * adds coordinates, address, district, a type and a save flag. Entry strings start empty and the
 * times start at fixed hours, so equals and hashCode can call methods on them until a field is set
 * to null.
 */
package com.belmelix.colourmedia.data.response;

import java.io.Serializable;
import java.util.ArrayList;

public class NearBusEntity implements Serializable {
    public String result="";
    public String detail="";
    public String city="";
    public ArrayList< NearBusBean> buslist =new ArrayList<>();

    public static class NearBusBean implements Serializable {
        public String busline="";
        public String buslineid= "";
        public String startstationname="";
        public String endstationname="";
        public String starttime="06:00";
        public String endtime="22:00";
        public String passengersituation= "";
        public String nextstationname="";
        public String mystationname="";
        public String arrivemin= "";
        public String covered="";

        public String city = "";
        public double lat;
        public double lng;
        public String address = "";
        public String district = ""; // 城市所在区域中的哪一个区

        public int type = 1;

        public boolean isSave;

        /**
         * Sets only position and line name. Every other field keeps its default, so type stays 1
         * and the times stay 06:00 and 22:00.
         */
        public static NearBusBean getInstance(double lat, double lng,
                String busline) {
            NearBusBean bean = new NearBusBean();
            bean.lat = lat;
            bean.lng = lng;
            bean.busline = busline;

            return bean;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            NearBusBean that = (NearBusBean) o;

            // Compares only type, line, end station, address and district. Coordinates, ids, times
            // and isSave are ignored, so entries that differ only in position are equal and
            // collapse in sets.
            return (type == that.type)
                            && busline.equals(that.busline)
                            && endstationname.equals(that.endstationname)
                            && address.equals(that.address)
                            && district.equals(that.district);

        }

        @Override
        public int hashCode() {
            // Mixes exactly the fields equals compares, using the usual 31 multiplier, so equal
            // entries hash alike.
            int result = busline.hashCode();
            result = 31 * result + endstationname.hashCode();
            result = 31 * result + address.hashCode();
            result = 31 * result + district.hashCode();
            result = 31 * result + type;
            return result;
        }
    }
}
