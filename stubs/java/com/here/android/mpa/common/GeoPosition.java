package com.here.android.mpa.common;

/** Stand-in for the HERE SDK's GeoPosition (map engine, not served): plain, called members only. */
public class GeoPosition {
    private final GeoCoordinate mCoordinate;
    private final double mHeading;

    public GeoPosition(GeoCoordinate coordinate, double heading) {
        mCoordinate = coordinate;
        mHeading = heading;
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    public double getHeading() {
        return mHeading;
    }

    public boolean isValid() {
        return mCoordinate != null && mCoordinate.isValid();
    }
}
