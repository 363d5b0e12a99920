package com.tordevio.app.geotab;

/**
 * The hours-of-service bubble service has ended.
 */
public class HOSServiceEndedEvent {
}
