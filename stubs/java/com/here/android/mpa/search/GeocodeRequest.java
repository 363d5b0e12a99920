package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.List;

/** Stand-in for the HERE SDK's GeocodeRequest (map engine, not served): plain, called members only. */
public class GeocodeRequest {
    public GeocodeRequest(String query) {
    }

    public GeocodeRequest setSearchArea(GeoCoordinate center, int radius) {
        return this;
    }

    public ErrorCode execute(ResultListener<List<Location>> listener) {
        return Requests.fail(listener);
    }
}
