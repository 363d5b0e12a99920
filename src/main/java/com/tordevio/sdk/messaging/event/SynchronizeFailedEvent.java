package com.tordevio.sdk.messaging.event;

/**
 * Posted when a messaging sync could not apply the server's replies.
 */
public class SynchronizeFailedEvent {
}
