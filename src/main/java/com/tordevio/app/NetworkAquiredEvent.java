package com.tordevio.app;

/**
 * The device has got a network connection; posted by UpdateReceiver.
 */
public class NetworkAquiredEvent {
}
