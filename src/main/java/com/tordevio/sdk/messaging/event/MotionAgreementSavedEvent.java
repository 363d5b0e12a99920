package com.tordevio.sdk.messaging.event;

/**
 * Posted when a motion agreement has been stored for the next sync.
 */
public class MotionAgreementSavedEvent {
}
