package com.tordevio.sdk.loads.event;

/**
 * The load list was saved from a sync; loaders re-read it.
 */
public class LoadListChangedEvent {
}
