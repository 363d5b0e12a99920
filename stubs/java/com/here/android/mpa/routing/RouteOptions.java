/*
 * Each setter ignores its argument and returns this, so nothing is stored; in the HERE SDK these
 * options are kept and shape the route the router calculates.
 */
package com.here.android.mpa.routing;

import java.util.Date;
import java.util.EnumSet;

/** Stand-in for the HERE SDK's RouteOptions (map engine, not served): plain, called members only. */
public class RouteOptions {
    public enum TransportMode { CAR, PEDESTRIAN, PUBLIC_TRANSPORT, TRUCK }

    public enum Type { FASTEST, SHORTEST, BALANCED }

    public enum TimeType { DEPARTURE, ARRIVAL }

    public enum HazardousGoodType { EXPLOSIVE, GAS, FLAMMABLE, COMBUSTIBLE, ORGANIC, POISON, RADIOACTIVE, CORROSIVE,
        POISONOUS_INHALATION, HARMFUL_TO_WATER, OTHER }

    public enum TunnelCategory { UNDEFINED, B, C, D, E }

    public enum TruckType { TRUCK, TRACTOR_TRUCK }

    public RouteOptions setTransportMode(TransportMode mode) {
        return this;
    }

    public RouteOptions setRouteType(Type type) {
        return this;
    }

    public RouteOptions setTime(Date time, TimeType type) {
        return this;
    }

    public RouteOptions setStartDirection(int heading) {
        return this;
    }

    public RouteOptions setTollRoadsAllowed(boolean allowed) {
        return this;
    }

    public RouteOptions setDirtRoadsAllowed(boolean allowed) {
        return this;
    }

    public RouteOptions setTunnelsAllowed(boolean allowed) {
        return this;
    }

    public RouteOptions setTruckHeight(float meters) {
        return this;
    }

    public RouteOptions setTruckLength(float meters) {
        return this;
    }

    public RouteOptions setTruckWidth(float meters) {
        return this;
    }

    public RouteOptions setTruckLimitedWeight(float tons) {
        return this;
    }

    public RouteOptions setTruckWeightPerAxle(float tons) {
        return this;
    }

    public RouteOptions setTruckTrailersCount(int count) {
        return this;
    }

    public RouteOptions setTruckShippedHazardousGoods(EnumSet<HazardousGoodType> goods) {
        return this;
    }

    public RouteOptions setTruckTunnelCategory(TunnelCategory category) {
        return this;
    }

    public RouteOptions setTruckType(TruckType type) {
        return this;
    }
}
