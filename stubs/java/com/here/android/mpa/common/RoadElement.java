package com.here.android.mpa.common;

/** Stand-in for the HERE SDK's RoadElement (map engine, not served): plain, called members only. */
public class RoadElement {
}
