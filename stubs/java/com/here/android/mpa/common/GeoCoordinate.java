/*
 * Holds latitude and longitude as given; distanceTo applies the haversine formula on a sphere with
 * a radius of 6,371,000 m.
 */
package com.here.android.mpa.common;

/** Stand-in for the HERE SDK's GeoCoordinate (map engine, not served): plain, called members only. */
public class GeoCoordinate {
    private final double mLatitude;
    private final double mLongitude;

    public GeoCoordinate(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public boolean isValid() {
        return Math.abs(mLatitude) <= 90 && Math.abs(mLongitude) <= 180;
    }

    /** Great-circle distance in meters. */
    public double distanceTo(GeoCoordinate other) {
        double dLat = Math.toRadians(other.mLatitude - mLatitude);
        double dLng = Math.toRadians(other.mLongitude - mLongitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(mLatitude))
                * Math.cos(Math.toRadians(other.mLatitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
