/*
 * Holds two integer constants: _all is 0 and routeOptions is 1.
 */
package com.tordevio.app;

public class BR {
    public static final int _all = 0;
    public static final int routeOptions = 1;
}
