package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Posted when the Drive Axle session was verified, with the session's Authentication.
 */
public class DriveAxleVerifySucceededEvent {
    protected Authentication mAuthentication;

    public DriveAxleVerifySucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
