package com.here.android.mpa.mapping;

/** Stand-in for the HERE SDK's MapState (map engine and renderer, not served): plain, called members only. */
public class MapState {
    private final float mOrientation;

    public MapState(float orientation) {
        mOrientation = orientation;
    }

    public float getOrientation() {
        return mOrientation;
    }
}
