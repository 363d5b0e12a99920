/*
 * One shared instance whose position stays at NaN coordinates, so isValid() is false. start only
 * switches getLocationStatus from OUT_OF_SERVICE to TEMPORARILY_UNAVAILABLE, and added listeners
 * are never called.
 */
package com.here.android.mpa.common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Stand-in for the HERE SDK's PositioningManager (map engine, not served): plain, called members only. */
public class PositioningManager {
    public enum LocationMethod { NONE, GPS, NETWORK, GPS_NETWORK, INDOOR }

    public enum LocationStatus { AVAILABLE, OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE }

    public enum LogType { RAW, DATA_SOURCE }

    public interface OnPositionChangedListener {
        void onPositionUpdated(LocationMethod method, GeoPosition position, boolean mapMatched);

        void onPositionFixChanged(LocationMethod method, LocationStatus status);
    }

    private static PositioningManager sInstance;
    private final List<WeakReference<OnPositionChangedListener>> mListeners = new ArrayList<>();
    private GeoPosition mPosition = new GeoPosition(new GeoCoordinate(Double.NaN, Double.NaN), 0);
    private boolean mActive;

    public static synchronized PositioningManager getInstance() {
        if (sInstance == null) {
            sInstance = new PositioningManager();
        }
        return sInstance;
    }

    /** No location engine here: starting only marks the manager active. */
    public boolean start(LocationMethod method) {
        mActive = true;
        return true;
    }

    public void stop() {
        mActive = false;
    }

    public GeoPosition getPosition() {
        return mPosition;
    }

    public GeoPosition getLastKnownPosition() {
        return mPosition;
    }

    public LocationStatus getLocationStatus(LocationMethod method) {
        return mActive ? LocationStatus.TEMPORARILY_UNAVAILABLE : LocationStatus.OUT_OF_SERVICE;
    }

    public void addListener(WeakReference<OnPositionChangedListener> listener) {
        mListeners.add(listener);
    }

    public void setLogType(EnumSet<LogType> types) {
    }
}
