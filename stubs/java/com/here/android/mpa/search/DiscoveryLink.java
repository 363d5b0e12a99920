package com.here.android.mpa.search;

/** Stand-in for the HERE SDK's DiscoveryLink (map engine, not served): plain, called members only. */
public class DiscoveryLink extends DiscoveryResult {
    @Override
    public ResultType getResultType() {
        return ResultType.DISCOVERY;
    }
}
