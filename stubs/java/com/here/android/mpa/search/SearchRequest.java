package com.here.android.mpa.search;

/** Stand-in for the HERE SDK's SearchRequest (map engine, not served): plain, called members only. */
public class SearchRequest extends DiscoveryRequest {
    public SearchRequest(String query) {
    }
}
