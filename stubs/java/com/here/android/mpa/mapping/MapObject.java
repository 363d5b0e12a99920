package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

/** Stand-in for the HERE SDK's MapObject (map engine and renderer, not served): plain, called members only. */
public abstract class MapObject extends ViewObject {
    public enum Type { UNKNOWN, MARKER, ROUTE, CONTAINER }

    public abstract Type getType();
}
