/*
 * Holds a route request's origin, destination and navigation options, storing each coordinate as
 * latitude and longitude strings.
 */
package com.tordevio.app.navigation;

import com.tordevio.sdk.loads.Coordinate;
import com.here.android.mpa.common.GeoCoordinate;

public class NavigationRoute {
    public Coordinate mOrigin;
    public Coordinate mDestination;
    public NavigationOptions mOptions;

    public NavigationRoute(GeoCoordinate origin, GeoCoordinate destination, NavigationOptions options) {

        // String.valueOf turns each double into its decimal text, for example 41.5 into "41.5";
        // the options are kept by reference.
        mOrigin = new Coordinate(String.valueOf(origin.getLatitude()), String.valueOf(origin.getLongitude()));
        mDestination = new Coordinate(String.valueOf(destination.getLatitude()), String.valueOf(destination.getLongitude()));
        mOptions = options;
    }
}
