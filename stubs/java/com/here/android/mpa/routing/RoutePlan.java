/*
 * Keeps waypoints in the order added and one set of route options, default until replaced.
 */
package com.here.android.mpa.routing;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the HERE SDK's RoutePlan (map engine, not served): plain, called members only. */
public class RoutePlan {
    private final List<RouteWaypoint> mWaypoints = new ArrayList<>();
    private RouteOptions mOptions = new RouteOptions();

    public RoutePlan addWaypoint(RouteWaypoint waypoint) {
        mWaypoints.add(waypoint);
        return this;
    }

    public RouteWaypoint getWaypoint(int index) {
        return mWaypoints.get(index);
    }

    public int getWaypointCount() {
        return mWaypoints.size();
    }

    public RoutePlan setRouteOptions(RouteOptions options) {
        mOptions = options;
        return this;
    }

    public RouteOptions getRouteOptions() {
        return mOptions;
    }
}
