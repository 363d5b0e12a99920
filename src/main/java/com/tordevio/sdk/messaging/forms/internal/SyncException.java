package com.tordevio.sdk.messaging.forms.internal;

/**
 * Thrown when synced data can't be put together, e.g. a relation names an entity that isn't there.
 */
public class SyncException extends RuntimeException {
    public SyncException(String message) {
        super(message);
    }
}
