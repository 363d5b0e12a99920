package com.tordevio.app.loads.event;

/**
 * The loads changed on the server; screens showing them sync again.
 */
public class UpdateLoadsEvent {
}
