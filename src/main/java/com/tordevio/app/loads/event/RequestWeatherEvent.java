package com.tordevio.app.loads.event;

/**
 * A stop asks for the weather of the load's stops.
 */
public class RequestWeatherEvent {
}
