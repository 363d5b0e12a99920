package com.here.android.mpa.routing;

/** Stand-in for the HERE SDK's DynamicPenalty (map engine, not served): plain, called members only. */
public class DynamicPenalty {
    public void setTrafficPenaltyMode(Route.TrafficPenaltyMode mode) {
    }
}
