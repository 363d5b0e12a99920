package com.tordevio.sdk.loads.event;

/**
 * The pay line items were saved from a sync.
 */
public class PayrollChangedEvent {
}
