package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Posted when a sign-in succeeds, with the new session's Authentication.
 */
public class LoginSucceededEvent {
    protected Authentication mAuthentication;

    public LoginSucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
