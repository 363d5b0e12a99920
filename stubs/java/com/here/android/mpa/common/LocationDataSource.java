package com.here.android.mpa.common;

import android.location.Location;

/** Stand-in for the HERE SDK's LocationDataSource (map engine, not served): plain, called members only. */
public abstract class LocationDataSource {
    public abstract boolean start(PositioningManager.LocationMethod method);

    public abstract void stop();

    public abstract int getGpsStatus();

    public abstract int getNetworkStatus();

    public abstract int getIndoorStatus();

    public abstract Location getLastKnownLocation();

    protected void onStatusUpdated(PositioningManager.LocationMethod method, int status) {
    }

    protected void onLocationUpdated(PositioningManager.LocationMethod method, Location location) {
    }
}
