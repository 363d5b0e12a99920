package com.here.android.mpa.search;

/** Stand-in for the HERE SDK's DiscoveryResult (map engine, not served): plain, called members only. */
public class DiscoveryResult {
    public enum ResultType { PLACE, DISCOVERY, UNKNOWN }

    public ResultType getResultType() {
        return ResultType.UNKNOWN;
    }

    public String getTitle() {
        return null;
    }

    public String getVicinity() {
        return null;
    }
}
