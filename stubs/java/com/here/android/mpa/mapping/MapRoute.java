package com.here.android.mpa.mapping;

import com.here.android.mpa.routing.Route;

/** Stand-in for the HERE SDK's MapRoute (map engine and renderer, not served): plain, called members only. */
public class MapRoute extends MapObject {
    private final Route mRoute;

    public MapRoute(Route route) {
        mRoute = route;
    }

    @Override
    public Type getType() {
        return Type.ROUTE;
    }

    public Route getRoute() {
        return mRoute;
    }
}
