package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

/** Stand-in for the HERE SDK's PlaceLink (map engine, not served): plain, called members only. */
public class PlaceLink extends DiscoveryResult {
    @Override
    public ResultType getResultType() {
        return ResultType.PLACE;
    }

    public GeoCoordinate getPosition() {
        return null;
    }
}
