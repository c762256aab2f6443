// Stand-in for the AMap SDK: the bus ride of a bus step: a line of the data file from the
// boarding to the alighting station, with the stations passed, the ridden coordinates and the
// ride's time.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInServer;

import java.util.ArrayList;
import java.util.List;

public class RouteBusLineItem extends BusLineItem {
    private final BusStationItem departureBusStation;
    private final BusStationItem arrivalBusStation;
    private final List<BusStationItem> passStations;
    private final List<LatLonPoint> polyline;
    private final float duration;

    /** The ride from station index from to station index to (from < to) of the line. */
    RouteBusLineItem(StandInServer.Line line, int from, int to, float duration) {
        super(line);
        departureBusStation = busStations.get(from);
        arrivalBusStation = busStations.get(to);
        passStations = new ArrayList<>(busStations.subList(from + 1, to));
        polyline = new ArrayList<>(directionsCoordinates.subList(from, to + 1));
        this.duration = duration;
    }

    public String getBusLineType() {
        return busLineType;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public BusStationItem getDepartureBusStation() {
        return departureBusStation;
    }

    public BusStationItem getArrivalBusStation() {
        return arrivalBusStation;
    }

    /** The stations between boarding and alighting. */
    public int getPassStationNum() {
        return passStations.size();
    }

    public List<BusStationItem> getPassStations() {
        return passStations;
    }

    /** Seconds. */
    public float getDuration() {
        return duration;
    }

    private RouteBusLineItem(Parcel in) {
        super(in);
        departureBusStation = in.readParcelable(BusStationItem.class.getClassLoader());
        arrivalBusStation = in.readParcelable(BusStationItem.class.getClassLoader());
        passStations = in.createTypedArrayList(BusStationItem.CREATOR);
        polyline = in.createTypedArrayList(LatLonPoint.CREATOR);
        duration = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(departureBusStation, flags);
        out.writeParcelable(arrivalBusStation, flags);
        out.writeTypedList(passStations);
        out.writeTypedList(polyline);
        out.writeFloat(duration);
    }

    public static final Creator<RouteBusLineItem> CREATOR = new Creator<RouteBusLineItem>() {
        @Override
        public RouteBusLineItem createFromParcel(Parcel in) {
            return new RouteBusLineItem(in);
        }

        @Override
        public RouteBusLineItem[] newArray(int size) {
            return new RouteBusLineItem[size];
        }
    };
}
