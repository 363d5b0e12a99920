package com.tordevio.sdk.loads.event;

/**
 * The truck request failed.
 */
public class TruckSynchronizeFailedEvent {
}
