// Stand-in for the AMap SDK: one bus station with its place and, when it comes from a station
// search, the lines that stop there.
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInServer;

import java.util.List;

/**
 * Only the name, place and lines are kept here; AMap's BusStationItem also carries the station id
 * and the city and area codes, with getters such as getBusStationId.
 */
public class BusStationItem implements Parcelable {
    private final String busStationName;
    private final LatLonPoint latLonPoint;
    private final List<BusLineItem> busLineItems;

    BusStationItem(StandInServer.Station station, String name, List<BusLineItem> lines) {
        busStationName = name;
        latLonPoint = new LatLonPoint(station.lat, station.lng);
        busLineItems = lines;
    }

    public String getBusStationName() {
        return busStationName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public List<BusLineItem> getBusLineItems() {
        return busLineItems;
    }

    @Override
    public String toString() {
        return busStationName;
    }

    private BusStationItem(Parcel in) {
        busStationName = in.readString();
        latLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
        busLineItems = in.createTypedArrayList(BusLineItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(busStationName);
        out.writeParcelable(latLonPoint, flags);
        out.writeTypedList(busLineItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusStationItem> CREATOR = new Creator<BusStationItem>() {
        @Override
        public BusStationItem createFromParcel(Parcel in) {
            return new BusStationItem(in);
        }

        @Override
        public BusStationItem[] newArray(int size) {
            return new BusStationItem[size];
        }
    };
}
