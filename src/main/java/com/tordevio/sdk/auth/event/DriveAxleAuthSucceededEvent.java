package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Posted when the Drive Axle sign-in succeeded, with the session's Authentication.
 */
public class DriveAxleAuthSucceededEvent {
    protected Authentication mAuthentication;

    public DriveAxleAuthSucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
