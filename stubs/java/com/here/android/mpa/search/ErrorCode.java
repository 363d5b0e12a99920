package com.here.android.mpa.search;

/** Stand-in for the HERE SDK's ErrorCode (map engine, not served): plain, called members only. */
public enum ErrorCode {
    NONE, UNKNOWN, CANCELLED, NETWORK_COMMUNICATION, SERVER_INTERNAL, BAD_REQUEST, UNAUTHORIZED
}
