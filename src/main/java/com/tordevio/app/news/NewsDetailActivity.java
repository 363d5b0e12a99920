/*
 * Activity that hosts one NewsDetailFragment, which gets the intent's extras as its arguments.
 * Both up and back leave through a slide-out-right animation.
 */
package com.tordevio.app.news;

import android.os.Bundle;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;

/**
 * One news item (NewsDetailFragment), with the item id, feed slug and auto-play flag passed on
 * from the intent's extras.
 */
public class NewsDetailActivity extends InjectingActionBarMotionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On re-creation the fragment manager restores the existing fragment, so a second one is
        // not added.
        if (savedInstanceState == null) {
            NewsDetailFragment fragment = new NewsDetailFragment();
            // Falls back to an empty Bundle so the fragment always has arguments.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it gets the same exit animation as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
