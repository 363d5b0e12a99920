package com.tordevio.sdk.auth.event;

/**
 * Posted when the app configuration could not be loaded.
 */
public class AppConfigFailedEvent {
}
