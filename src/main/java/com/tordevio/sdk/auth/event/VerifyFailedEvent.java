package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

/**
 * Posted when verifying a stored session's token failed. A bad login is a 4xx answer; other failures (network, timeout, 5xx) are not.
 */
public class VerifyFailedEvent {
    protected VolleyError mVolleyError;
    protected boolean mIsBadLogin;

    public VerifyFailedEvent(VolleyError volleyError, boolean isBadLogin) {
        mVolleyError = volleyError;
        mIsBadLogin = isBadLogin;
    }

    public boolean isBadLogin() {
        return mIsBadLogin;
    }
}
