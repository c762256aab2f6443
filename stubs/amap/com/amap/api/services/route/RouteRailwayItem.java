// Stand-in for the AMap SDK: the railway part of a bus step. The stand-in's data has no railways,
// so none is ever made and BusStep.getRailway() gives null unless the app sets one it has.
package com.amap.api.services.route;

import java.util.List;

public class RouteRailwayItem {
    private final String name;
    private final RailwayStationItem departurestop;
    private final RailwayStationItem arrivalstop;
    private final List<RailwayStationItem> viastops;

    private RouteRailwayItem(String name, RailwayStationItem departurestop, RailwayStationItem arrivalstop,
                             List<RailwayStationItem> viastops) {
        this.name = name;
        this.departurestop = departurestop;
        this.arrivalstop = arrivalstop;
        this.viastops = viastops;
    }

    public RailwayStationItem getDeparturestop() {
        return departurestop;
    }

    public RailwayStationItem getArrivalstop() {
        return arrivalstop;
    }

    public List<RailwayStationItem> getViastops() {
        return viastops;
    }

    public String getName() {
        return name;
    }
}
