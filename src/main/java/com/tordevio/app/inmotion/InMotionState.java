/*
 * Lock states for the in-motion dialog; they are stored by ordinal, so their order matters.
 */
package com.tordevio.app.inmotion;

public enum InMotionState {
	UNLOCKED, LOCKED_GPS_OFF, LOCKED_MOCK_LOCATIONS, LOCKED_GPS_UNKNOWN, LOCKED_ALL_UNKNOWN, LOCKED_STATUS_UNKNOWN, LOCKED;

}
