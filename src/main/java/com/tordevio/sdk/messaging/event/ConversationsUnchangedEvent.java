package com.tordevio.sdk.messaging.event;

/**
 * Posted when a sync finished without creating, updating or deleting anything.
 */
public class ConversationsUnchangedEvent {
}
