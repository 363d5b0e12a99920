package com.tordevio.sdk.util.inject;

import android.app.Activity;
import android.os.Bundle;

/**
 * An Activity that injects itself from the application's object graph before its own onCreate.
 */
public class InjectingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((InjectingApplication) getApplication()).inject(this);
        super.onCreate(savedInstanceState);
    }
}
