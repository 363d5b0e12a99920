package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoBoundingBox;

/** Stand-in for the HERE SDK's DiscoveryRequest (map engine, not served): plain, called members only. */
public class DiscoveryRequest {
    public DiscoveryRequest setMapViewport(GeoBoundingBox viewport) {
        return this;
    }

    public ErrorCode execute(ResultListener<DiscoveryResultPage> listener) {
        return Requests.fail(listener);
    }
}
