package com.tordevio.sdk.scanning.event;

import com.android.volley.VolleyError;

/**
 * A document-service fetch failed; posted before the matching SynchronizeEndedEvent.
 */
public class SynchronizeFailedEvent {
    protected VolleyError mError;

    public SynchronizeFailedEvent(VolleyError error) {
        mError = error;
    }

    public VolleyError getError() {
        return mError;
    }
}
