/*
 * Lists for the base adapter the scanning classes whose members this graph injects, no included
 * modules, and two provided keys.
 */
package com.tordevio.sdk.scanning;

import com.tordevio.sdk.SdkTestApp;

/** Hand-written graph module for ScanningTestApp (see SdkTestApp.Adapter). */
public final class ScanningTestApp$$ModuleAdapter extends SdkTestApp.Adapter<ScanningTestApp> {
    public ScanningTestApp$$ModuleAdapter() {
        // ScanningTestApp.provide answers the DocumentManager key with its own manager and any key
        // starting with the Named annotation with Activity.class.
        super(ScanningTestApp.class, new String[] { "members/com.tordevio.sdk.scanning.DocumentManager",
                "members/com.tordevio.sdk.scanning.Document", "members/com.tordevio.sdk.scanning.DocumentPage",
                "members/com.tordevio.sdk.scanning.UploadService", "members/com.tordevio.sdk.scanning.RescanManager" },
                new Class<?>[0], "com.tordevio.sdk.scanning.DocumentManager",
                "@javax.inject.Named(value=progress-activity)/java.lang.Class");
    }
}
