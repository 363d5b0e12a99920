/*
 * Length, travel time, maneuvers and first maneuver are fixed at 0, 0, empty and null here, unlike
 * the HERE SDK, which derives them from the calculated route.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the HERE SDK's Route (map engine, not served): plain, called members only. */
public class Route {
    public enum TrafficPenaltyMode { DISABLED, OPTIMAL, AVOID_LONG_TERM_CLOSURES }

    /** Travel time of a route. */
    public static class RouteTta {
        private final int mDuration;

        RouteTta(int duration) {
            mDuration = duration;
        }

        public int getDuration() {
            return mDuration;
        }
    }

    private final RoutePlan mPlan;

    public Route(RoutePlan plan) {
        mPlan = plan;
    }

    public RoutePlan getRoutePlan() {
        return mPlan;
    }

    /** The stand-in has no road graph: the geometry is the plan's waypoints. */
    public List<GeoCoordinate> getRouteGeometry() {
        List<GeoCoordinate> geometry = new ArrayList<>();
        for (int i = 0; i < mPlan.getWaypointCount(); i++) {
            geometry.add(mPlan.getWaypoint(i).getOriginalPosition());
        }
        return geometry;
    }

    public List<Maneuver> getManeuvers() {
        return new ArrayList<>();
    }

    public Maneuver getFirstManeuver() {
        return null;
    }

    public int getLength() {
        return 0;
    }

    public RouteTta getTta(TrafficPenaltyMode mode, int subleg) {
        return new RouteTta(0);
    }

    public GeoBoundingBox getBoundingBox() {
        List<GeoCoordinate> geometry = getRouteGeometry();
        return geometry.isEmpty() ? null : new GeoBoundingBox(geometry.get(0), geometry.get(geometry.size() - 1));
    }
}
