/*
 * Converts latitude/longitude pairs between the WGS-84, GCJ-02 and BD-09 systems. WGS-84 to GCJ-02
 * builds a latitude and a longitude offset from a polynomial plus three sine terms per axis,
 * scales the offsets into degrees using an ellipsoid radius and eccentricity, and adds them;
 * points outside a fixed bounding box pass through unchanged. GCJ-02 to WGS-84 subtracts the
 * offset computed at the given point. The BD-09 methods treat (lng, lat) as plane coordinates,
 * perturb them in polar form and apply a fixed shift. The Coordinate overloads unpack their
 * argument and chain these steps.
 */
package com.belmelix.common.location;

public class CoordinateConverter {

    /**
     * Bounding box for outOfChina. A point on an edge counts as inside, because only strict
     * comparisons reject a point.
     */
    private static double LNG_MAX = 137.8347;
    private static double LNG_MIN = 72.004;
    private static double LAT_MAX = 55.8271;
    private static double LAT_MIN = 0.8293;

    /**
     * The radius and eccentricity squared are used only in wgs84ToGcj02, to turn the summed
     * transform values into degree offsets.
     */
    private static double EARTH_RADIUS = 6378245.0;
    private static double ECCENTRICITY = 0.00669342162296594323;// 偏心率平方

    /**
     * The lng and lat arguments here are the shifted values from wgs84ToGcj02 (lng - 105, lat -
     * 35), not raw degrees. Math.abs keeps the square root defined for negative shifted
     * longitudes.
     */
    private static final double transformLatBase(double lng, double lat) {
        return -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat
                + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
    }

    /**
     * Depends only on lng, and matches transformLngWave1 term for term, so both axes get the same
     * high-frequency component.
     */
    private static final double transformLatWave1(double lng, double lat) {
        return (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math
                .sin(2.0 * lng * Math.PI)) * 2.0 / 3.0;
    }

    private static final double transformLatWave2(double lng, double lat) {
        return (20.0 * Math.sin(lat * Math.PI) + 40.0 * Math.sin(lat / 3.0 * Math.PI)) * 2.0 / 3.0;
    }

    private static final double transformLatWave3(double lng, double lat) {
        return (160.0 * Math.sin(lat / 12.0 * Math.PI) + 320 * Math.sin(lat * Math.PI / 30.0)) * 2.0 / 3.0;
    }

    private static final double transformLngBase(double lng, double lat) {
        return 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
    }

    private static final double transformLngWave1(double lng, double lat) {
        return (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math
                .sin(2.0 * lng * Math.PI)) * 2.0 / 3.0;
    }

    private static final double transformLngWave2(double lng, double lat) {
        return (20.0 * Math.sin(lng * Math.PI) + 40.0 * Math.sin(lng / 3.0 * Math.PI)) * 2.0 / 3.0;
    }

    private static final double transformLngWave3(double lng, double lat) {
        return (150.0 * Math.sin(lng / 12.0 * Math.PI) + 300.0 * Math.sin(lng / 30.0 * Math.PI)) * 2.0 / 3.0;
    }

    /**
     * The parameters are passed on as (lng, lat): x must be the shifted longitude and y the
     * shifted latitude.
     */
    public static double transformLat(double x, double y) {
        return transformLatBase(x, y) + transformLatWave1(x, y) + transformLatWave2(x, y) + transformLatWave3(x, y);
    }

    public static double transformLng(double x, double y) {
        return transformLngBase(x, y) + transformLngWave1(x, y) + transformLngWave2(x, y) + transformLngWave3(x, y);
    }

    /**
     * Returns true as soon as any one bound is exceeded. NaN fails every comparison, so a NaN
     * coordinate counts as inside.
     */
    public static boolean outOfChina(double lat, double lng) {
        return lng < LNG_MIN || lng > LNG_MAX || lat < LAT_MIN || lat > LAT_MAX;
    }


    public static Coordinate wgs84ToGcj02(double lat, double lng) {
        Coordinate ret = new Coordinate();
        // Outside the box the input is returned as is, which also makes gcj02ToWgs84 an identity
        // there.
        if (outOfChina(lat, lng)) {
            ret.setLat(lat);
            ret.setLng(lng);
            return ret;
        } else {
            double latitude = transformLat(lng - 105.0, lat - 35.0);
            double longitude = transformLng(lng - 105.0, lat - 35.0);
            // magic is 1 - e²·sin²(lat). The latitude offset is divided by the meridian radius R(1
            // - e²)/magic^1.5 and the longitude offset by R/√magic·cos(lat), each times π/180,
            // which turns them into degrees.
            double radianLat = lat / 180 * Math.PI;
            double magic = Math.sin(radianLat);
            magic = 1 - ECCENTRICITY * magic * magic;
            double sqrtMagic = Math.sqrt(magic);

            double deltaLat = latitude * 180.0 / ((EARTH_RADIUS * (1 - ECCENTRICITY)) / (magic * sqrtMagic) * Math.PI);
            double deltaLng = longitude * 180.0 / (EARTH_RADIUS / sqrtMagic * Math.cos(radianLat) * Math.PI);
            ret.setLat(lat + deltaLat);
            ret.setLng(lng + deltaLng);
            return ret;
        }
    }

    public static Coordinate gcj02ToWgs84(double lat, double lng) {
        // The offset is evaluated at the GCJ-02 input, not at the unknown WGS-84 point. The result
        // therefore differs from the true inverse by however much the offset changes across that
        // small shift.
        Coordinate coordinate = wgs84ToGcj02(lat, lng);
        double lngOffset = coordinate.getLng() - lng;
        double latOffset = coordinate.getLat() - lat;
        Coordinate ret = new Coordinate();
        ret.setLat(lat - latOffset);
        ret.setLng(lng - lngOffset);
        return ret;
    }

    public static Coordinate bd09ToGcj02(double lat, double lng) {
        Coordinate ret = new Coordinate();

        // Removes the fixed shift that gcj02ToBd09 adds, then subtracts the radius and angle
        // perturbations. Those perturbations are evaluated from the BD-09-side values.
        double x = lng - 0.0065;
        double y = lat - 0.006;

        // z is the distance from the origin and theta is the atan2 angle of the point. None of the
        // BD-09 methods applies the bounding-box check.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        ret.setLng(z * Math.cos(theta));
        ret.setLat(z * Math.sin(theta));
        return ret;
    }

    public static Coordinate gcj02ToBd09(double lat, double lng) {
        Coordinate ret = new Coordinate();
        // Grows the polar radius by a sine of latitude and turns the angle by a cosine of
        // longitude, then adds the fixed shift to each axis.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * Math.PI * 3000.0 / 180.0);
        ret.setLng(z * Math.cos(theta) + 0.0065);
        ret.setLat(z * Math.sin(theta) + 0.006);
        return ret;
    }



    public static Coordinate wgs84ToGcj02(Coordinate coordinate) {
        return wgs84ToGcj02(coordinate.getLat(), coordinate.getLng());
    }

    public static Coordinate gcj02ToWgs84(Coordinate coordinate) {
        return gcj02ToWgs84(coordinate.getLat(), coordinate.getLng());
    }

    /**
     * Goes through GCJ-02, so the bounding-box passthrough applies only to the first step.
     */
    public static Coordinate wgs84ToBd09(Coordinate coordinate) {
        Coordinate gcj = wgs84ToGcj02(coordinate.getLat(), coordinate.getLng());
        return gcj02ToBd09(gcj.getLat(), gcj.getLng());
    }

    public static Coordinate gcj02ToBd09(Coordinate coordinate) {
        return gcj02ToBd09(coordinate.getLat(), coordinate.getLng());
    }

    public static Coordinate bd09ToGcj02(Coordinate coordinate) {
        return bd09ToGcj02(coordinate.getLat(), coordinate.getLng());
    }

    /**
     * BD-09 to GCJ-02 first, then GCJ-02 to WGS-84, where the bounding-box check happens.
     */
    public static Coordinate bd09ToWgs84(Coordinate coordinate) {
        Coordinate gcj = bd09ToGcj02(coordinate);
        return gcj02ToWgs84(gcj.getLat(), gcj.getLng());
    }







    /**
     * Mutable latitude/longitude holder. The fields are public, so the getters and setters are
     * only a convenience. The no-arg constructor leaves both values at 0.0.
     */
    public static class Coordinate {
        public double lat;
        public double lng;

        public Coordinate(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public Coordinate() {}

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

    }



}
