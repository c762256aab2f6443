// Stand-in for the AMap SDK: the type of a ride route answer. The stand-in plans bus routes
// only, so this is never made; it exists for the listener's signature.
package com.amap.api.services.route;

public class RideRouteResult {
    private RideRouteResult() {
    }
}
