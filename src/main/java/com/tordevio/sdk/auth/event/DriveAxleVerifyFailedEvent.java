package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

/**
 * Posted when verifying the Drive Axle session failed. A bad login is a 4xx answer; other failures (network, timeout, 5xx) are not.
 */
public class DriveAxleVerifyFailedEvent {
    protected VolleyError mVolleyError;
    protected boolean mIsBadLogin;

    public DriveAxleVerifyFailedEvent(VolleyError volleyError, boolean isBadLogin) {
        mVolleyError = volleyError;
        mIsBadLogin = isBadLogin;
    }

    public boolean isBadLogin() {
        return mIsBadLogin;
    }
}
