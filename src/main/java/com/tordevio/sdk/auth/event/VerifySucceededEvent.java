package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Posted when a stored session's token was verified, with the refreshed Authentication.
 */
public class VerifySucceededEvent {
    protected Authentication mAuthentication;

    public VerifySucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
