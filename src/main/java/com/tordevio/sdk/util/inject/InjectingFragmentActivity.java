package com.tordevio.sdk.util.inject;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A support FragmentActivity that injects itself from the application's object graph.
 */
public class InjectingFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((InjectingApplication) getApplication()).inject(this);
        super.onCreate(savedInstanceState);
    }
}
