package com.tordevio.sdk.messaging.event;

/**
 * Posted when a messaging sync has applied the server's replies.
 */
public class SynchronizeSucceededEvent {
}
