package com.tordevio.sdk.messaging.event;

/**
 * Posted last by every messaging sync, whether it succeeded or failed.
 */
public class SynchronizeEndedEvent {
}
