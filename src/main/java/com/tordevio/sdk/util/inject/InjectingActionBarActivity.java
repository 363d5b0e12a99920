package com.tordevio.sdk.util.inject;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A support ActionBarActivity that injects itself from the application's object graph.
 */
@SuppressWarnings("deprecation")
public class InjectingActionBarActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((InjectingApplication) getApplication()).inject(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes the shadow between the action bar and the content, for screens whose content runs
     * flush against the bar.
     */
    protected void removeActionBarSpace() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
        View content = findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            ((FrameLayout) content).setForeground(null);
        }
    }
}
