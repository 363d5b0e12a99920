package com.here.android.mpa.routing;

import java.util.EnumSet;

/** Stand-in for the HERE SDK's RouteResult (map engine, not served): plain, called members only. */
public class RouteResult {
    public enum ViolatedOption { AVOID_BOAT_FERRY, AVOID_DIRT_ROADS, AVOID_FERRIES, AVOID_HIGHWAYS, AVOID_PARKS,
        AVOID_TOLL_ROADS, AVOID_TUNNELS, TIME_RESTRICTED_TURN, PERMANENT_TRUCK_RESTRICTION, BLOCKED_ROADS,
        START_DIRECTION, CARPOOL, UNKNOWN }

    public Route getRoute() {
        return null;
    }

    public EnumSet<ViolatedOption> getViolatedOptions() {
        return EnumSet.noneOf(ViolatedOption.class);
    }
}
