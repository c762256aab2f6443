// Stand-in for the AMap SDK: one bus plan (its steps, total time, distance, walking distance and
// fare). Parcelable because the app sends it in Intents.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BusPath implements Parcelable {
    private final List<BusStep> steps;
    private final long duration;
    private final float distance;
    private final float walkDistance;
    private final float cost;

    /**
     * In this stub, RouteSearch.toPath works out every value here from straight-line distances and
     * fixed speeds. The AMap route service does not supply them.
     */
    BusPath(List<BusStep> steps, long duration, float distance, float walkDistance, float cost) {
        this.steps = steps;
        this.duration = duration;
        this.distance = distance;
        this.walkDistance = walkDistance;
        this.cost = cost;
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    /** Metres, walks and rides together. */
    public float getDistance() {
        return distance;
    }

    /** Metres. */
    public float getWalkDistance() {
        return walkDistance;
    }

    /** Yuan. */
    public float getCost() {
        return cost;
    }

    private BusPath(Parcel in) {
        steps = in.createTypedArrayList(BusStep.CREATOR);
        duration = in.readLong();
        distance = in.readFloat();
        walkDistance = in.readFloat();
        cost = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(steps);
        out.writeLong(duration);
        out.writeFloat(distance);
        out.writeFloat(walkDistance);
        out.writeFloat(cost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
        @Override
        public BusPath createFromParcel(Parcel in) {
            return new BusPath(in);
        }

        @Override
        public BusPath[] newArray(int size) {
            return new BusPath[size];
        }
    };
}
