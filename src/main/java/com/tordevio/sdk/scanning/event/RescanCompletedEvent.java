package com.tordevio.sdk.scanning.event;

/**
 * The rescan request with this id was answered with a new scan.
 */
public class RescanCompletedEvent {
    protected String mId;

    public RescanCompletedEvent(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
