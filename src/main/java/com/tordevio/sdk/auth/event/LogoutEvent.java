/*
 * Event for a logout, with a message that stays null when the no-argument constructor is used.
 */
package com.tordevio.sdk.auth.event;

public class LogoutEvent {

    protected String mMessage;

    public LogoutEvent() {
    }

    public LogoutEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
