/*
 * Empty class whose type alone marks the start, with no data.
 */
package com.tordevio.sdk.scanning.event;

public class SynchronizeStartedEvent {
}
