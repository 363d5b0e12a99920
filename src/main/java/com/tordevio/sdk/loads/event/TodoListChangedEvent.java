package com.tordevio.sdk.loads.event;

/**
 * The to-do list was saved from a sync.
 */
public class TodoListChangedEvent {
}
