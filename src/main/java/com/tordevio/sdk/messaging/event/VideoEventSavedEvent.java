package com.tordevio.sdk.messaging.event;

/**
 * Posted when a video event has been stored for the next sync.
 */
public class VideoEventSavedEvent {
}
