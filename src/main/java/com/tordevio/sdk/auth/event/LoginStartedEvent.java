package com.tordevio.sdk.auth.event;

/**
 * Posted when a sign-in request is sent.
 */
public class LoginStartedEvent {
}
