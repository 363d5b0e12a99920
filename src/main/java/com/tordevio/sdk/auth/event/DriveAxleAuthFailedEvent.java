package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

/**
 * Posted when the Drive Axle sign-in failed. A bad login is a 4xx answer; other failures (network, timeout, 5xx) are not.
 */
public class DriveAxleAuthFailedEvent {
    protected VolleyError mVolleyError;
    protected boolean mIsBadLogin;

    public DriveAxleAuthFailedEvent(VolleyError volleyError, boolean isBadLogin) {
        mVolleyError = volleyError;
        mIsBadLogin = isBadLogin;
    }

    public boolean isBadLogin() {
        return mIsBadLogin;
    }
}
