package com.tordevio.app.navigation.event;

/**
 * Asks the navigation screen to stop guidance.
 */
public class StopNavigationEvent {
}
