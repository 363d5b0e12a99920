package com.here.android.mpa.common;

/** Stand-in for the HERE SDK's IconCategory (map engine, not served): plain, called members only. */
public enum IconCategory {
    ALL
}
