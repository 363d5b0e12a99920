package com.google.android.gcm;

/**
 * Stand-in for the GCM client library's constants (com.google.android.gcm, not served): the
 * intent actions and extras the registrar, receiver and base service exchange.
 */
public final class GCMConstants {
    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    private GCMConstants() {
    }
}
