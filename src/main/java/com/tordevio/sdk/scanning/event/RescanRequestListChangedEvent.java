/*
 * Wraps a list of rescan requests for subscribers. The list is held and returned as given, so it
 * is shared, not copied.
 */
package com.tordevio.sdk.scanning.event;

import com.tordevio.sdk.scanning.RescanRequest;

import java.util.List;

/**
 * The rescan requests were synchronized with the document service.
 */
public class RescanRequestListChangedEvent {
    protected List<RescanRequest> mRescanRequests;

    public RescanRequestListChangedEvent(List<RescanRequest> rescanRequests) {
        mRescanRequests = rescanRequests;
    }

    public List<RescanRequest> getRescanRequests() {
        return mRescanRequests;
    }
}
