package com.tordevio.sdk.messaging.event;

/**
 * Posted when a to-do completion has been stored for the next sync.
 */
public class TodoCompletedEvent {
}
