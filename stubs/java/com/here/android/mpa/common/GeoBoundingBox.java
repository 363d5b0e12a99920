package com.here.android.mpa.common;

/** Stand-in for the HERE SDK's GeoBoundingBox (map engine, not served): plain, called members only. */
public class GeoBoundingBox {
    private final GeoCoordinate mTopLeft;
    private final GeoCoordinate mBottomRight;

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        mTopLeft = topLeft;
        mBottomRight = bottomRight;
    }

    public GeoCoordinate getTopLeft() {
        return mTopLeft;
    }

    public GeoCoordinate getBottomRight() {
        return mBottomRight;
    }
}
