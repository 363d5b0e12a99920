/*
 * Immutable value holding a stop number and whether that stop's weather is now shown; both are
 * fixed at construction and only read afterwards.
 */
package com.tordevio.app.loads.event;

/**
 * A stop's weather was shown or hidden.
 */
public class WeatherStateChangeEvent {
    /**
     * Boxed Long, so it may be null; nothing here checks it.
     */
    private final Long mStopNumber;
    private final boolean mShown;

    public WeatherStateChangeEvent(Long stopNumber, boolean shown) {
        mStopNumber = stopNumber;
        mShown = shown;
    }

    public Long stopNumber() {
        return mStopNumber;
    }

    public boolean isShown() {
        return mShown;
    }
}
