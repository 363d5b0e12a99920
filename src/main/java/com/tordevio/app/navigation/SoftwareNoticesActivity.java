/*
 * Screen that shows the software-notices string resource as padded, scrolling text, with an up
 * arrow that closes it.
 */
package com.tordevio.app.navigation;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

/**
 * Shows the notices of the third-party software the app includes.
 */
public class SoftwareNoticesActivity extends InjectingActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes this
        // activity and returns to the screen that started it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_software_notices);

        int padding = getResources().getDimensionPixelSize(R.dimen.software_notices_padding);
        TextView notices = new TextView(this);
        notices.setPadding(padding, padding, padding, padding);
        notices.setText(R.string.software_notices);
        ScrollView scrollView = new ScrollView(this);
        // A ScrollView takes one child, so the text view is its whole content, and long notices
        // scroll.
        scrollView.addView(notices);
        setContentView(scrollView);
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
