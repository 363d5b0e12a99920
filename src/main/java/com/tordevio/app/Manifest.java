/*
 * Holds one permission name string, C2D_MESSAGE, as a constant.
 */
package com.tordevio.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.upt.app.permission.C2D_MESSAGE";
    }
}
