// Stand-in for the AMap SDK: one stretch of a walk, a straight line between two points here.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Unlike AMap's WalkStep, which also carries instruction, orientation, duration and action, this
 * stub keeps only the polyline, road and distance.
 */
public class WalkStep implements Parcelable {
    private final List<LatLonPoint> polyline;
    private final String road;
    private final float distance;

    WalkStep(List<LatLonPoint> polyline, String road, float distance) {
        this.polyline = polyline;
        this.road = road;
        this.distance = distance;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public String getRoad() {
        return road;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    private WalkStep(Parcel in) {
        polyline = in.createTypedArrayList(LatLonPoint.CREATOR);
        road = in.readString();
        distance = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(polyline);
        out.writeString(road);
        out.writeFloat(distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WalkStep> CREATOR = new Creator<WalkStep>() {
        @Override
        public WalkStep createFromParcel(Parcel in) {
            return new WalkStep(in);
        }

        @Override
        public WalkStep[] newArray(int size) {
            return new WalkStep[size];
        }
    };
}
