/*
 * Holds the truck dimensions, route-avoidance flags and display settings for a navigation session,
 * with defaults set by the no-argument constructor. An instance can be copied or sent across a
 * Parcel. extractRouteOptions converts it into HERE routing options, turning feet and pounds into
 * meters and metric tons and mapping string codes to HERE enums. needsNewRoute compares two
 * instances field by field so a caller can decide whether a settings change requires recalculating
 * the route. getMapScheme picks a map scheme name from the navigation state, the day or night mode
 * and the hybrid flag.
 */
package com.tordevio.app.navigation;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tordevio.sdk.loads.RouteOptions;
import com.tordevio.sdk.util.Truck;
import com.google.gson.Gson;

import java.util.EnumSet;

public class NavigationOptions implements Parcelable {

    /**
     * Largest difference at which floatsEqual treats two values as equal: 13.5 against 13.500001
     * differs by 0.000001 and counts as equal, while 13.5 against 13.6 does not.
     */
    public static final float FLOAT_COMPARISON_TOLERANCE = 0.00001f;

    private static final String LOG_TAG = NavigationOptions.class.getCanonicalName();

    /**
     * Display and session flags; needsNewRoute never compares these or mapMode, so changing them
     * alone never reports that a new route is needed.
     */
    public boolean useSimulation = true;
    public boolean showTraffic = true;
    public boolean showTruckRestrictions = true;
    public Truck truck;
    public RouteOptions routeOptions;
    public MapMode mapMode = MapMode.AUTO;
    public boolean showHybrid = false;

    /**
     * Rebuilds instances through the private Parcel constructor, as the Parcelable contract
     * requires.
     */
    public static Creator<NavigationOptions> CREATOR = new Creator<NavigationOptions>() {
        @Override
        public NavigationOptions createFromParcel(Parcel source) {
            return new NavigationOptions(source);
        }

        @Override
        public NavigationOptions[] newArray(int size) {
            return new NavigationOptions[size];
        }
    };

    /**
     * The defaults describe a tractor truck with one trailer, length 48 and weight 40000, which
     * extractRouteOptions reads as feet and pounds. Dirt roads are avoided while tolls and tunnels
     * are allowed. Because weight, length and trailer count are set, hasRestrictions already
     * returns true on a fresh instance.
     */
    public NavigationOptions() {
        truck = new Truck();
        truck.limitedWeight = 40000f;
        truck.length = 48f;
        truck.type = "tractor_truck";
        truck.trailerCount = 1;

        routeOptions = new RouteOptions();
        routeOptions.avoidDirtRoads = true;
        routeOptions.avoidTollRoads = false;
        routeOptions.avoidTunnels = false;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the four flags, then truck,
     * then route options, then the map mode name. Reordering either side corrupts the values read
     * back, and an unknown or missing mode name makes MapMode.create throw.
     */
    private NavigationOptions(Parcel in) {
        useSimulation = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showTraffic = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showTruckRestrictions = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showHybrid = (Boolean) in.readValue(Boolean.class.getClassLoader());
        truck = in.readParcelable(Truck.class.getClassLoader());
        routeOptions = in.readParcelable(RouteOptions.class.getClassLoader());
        mapMode = MapMode.create(in.readString());
    }

    /**
     * Copies field by field into new Truck and RouteOptions objects, so assigning the copy's
     * fields leaves the source alone. The hazardous types array reference, however, is shared with
     * the source. The source's truck and routeOptions must be non-null.
     */
    public NavigationOptions(NavigationOptions navOpt) {
        useSimulation = navOpt.useSimulation;
        showTraffic = navOpt.showTraffic;
        showTruckRestrictions = navOpt.showTruckRestrictions;
        showHybrid = navOpt.showHybrid;

        routeOptions = new RouteOptions();
        routeOptions.avoidTollRoads = navOpt.routeOptions.avoidTollRoads;
        routeOptions.avoidDirtRoads = navOpt.routeOptions.avoidDirtRoads;
        routeOptions.avoidTunnels = navOpt.routeOptions.avoidTunnels;

        truck = new Truck();
        truck.type = navOpt.truck.type;
        truck.height = navOpt.truck.height;
        truck.length = navOpt.truck.length;
        truck.width = navOpt.truck.width;
        truck.limitedWeight = navOpt.truck.limitedWeight;
        truck.weightPerAxle = navOpt.truck.weightPerAxle;
        truck.trailerCount = navOpt.truck.trailerCount;
        truck.tunnelCategory = navOpt.truck.tunnelCategory;
        truck.hazardousTypes = navOpt.truck.hazardousTypes;

        mapMode = navOpt.mapMode;
    }

    /**
     * True if any truck dimension, weight or trailer count is set, if tolls or tunnels are
     * avoided, or if a non-empty hazardous list or tunnel category is present. Avoiding dirt roads
     * alone does not count.
     */
    public boolean hasRestrictions() {
        return truck.height != null
                || truck.length != null
                || truck.width != null
                || truck.limitedWeight != null
                || truck.weightPerAxle != null
                || truck.trailerCount != null
                || routeOptions.avoidTollRoads
                || routeOptions.avoidTunnels
                || (truck.hazardousTypes != null && truck.hazardousTypes.length > 0)
                || (truck.tunnelCategory != null && truck.tunnelCategory.length() > 0);
    }

    /**
     * Builds a fresh HERE options object for the fastest truck route on each call.
     */
    public com.here.android.mpa.routing.RouteOptions extractRouteOptions() {
        com.here.android.mpa.routing.RouteOptions options = new com.here.android.mpa.routing.RouteOptions();

        // Set Transport Mode
        options.setTransportMode(com.here.android.mpa.routing.RouteOptions.TransportMode.TRUCK);

        // Route type
        options.setRouteType(com.here.android.mpa.routing.RouteOptions.Type.FASTEST);

        // Truck restrictions
        if (routeOptions.avoidTollRoads != null) {
            // The avoid flags are negated because these setters take an allowed flag; a null flag
            // leaves that option as the new object holds it.
            options.setTollRoadsAllowed(!routeOptions.avoidTollRoads);
        }

        if (routeOptions.avoidDirtRoads != null) {
            options.setDirtRoadsAllowed(!routeOptions.avoidDirtRoads);
        }

        if (routeOptions.avoidTunnels != null) {
            options.setTunnelsAllowed(!routeOptions.avoidTunnels);
        }

        // Convert feet to meters
        if (truck.height != null) {
            // Each dimension is sent either converted or as Float.NaN, so every call sets height,
            // length, width and both weights explicitly.
            options.setTruckHeight(truck.height * NavigationUtil.FT_TO_METERS);
        } else {
            options.setTruckHeight(Float.NaN);
        }

        // Convert feet to meters
        if (truck.length != null) {
            options.setTruckLength(truck.length * NavigationUtil.FT_TO_METERS);
        } else {
            options.setTruckLength(Float.NaN);
        }

        // convert pounds to metric tons
        if (truck.limitedWeight != null && truck.limitedWeight > 0) {
            // A weight of zero or below is treated like a missing one and sent as NaN; weight per
            // axle has no such check, so a zero there is sent converted.
            options.setTruckLimitedWeight(truck.limitedWeight * NavigationUtil.POUNDS_TO_METRIC_TONS);
        } else {
            options.setTruckLimitedWeight(Float.NaN);
        }


        // convert pounds to metric tons
        if (truck.weightPerAxle != null) {
            options.setTruckWeightPerAxle(truck.weightPerAxle * NavigationUtil.POUNDS_TO_METRIC_TONS);
        } else {
            options.setTruckWeightPerAxle(Float.NaN);
        }


        // Convert feet to meters
        if (truck.width != null) {
            options.setTruckWidth(truck.width * NavigationUtil.FT_TO_METERS);
        } else {
            options.setTruckWidth(Float.NaN);
        }


        if (truck.trailerCount != null) {
            options.setTruckTrailersCount(truck.trailerCount);
        } else {
            // A missing trailer count is sent as zero trailers rather than as NaN.
            options.setTruckTrailersCount(0);
        }

        // Truck shipped goods
        EnumSet<com.here.android.mpa.routing.RouteOptions.HazardousGoodType> hazardousGoods = EnumSet.noneOf(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.class);
        // Matching ignores case and, for the two multi-word types, accepts either underscores or
        // spaces, so "poisonous inhalation" maps to POISONOUS_INHALATION. Unrecognized strings are
        // dropped without error.
        if (truck.hazardousTypes != null) {
            for (String h : truck.hazardousTypes) {
                switch (h.toUpperCase()) {
                    case "EXPLOSIVE":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.EXPLOSIVE);
                        break;
                    case "GAS":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.GAS);
                        break;
                    case "FLAMMABLE":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.FLAMMABLE);
                        break;
                    case "COMBUSTIBLE":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.COMBUSTIBLE);
                        break;
                    case "ORGANIC":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.ORGANIC);
                        break;
                    case "POISON":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.POISON);
                        break;
                    case "RADIOACTIVE":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.RADIOACTIVE);
                        break;
                    case "CORROSIVE":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.CORROSIVE);
                        break;
                    case "POISONOUS_INHALATION":
                    case "POISONOUS INHALATION":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.POISONOUS_INHALATION);
                        break;
                    case "HARMFUL_TO_WATER":
                    case "HARMFUL TO WATER":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.HARMFUL_TO_WATER);
                        break;
                    case "OTHER":
                        hazardousGoods.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.OTHER);
                        break;
                    default:
                        break;
                }
            }
        }
        // The set is always sent, so a null or fully unrecognized list yields an empty set.
        options.setTruckShippedHazardousGoods(hazardousGoods);

        // Tunnel Category
        if (truck.tunnelCategory != null) {
            com.here.android.mpa.routing.RouteOptions.TunnelCategory tunnelCategory;
            // Case-insensitive, so "c" gives C, while any text other than B through E gives
            // UNDEFINED; a null category leaves the option unset.
            switch (truck.tunnelCategory.toUpperCase()) {
                case "B":
                    tunnelCategory = com.here.android.mpa.routing.RouteOptions.TunnelCategory.B;
                    break;
                case "C":
                    tunnelCategory = com.here.android.mpa.routing.RouteOptions.TunnelCategory.C;
                    break;
                case "D":
                    tunnelCategory = com.here.android.mpa.routing.RouteOptions.TunnelCategory.D;
                    break;
                case "E":
                    tunnelCategory = com.here.android.mpa.routing.RouteOptions.TunnelCategory.E;
                    break;
                default:
                    tunnelCategory = com.here.android.mpa.routing.RouteOptions.TunnelCategory.UNDEFINED;
                    break;
            }
            options.setTruckTunnelCategory(tunnelCategory);
        }

        // Truck Type
        if (truck.type != null) {
            com.here.android.mpa.routing.RouteOptions.TruckType truckType;
            // Only tractor_truck, in any case, maps to TRACTOR_TRUCK; box_truck, truck and every
            // other value fall through to TRUCK, and a null type leaves the option unset.
            switch (truck.type.toUpperCase()) {
                case "TRACTOR_TRUCK":
                    truckType = com.here.android.mpa.routing.RouteOptions.TruckType.TRACTOR_TRUCK;
                    break;
                case "BOX_TRUCK":
                case "TRUCK":
                default:
                    truckType = com.here.android.mpa.routing.RouteOptions.TruckType.TRUCK;
                    break;
            }
            options.setTruckType(truckType);
        }

        return options;
    }

    /**
     * Uses the mode argument, not the mapMode field. While navigating, the hybrid flag is ignored.
     * Any mode other than DAY, AUTO included, selects a night scheme, so navigating false with
     * AUTO and showHybrid true returns hybrid.truck.night.
     */
    public String getMapScheme(boolean navigating, MapMode mode) {
        if (navigating) {
            return mode == MapMode.DAY ? "trucknav.day"
                    : "trucknav.night";
        } else {
            return mode == MapMode.DAY
                    ? (showHybrid ? "hybrid.truck.day" : "truck.day")
                    : (showHybrid ? "hybrid.truck.night" : "truck.night");
        }
    }

    /**
     * Walks the routing fields in a fixed order and returns true at the first difference, so only
     * that first differing field is logged.
     */
    public boolean needsNewRoute(NavigationOptions opt) {
        if (routeOptions.avoidTollRoads != opt.routeOptions.avoidTollRoads) {
            Log.d(LOG_TAG, "Recalculate due to tolls");
            return true;
        } else if (routeOptions.avoidDirtRoads != opt.routeOptions.avoidDirtRoads) {
            Log.d(LOG_TAG, "Recalculate due to dirt roads");
            return true;
        } else if (routeOptions.avoidTunnels != opt.routeOptions.avoidTunnels) {
            Log.d(LOG_TAG, "Recalculate due to avoid tunnels");
            return true;
        } else if (!floatsEqual(truck.height, opt.truck.height)) {
            Log.d(LOG_TAG, "Recalculate due to truck height");
            return true;
        } else if (!floatsEqual(truck.length, opt.truck.length)) {
            Log.d(LOG_TAG, "Recalculate due to truck length");
            return true;
        } else if (!floatsEqual(truck.limitedWeight, opt.truck.limitedWeight)) {
            Log.d(LOG_TAG, "Recalculate due to limited truck weight");
            return true;
        } else if (!floatsEqual(truck.weightPerAxle, opt.truck.weightPerAxle)) {
            Log.d(LOG_TAG, "Recalculate due to truck weight per axle");
            return true;
        } else if (!floatsEqual(truck.width, opt.truck.width)) {
            Log.d(LOG_TAG, "Recalculate due to truck width");
            return true;
        } else if (truck.trailerCount != opt.truck.trailerCount) {
            Log.d(LOG_TAG, "Recalculate due to trailer count");
            return true;
        } else if (truck.hazardousTypes == null && opt.truck.hazardousTypes != null) {
            Log.d(LOG_TAG, "Recalculate due to truck hazardous");
            return true;
        } else if (truck.hazardousTypes != null && opt.truck.hazardousTypes == null) {
            Log.d(LOG_TAG, "Recalculate due to truck hazardous");
            return true;
        } else if (truck.hazardousTypes != null || opt.truck.hazardousTypes != null) {
            if (truck.hazardousTypes.length != opt.truck.hazardousTypes.length) {
                Log.d(LOG_TAG, "Recalculate due to truck hazardous");
                return true;
            }

            for (int i = 0; i < truck.hazardousTypes.length; i++) {
                if (!truck.hazardousTypes[i].equals(opt.truck.hazardousTypes[i])) {
                    Log.d(LOG_TAG, "Recalculate due to truck hazardous");
                    return true;
                }
            }
        }

        if (truck.tunnelCategory == null && opt.truck.tunnelCategory != null) {
            Log.d(LOG_TAG, "Recalculate due to tunnel category");
            return true;
        } else if (truck.tunnelCategory != null || opt.truck.tunnelCategory != null) {
            if (!truck.tunnelCategory.equals(opt.truck.tunnelCategory)) {
                Log.d(LOG_TAG, "Recalculate due to tunnel category");
                return true;
            }
        }

        if (truck.type == null && opt.truck.type != null) {
            Log.d(LOG_TAG, "Recalculate due to truck type");
            return true;
        } else if (truck.type != null || opt.truck.type != null) {
            if (!truck.type.equals(opt.truck.type)) {
                Log.d(LOG_TAG, "Recalculate due to truck type");
                return true;
            }
        }

        return false;
    }

    /**
     * Null-aware comparison: two nulls are equal, a single null is unequal, and two values are
     * equal when they differ by less than FLOAT_COMPARISON_TOLERANCE.
     */
    private boolean floatsEqual(Float a, Float b) {
        if (a == null && b == null) {
            return true;
        } else if ((a == null && b != null) || (b == null && a != null)) {
            return false;
        } else {
            return Math.abs(a - b) < FLOAT_COMPARISON_TOLERANCE;
        }
    }

    @Override
    public String toString() {
        // Serializes the instance fields to JSON with Gson, including the nested truck and route
        // options.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    public enum MapMode {
        DAY, NIGHT, AUTO;

        /**
         * Exact, case-sensitive match on the constant name as written by writeToParcel; "day",
         * null or any other string throws IllegalArgumentException.
         */
        public static MapMode create(String name) {
            if (DAY.name().equals(name)) {
                return DAY;
            } else if (NIGHT.name().equals(name)) {
                return NIGHT;
            } else if (AUTO.name().equals(name)) {
                return AUTO;
            }
            throw new IllegalArgumentException("No Enum specified for this string");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; the booleans go through writeValue and are
        // read back as Boolean objects.
        dest.writeValue(useSimulation);
        dest.writeValue(showTraffic);
        dest.writeValue(showTruckRestrictions);
        dest.writeValue(showHybrid);
        dest.writeParcelable(truck, 0);
        dest.writeParcelable(routeOptions, 0);
        dest.writeString(mapMode.name());
    }
}
