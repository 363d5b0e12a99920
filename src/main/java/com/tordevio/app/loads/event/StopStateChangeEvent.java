/*
 * Immutable value holding a stop number and whether that stop's details are now expanded; both are
 * fixed at construction and only read afterwards.
 */
package com.tordevio.app.loads.event;

/**
 * A stop's details were expanded or collapsed.
 */
public class StopStateChangeEvent {
    /**
     * Boxed Long, so it may be null; nothing here checks it.
     */
    private final Long mStopNumber;
    private final boolean mExpanded;

    public StopStateChangeEvent(Long stopNumber, boolean expanded) {
        mStopNumber = stopNumber;
        mExpanded = expanded;
    }

    public Long stopNumber() {
        return mStopNumber;
    }

    public boolean isExpanded() {
        return mExpanded;
    }
}
