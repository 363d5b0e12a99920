/*
 * Activity whose list of rescan requests is filled by a retained task fragment: the fragment is
 * created once with the optional load id, reloaded on every resume, and each result comes back
 * through onLoadComplete as a fresh adapter. Taps open the detail screen for the tapped request,
 * passing the load id along.
 */
package com.tordevio.app.rescanning;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.RescanRequest;

import java.util.List;

/**
 * The open rescan requests, all of them or those of the ARG_LOAD_ID load. Before rescans have
 * ever synced the list says there are none; a tapped request opens RescanRequestDetailActivity.
 */
public class RescanRequestListActivity extends InjectingActionBarMotionActivity implements
        RescanTaskFragment.Callbacks, AdapterView.OnItemClickListener {
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    protected ListView mListView;
    protected TextView mEmptyView;
    /**
     * Null when the screen lists requests of all loads.
     */
    protected String mLoadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescan_request_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);

        mListView = (ListView) findViewById(R.id.rescan_list);
        mEmptyView = (TextView) findViewById(R.id.label_empty_rescans);
        // The list shows this label whenever its adapter is missing or empty; onLoadComplete
        // decides the label's text.
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);

        // Only added on first creation; the retained fragment survives recreation and is found
        // again by tag.
        if (getTaskFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(RescanTaskFragment.newInstance(mLoadId), TAG_TASK_FRAGMENT)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the loader each time the screen comes back to the front; before the add
        // transaction has run the lookup returns null and the reload is skipped.
        if (getTaskFragment() != null) {
            getTaskFragment().refresh();
        }
    }

    @Override
    public void onLoadComplete(List<RescanRequest> requests) {
        // Before rescans ever synced the loader gives null, and the list says there are none;
        // after a sync an empty list stays blank.
        mEmptyView.setText(requests == null ? getString(R.string.message_empty_rescans) : "");
        // A null result keeps whatever adapter was already set.
        if (requests != null) {
            mListView.setAdapter(new RescanRequestListAdapter(this, requests));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the RescanRequestListAdapter set in onLoadComplete.
        RescanRequest request = (RescanRequest) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, RescanRequestDetailActivity.class);
        intent.putExtra(RescanRequestDetailActivity.ARG_RESCAN_REQUEST_ID, request.getId());
        // Passed on only when this list was limited to one load.
        if (mLoadId != null) {
            intent.putExtra(ARG_LOAD_ID, mLoadId);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected RescanTaskFragment getTaskFragment() {
        return (RescanTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
    }
}
