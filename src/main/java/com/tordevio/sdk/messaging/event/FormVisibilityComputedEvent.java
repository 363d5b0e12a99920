package com.tordevio.sdk.messaging.event;

/**
 * Posted when a form's visibility script has run and the field views were shown or hidden.
 */
public class FormVisibilityComputedEvent {
}
