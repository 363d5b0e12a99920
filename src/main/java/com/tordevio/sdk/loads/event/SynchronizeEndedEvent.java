package com.tordevio.sdk.loads.event;

/**
 * A sync response was parsed and saved.
 */
public class SynchronizeEndedEvent {
}
