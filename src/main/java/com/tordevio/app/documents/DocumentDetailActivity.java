/*
 * Shows a sent document's details in a fragment and passes the details URL on both to that
 * fragment and to the page screen. The fragment reports a tapped page through Callbacks, and the
 * activity then starts the page screen with a leftward slide. Back, including the up arrow, plays
 * the rightward slide.
 */
package com.tordevio.app.documents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.tordevio.app.R;
import com.tordevio.sdk.scanning.SentDocumentPage;

/**
 * Details of one sent document, read from the ARG_SENT_DOC_DETAILS_URL extra: its data and pages.
 * A tapped page opens in DocumentDetailPageActivity. It injects nothing: AppModule does not list it.
 */
public class DocumentDetailActivity extends ActionBarActivity implements
        DocumentDetailFragment.Callbacks {
    protected String mDetailsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read on every creation, not just the first, because onItemSelected needs it after a
        // recreation too.
        mDetailsUrl = getIntent().getStringExtra(DocumentDetailFragment.ARG_SENT_DOC_DETAILS_URL);

        // A restored instance already has its fragment back from the framework.
        if (savedInstanceState == null) {
            DocumentDetailFragment fragment = new DocumentDetailFragment();
            Bundle args = new Bundle();
            args.putString(DocumentDetailFragment.ARG_SENT_DOC_DETAILS_URL, mDetailsUrl);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public void onItemSelected(SentDocumentPage page) {
        Intent intent = new Intent(this, DocumentDetailPageActivity.class);
        intent.putExtra(DocumentDetailPageActivity.ARG_PAGE, page);
        intent.putExtra(DocumentDetailPageActivity.ARG_SENT_DOC_DETAILS_URL, mDetailsUrl);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so it gets the same reverse transition as the back
            // button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
