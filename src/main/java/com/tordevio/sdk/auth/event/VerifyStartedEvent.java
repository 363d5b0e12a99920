package com.tordevio.sdk.auth.event;

/**
 * Posted when a verify request is sent.
 */
public class VerifyStartedEvent {
}
