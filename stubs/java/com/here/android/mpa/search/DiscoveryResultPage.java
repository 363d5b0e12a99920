package com.here.android.mpa.search;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the HERE SDK's DiscoveryResultPage (map engine, not served): plain, called members only. */
public class DiscoveryResultPage {
    public List<DiscoveryResult> getItems() {
        return new ArrayList<>();
    }
}
