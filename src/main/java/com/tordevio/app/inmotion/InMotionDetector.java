package com.tordevio.app.inmotion;

/**
 * Decides whether the app must be locked because the vehicle is moving, and posts each decision
 * as an InMotionEvent.
 */
public interface InMotionDetector {
    /**
     * Starts detection; speeds at or above the threshold (m/s) count as moving.
     */
    void begin(float speedThreshold);

    void suspend();

    void reset();

    void notifyStateChange(InMotionState state);

    DriverStatusManager getDriverStatusManager();

    HOSInfo getHOS();

    void setHOS(HOSInfo hosInfo);
}
