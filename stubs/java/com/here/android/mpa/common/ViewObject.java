package com.here.android.mpa.common;

/** Stand-in for the HERE SDK's ViewObject (map engine, not served): plain, called members only. */
public abstract class ViewObject {
    public enum Type { UNKNOWN_OBJECT, USER_OBJECT, PROXY_OBJECT }

    public Type getBaseType() {
        return Type.USER_OBJECT;
    }
}
