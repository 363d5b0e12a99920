package com.tordevio.sdk.messaging.event;

/**
 * Posted when a messaging sync starts.
 */
public class SynchronizeStartedEvent {
}
