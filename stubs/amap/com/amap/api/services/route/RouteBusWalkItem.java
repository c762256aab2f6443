// Stand-in for the AMap SDK: the walk of a bus step (to the boarding station, between stations,
// or to the destination).
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RouteBusWalkItem implements Parcelable {
    private final List<WalkStep> steps;
    private final float distance;
    private final long duration;

    RouteBusWalkItem(List<WalkStep> steps, float distance, long duration) {
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;
    }

    /**
     * Stub walks hold a single straight-line step with an empty instruction, whereas AMap returns
     * road-following steps with turn guidance.
     */
    public List<WalkStep> getSteps() {
        return steps;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    private RouteBusWalkItem(Parcel in) {
        steps = in.createTypedArrayList(WalkStep.CREATOR);
        distance = in.readFloat();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(steps);
        out.writeFloat(distance);
        out.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteBusWalkItem> CREATOR = new Creator<RouteBusWalkItem>() {
        @Override
        public RouteBusWalkItem createFromParcel(Parcel in) {
            return new RouteBusWalkItem(in);
        }

        @Override
        public RouteBusWalkItem[] newArray(int size) {
            return new RouteBusWalkItem[size];
        }
    };
}
