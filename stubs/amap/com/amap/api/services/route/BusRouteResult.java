// Stand-in for the AMap SDK: the answer of a bus route search: the plans, the taxi fare for the
// same trip, the query, and both ends. Parcelable because the app sends it in Intents.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class BusRouteResult implements Parcelable {
    private final List<BusPath> paths;
    private final float taxiCost;
    private final RouteSearch.BusRouteQuery busQuery;
    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;

    BusRouteResult(List<BusPath> paths, float taxiCost, RouteSearch.BusRouteQuery busQuery,
                   LatLonPoint startPos, LatLonPoint targetPos) {
        this.paths = paths;
        this.taxiCost = taxiCost;
        this.busQuery = busQuery;
        this.startPos = startPos;
        this.targetPos = targetPos;
    }

    public List<BusPath> getPaths() {
        return paths;
    }

    /**
     * This stub's taxi fare is a fixed formula on the straight-line distance, worked out locally
     * by RouteSearch rather than the estimate the AMap service returns.
     */
    public float getTaxiCost() {
        return taxiCost;
    }

    public RouteSearch.BusRouteQuery getBusQuery() {
        return busQuery;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }

    private BusRouteResult(Parcel in) {
        paths = in.createTypedArrayList(BusPath.CREATOR);
        taxiCost = in.readFloat();
        busQuery = in.readParcelable(RouteSearch.BusRouteQuery.class.getClassLoader());
        startPos = in.readParcelable(LatLonPoint.class.getClassLoader());
        targetPos = in.readParcelable(LatLonPoint.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(paths);
        out.writeFloat(taxiCost);
        out.writeParcelable(busQuery, flags);
        out.writeParcelable(startPos, flags);
        out.writeParcelable(targetPos, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusRouteResult> CREATOR = new Creator<BusRouteResult>() {
        @Override
        public BusRouteResult createFromParcel(Parcel in) {
            return new BusRouteResult(in);
        }

        @Override
        public BusRouteResult[] newArray(int size) {
            return new BusRouteResult[size];
        }
    };
}
