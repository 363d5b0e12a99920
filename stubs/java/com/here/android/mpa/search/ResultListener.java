package com.here.android.mpa.search;

/** Stand-in for the HERE SDK's ResultListener (map engine, not served): plain, called members only. */
public interface ResultListener<T> {
    void onCompleted(T data, ErrorCode error);
}
