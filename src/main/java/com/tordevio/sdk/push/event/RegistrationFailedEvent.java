package com.tordevio.sdk.push.event;

import com.google.android.gms.common.ConnectionResult;

/**
 * Posted when push registration could not start. A Google Play services result code other than
 * SUCCESS means the device's Google services are the cause (the user may be able to fix them).
 */
public class RegistrationFailedEvent {
    protected Exception mError;
    protected int mGooglePlayResultCode;

    public RegistrationFailedEvent(Exception error, int googlePlayResultCode) {
        mError = error;
        mGooglePlayResultCode = googlePlayResultCode;
    }

    public boolean isDueToGooglePlayServices() {
        return mGooglePlayResultCode != ConnectionResult.SUCCESS;
    }

    public int getGooglePlayResultCode() {
        return mGooglePlayResultCode;
    }

    public Exception getError() {
        return mError;
    }
}
