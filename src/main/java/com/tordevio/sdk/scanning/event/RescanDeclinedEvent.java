package com.tordevio.sdk.scanning.event;

/**
 * The rescan request with this id was declined.
 */
public class RescanDeclinedEvent {
    protected String mId;

    public RescanDeclinedEvent(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
