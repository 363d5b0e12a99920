/*
 * Test application for the scanning tests: it builds one DocumentManager after the base setup,
 * signs the session in with a token the test server is first told to accept, and answers two graph
 * keys itself, passing the rest to SdkTestApp.
 */
package com.tordevio.sdk.scanning;

import android.app.Activity;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.tordevio.sdk.SdkTestApp;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.DriveAxleAuthentication;

/**
 * Test application (see SdkTestApp): its graph module (ScanningTestApp$$ModuleAdapter) also gives
 * the scanning classes a DocumentManager; the session is signed in to the document service.
 */
public class ScanningTestApp extends SdkTestApp {
    DocumentManager mDocumentManager;

    public ScanningTestApp() {
        super(20, "test-client", "test");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built after super.onCreate() so the base setup runs first; until then provide returns
        // null for the DocumentManager key.
        mDocumentManager = new DocumentManager(this);
    }

    @Override
    protected Authentication signIn() {
        // The token is registered with the server for jsmith before it is handed out in the
        // authentication.
        mServer.addToken("da-token", "jsmith");
        Authentication auth = new Authentication();
        // Lower-case-with-underscores naming lets a camel-case field such as accessToken read the
        // access_token key.
        auth.setDriveAxleAuthentication(new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson("{\"access_token\": \"da-token\"}", DriveAxleAuthentication.class));
        return auth;
    }

    @Override
    public Object provide(String key) {
        // Any key starting with the Named annotation gets Activity.class, whatever the name's
        // value.
        return key.equals("com.tordevio.sdk.scanning.DocumentManager") ? mDocumentManager
                : key.startsWith("@javax.inject.Named") ? Activity.class : super.provide(key);
    }
}
