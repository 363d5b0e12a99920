package com.here.android.mpa.pde;

/** Stand-in for the HERE SDK's PlatformDataResult (map engine, not served): plain, called members only. */
public class PlatformDataResult {
    public int size() {
        return 0;
    }
}
