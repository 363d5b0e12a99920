package com.tordevio.sdk.auth;

import com.tordevio.sdk.auth.event.LogoutEvent;

import de.greenrobot.event.EventBus;

/**
 * Holds the signed-in user's Authentication for the running app.
 */
public class SessionManager {
    protected Authentication mAuthentication;

    public Authentication getAuthentication() {
        return mAuthentication;
    }

    public void setAuthentication(Authentication authentication) {
        mAuthentication = authentication;
    }

    /**
     * True while there is an Authentication with a token.
     */
    public boolean isAuthenticated() {
        return mAuthentication != null && mAuthentication.getToken() != null;
    }

    /**
     * Posts a LogoutEvent when no one is signed in, and says whether it did.
     */
    public boolean logoutIfUnauthenticated() {
        if (isAuthenticated()) {
            return false;
        }
        EventBus.getDefault().post(new LogoutEvent());
        return true;
    }
}
