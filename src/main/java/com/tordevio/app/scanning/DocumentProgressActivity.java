/*
 * Activity that only hosts DocumentProgressFragment full-screen and closes on the Up button.
 */
package com.tordevio.app.scanning;

import android.os.Bundle;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarMotionActivity;

/**
 * A screen showing the progress of the document being uploaded (DocumentProgressFragment).
 */
public class DocumentProgressActivity extends InjectingActionBarMotionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second one on it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DocumentProgressFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
