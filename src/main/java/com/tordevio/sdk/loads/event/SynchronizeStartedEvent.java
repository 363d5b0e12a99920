package com.tordevio.sdk.loads.event;

/**
 * A sync request was queued.
 */
public class SynchronizeStartedEvent {
}
