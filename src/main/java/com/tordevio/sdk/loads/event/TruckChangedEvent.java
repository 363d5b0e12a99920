package com.tordevio.sdk.loads.event;

/**
 * The truck was saved from a sync.
 */
public class TruckChangedEvent {
}
