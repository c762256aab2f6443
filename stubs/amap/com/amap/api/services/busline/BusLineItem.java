// Stand-in for the AMap SDK: one bus line (one direction) with its stations, route coordinates,
// first/last bus times and fares, built from a line of the data file. Parcelable because the app
// sends it in Intents.
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BusLineItem implements Parcelable {
    protected String busLineId;
    protected String busLineName;
    /**
     * Kept and parcelled, but this stub has no getter for it, unlike the AMap SDK's
     * getBusLineType().
     */
    protected String busLineType;
    protected String originatingStation;
    protected String terminalStation;
    protected Date firstBusTime;
    protected Date lastBusTime;
    protected float basicPrice;
    protected float totalPrice;
    protected List<BusStationItem> busStations = new ArrayList<>();
    protected List<LatLonPoint> directionsCoordinates = new ArrayList<>();
    protected List<LatLonPoint> bounds = new ArrayList<>();

    protected BusLineItem(StandInServer.Line line) {
        busLineId = line.id;
        busLineName = line.name;
        busLineType = line.type;
        firstBusTime = parseTime(line.firstBusTime);
        lastBusTime = parseTime(line.lastBusTime);
        basicPrice = line.basicPrice;
        totalPrice = line.totalPrice;
        double south = 90, west = 180, north = -90, east = -180;
        for (StandInServer.Station s : line.stations) {
            busStations.add(new BusStationItem(s, s.name, new ArrayList<BusLineItem>()));
            // The route here is only the straight joins between stations, whereas the AMap SDK
            // gives the line's full path.
            directionsCoordinates.add(new LatLonPoint(s.lat, s.lng));
            south = Math.min(south, s.lat);
            north = Math.max(north, s.lat);
            west = Math.min(west, s.lng);
            east = Math.max(east, s.lng);
        }
        if (!busStations.isEmpty()) {
            originatingStation = busStations.get(0).getBusStationName();
            terminalStation = busStations.get(busStations.size() - 1).getBusStationName();
            bounds.add(new LatLonPoint(south, west));
            bounds.add(new LatLonPoint(north, east));
        }
    }

    /** "0530" (hours and minutes, as the data file has it) gives 05:30. */
    private static Date parseTime(String hhmm) {
        try {
            return hhmm == null ? null : new SimpleDateFormat("HHmm", Locale.US).parse(hhmm);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getBusLineId() {
        return busLineId;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public String getOriginatingStation() {
        return originatingStation;
    }

    public String getTerminalStation() {
        return terminalStation;
    }

    public List<BusStationItem> getBusStations() {
        return busStations;
    }

    public List<LatLonPoint> getDirectionsCoordinates() {
        return directionsCoordinates;
    }

    /** South-west and north-east corners of the line. */
    public List<LatLonPoint> getBounds() {
        return bounds;
    }

    public Date getFirstBusTime() {
        return firstBusTime;
    }

    public Date getLastBusTime() {
        return lastBusTime;
    }

    public float getBasicPrice() {
        return basicPrice;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    @Override
    public String toString() {
        return busLineName;
    }

    protected BusLineItem(Parcel in) {
        busLineId = in.readString();
        busLineName = in.readString();
        busLineType = in.readString();
        originatingStation = in.readString();
        terminalStation = in.readString();
        long first = in.readLong();
        long last = in.readLong();
        firstBusTime = first == Long.MIN_VALUE ? null : new Date(first);
        lastBusTime = last == Long.MIN_VALUE ? null : new Date(last);
        basicPrice = in.readFloat();
        totalPrice = in.readFloat();
        busStations = in.createTypedArrayList(BusStationItem.CREATOR);
        directionsCoordinates = in.createTypedArrayList(LatLonPoint.CREATOR);
        bounds = in.createTypedArrayList(LatLonPoint.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(busLineId);
        out.writeString(busLineName);
        out.writeString(busLineType);
        out.writeString(originatingStation);
        out.writeString(terminalStation);
        out.writeLong(firstBusTime == null ? Long.MIN_VALUE : firstBusTime.getTime());
        out.writeLong(lastBusTime == null ? Long.MIN_VALUE : lastBusTime.getTime());
        out.writeFloat(basicPrice);
        out.writeFloat(totalPrice);
        out.writeTypedList(busStations);
        out.writeTypedList(directionsCoordinates);
        out.writeTypedList(bounds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusLineItem> CREATOR = new Creator<BusLineItem>() {
        @Override
        public BusLineItem createFromParcel(Parcel in) {
            return new BusLineItem(in);
        }

        @Override
        public BusLineItem[] newArray(int size) {
            return new BusLineItem[size];
        }
    };
}
