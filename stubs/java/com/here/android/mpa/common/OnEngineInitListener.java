package com.here.android.mpa.common;

/** Stand-in for the HERE SDK's OnEngineInitListener (map engine, not served): plain, called members only. */
public interface OnEngineInitListener {
    enum Error { NONE, UNKNOWN, MISSING_APP_CREDENTIAL, INVALID_CREDENTIALS, MISSING_LIBRARIES }

    void onEngineInitializationCompleted(Error error);
}
