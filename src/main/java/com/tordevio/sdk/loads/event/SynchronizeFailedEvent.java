package com.tordevio.sdk.loads.event;

/**
 * A sync request failed.
 */
public class SynchronizeFailedEvent {
}
