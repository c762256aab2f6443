// Stand-in for the AMap SDK: bus route planning answered from the stand-in's data file
// (StandInServer). A plan walks from the start to a station of a line within WALK_LIMIT metres,
// rides it (forwards) to a station within WALK_LIMIT metres of the end, and walks on; or rides
// one line to a station that another line shares (same name) and changes there. Distances are
// great-circle metres; times use WALK_SPEED and BUS_SPEED; a ride costs its line's fare (the base
// fare for up to 10 km, one yuan more for each 5 km beyond, at most the whole line's fare). Plans
// come quickest first, at most MAX_PLANS; a change of line is offered only when it beats every
// direct ride. No plan gives an empty list, still with code 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo implements Parcelable {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        private FromAndTo(Parcel in) {
            from = in.readParcelable(LatLonPoint.class.getClassLoader());
            to = in.readParcelable(LatLonPoint.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(from, flags);
            out.writeParcelable(to, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FromAndTo> CREATOR = new Creator<FromAndTo>() {
            @Override
            public FromAndTo createFromParcel(Parcel in) {
                return new FromAndTo(in);
            }

            @Override
            public FromAndTo[] newArray(int size) {
                return new FromAndTo[size];
            }
        };
    }

    public static class BusRouteQuery implements Parcelable {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final String city;
        private final int nightFlag;

        /** mode and nightFlag are kept but change nothing: the stand-in has one kind of plan. */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.city = city;
            this.nightFlag = nightFlag;
        }

        private BusRouteQuery(Parcel in) {
            fromAndTo = in.readParcelable(FromAndTo.class.getClassLoader());
            mode = in.readInt();
            city = in.readString();
            nightFlag = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(fromAndTo, flags);
            out.writeInt(mode);
            out.writeString(city);
            out.writeInt(nightFlag);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BusRouteQuery> CREATOR = new Creator<BusRouteQuery>() {
            @Override
            public BusRouteQuery createFromParcel(Parcel in) {
                return new BusRouteQuery(in);
            }

            @Override
            public BusRouteQuery[] newArray(int size) {
                return new BusRouteQuery[size];
            }
        };
    }

    private static final double WALK_LIMIT = 2000;
    private static final double WALK_SPEED = 1.2;
    private static final double BUS_SPEED = 5.5;
    private static final int MAX_PLANS = 5;

    private OnRouteSearchListener listener;

    /**
     * The context is ignored in this stub, while AMap's class uses it to run its network search.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with code 1000. */
    public void calculateBusRouteAsyn(BusRouteQuery query) {
        // The plan is computed synchronously on the calling thread before delivery, unlike AMap,
        // which searches its web service in the background. With no listener set, the result is
        // computed and then dropped.
        final BusRouteResult result = plan(query);
        final OnRouteSearchListener l = listener;
        if (l != null) {
            StandInServer.deliver(new Runnable() {
                @Override
                public void run() {
                    l.onBusRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            });
        }
    }

    /** One ride: a line from station index from to station index to. */
    private static class Ride {
        final StandInServer.Line line;
        final int from;
        final int to;

        Ride(StandInServer.Line line, int from, int to) {
            this.line = line;
            this.from = from;
            this.to = to;
        }
    }

    private static class Plan {
        final List<Ride> rides;
        final double seconds;

        Plan(List<Ride> rides, double seconds) {
            this.rides = rides;
            this.seconds = seconds;
        }
    }

    private BusRouteResult plan(BusRouteQuery query) {
        LatLonPoint start = query == null || query.fromAndTo == null ? null : query.fromAndTo.from;
        LatLonPoint end = query == null || query.fromAndTo == null ? null : query.fromAndTo.to;
        List<BusPath> paths = new ArrayList<>();
        // A missing query or endpoint still gives an empty result reported as success, where AMap
        // reports an error code.
        if (start == null || end == null) {
            return new BusRouteResult(paths, 0, query, start, end);
        }
        List<StandInServer.Line> lines = new ArrayList<>();
        for (StandInServer.Line line : StandInServer.lines()) {
            if (StandInServer.cityMatches(query.city, line.city)) {
                lines.add(line);
            }
        }
        List<Plan> direct = new ArrayList<>();
        for (StandInServer.Line a : lines) {
            Plan best = null;
            for (int i = 0; i < a.stations.size(); i++) {
                double walkIn = distance(start, a.stations.get(i));
                if (walkIn > WALK_LIMIT) continue;
                for (int j = i + 1; j < a.stations.size(); j++) {
                    double walkOut = distance(a.stations.get(j), end);
                    if (walkOut > WALK_LIMIT) continue;
                    double t = (walkIn + walkOut) / WALK_SPEED + ride(a, i, j) / BUS_SPEED;
                    if (best == null || t < best.seconds) {
                        best = new Plan(Collections.singletonList(new Ride(a, i, j)), t);
                    }
                }
            }
            if (best != null) direct.add(best);
        }
        double bestDirect = Double.MAX_VALUE;
        for (Plan p : direct) bestDirect = Math.min(bestDirect, p.seconds);
        List<Plan> plans = new ArrayList<>(direct);
        for (StandInServer.Line a : lines) {
            for (StandInServer.Line b : lines) {
                if (a.baseName().equals(b.baseName())) continue;
                Plan best = null;
                for (int i = 0; i < a.stations.size(); i++) {
                    double walkIn = distance(start, a.stations.get(i));
                    if (walkIn > WALK_LIMIT) continue;
                    for (int k = i + 1; k < a.stations.size(); k++) {
                        for (int m = 0; m < b.stations.size(); m++) {
                            if (!b.stations.get(m).name.equals(a.stations.get(k).name)) continue;
                            double change = distance(a.stations.get(k), b.stations.get(m));
                            for (int j = m + 1; j < b.stations.size(); j++) {
                                double walkOut = distance(b.stations.get(j), end);
                                if (walkOut > WALK_LIMIT) continue;
                                double t = (walkIn + change + walkOut) / WALK_SPEED
                                        + (ride(a, i, k) + ride(b, m, j)) / BUS_SPEED;
                                if (t < bestDirect && (best == null || t < best.seconds)) {
                                    best = new Plan(Arrays.asList(new Ride(a, i, k), new Ride(b, m, j)), t);
                                }
                            }
                        }
                    }
                }
                if (best != null) plans.add(best);
            }
        }
        Collections.sort(plans, new Comparator<Plan>() {
            @Override
            public int compare(Plan p, Plan q) {
                return Double.compare(p.seconds, q.seconds);
            }
        });
        for (Plan p : plans.subList(0, Math.min(MAX_PLANS, plans.size()))) {
            paths.add(toPath(p, start, end));
        }
        double km = StandInServer.distance(start.getLatitude(), start.getLongitude(),
                end.getLatitude(), end.getLongitude()) / 1000;
        float taxiCost = (float) (Math.round((13 + 2.3 * Math.max(0, km - 3)) * 10) / 10.0);
        return new BusRouteResult(paths, taxiCost, query, start, end);
    }

    private BusPath toPath(Plan plan, LatLonPoint start, LatLonPoint end) {
        List<BusStep> steps = new ArrayList<>();
        LatLonPoint here = start;
        double walked = 0;
        double ridden = 0;
        double seconds = 0;
        double cost = 0;
        for (Ride r : plan.rides) {
            BusStep step = new BusStep();
            LatLonPoint board = point(r.line.stations.get(r.from));
            double walk = StandInServer.distance(here.getLatitude(), here.getLongitude(),
                    board.getLatitude(), board.getLongitude());
            if (steps.isEmpty() || walk > 0) {
                step.setWalk(walk(here, board, walk));
                walked += walk;
                seconds += walk / WALK_SPEED;
            }
            double metres = ride(r.line, r.from, r.to);
            step.setBusLine(new RouteBusLineItem(r.line, r.from, r.to, (float) Math.round(metres / BUS_SPEED)));
            ridden += metres;
            seconds += metres / BUS_SPEED;
            // Fares are worked out locally rather than returned by the service. A 17 km ride on a
            // line with base fare 2 and whole-line fare 5 costs min(5, 2 + ceil(7000 / 5000)) = 4.
            cost += Math.min(r.line.totalPrice, r.line.basicPrice + Math.ceil(Math.max(0, metres - 10000) / 5000));
            steps.add(step);
            here = point(r.line.stations.get(r.to));
        }
        BusStep last = new BusStep();
        double walk = StandInServer.distance(here.getLatitude(), here.getLongitude(),
                end.getLatitude(), end.getLongitude());
        last.setWalk(walk(here, end, walk));
        walked += walk;
        seconds += walk / WALK_SPEED;
        steps.add(last);
        return new BusPath(steps, Math.round(seconds), (float) (walked + ridden), (float) walked, (float) cost);
    }

    private static RouteBusWalkItem walk(LatLonPoint from, LatLonPoint to, double metres) {
        List<WalkStep> steps = new ArrayList<>();
        steps.add(new WalkStep(new ArrayList<>(Arrays.asList(from, to)), "", (float) metres));
        return new RouteBusWalkItem(steps, (float) metres, Math.round(metres / WALK_SPEED));
    }

    private static double ride(StandInServer.Line line, int from, int to) {
        double metres = 0;
        for (int i = from; i < to; i++) {
            StandInServer.Station a = line.stations.get(i);
            StandInServer.Station b = line.stations.get(i + 1);
            metres += StandInServer.distance(a.lat, a.lng, b.lat, b.lng);
        }
        return metres;
    }

    private static double distance(LatLonPoint p, StandInServer.Station s) {
        return StandInServer.distance(p.getLatitude(), p.getLongitude(), s.lat, s.lng);
    }

    private static double distance(StandInServer.Station s, LatLonPoint p) {
        return distance(p, s);
    }

    private static double distance(StandInServer.Station a, StandInServer.Station b) {
        return StandInServer.distance(a.lat, a.lng, b.lat, b.lng);
    }

    private static LatLonPoint point(StandInServer.Station s) {
        return new LatLonPoint(s.lat, s.lng);
    }
}
