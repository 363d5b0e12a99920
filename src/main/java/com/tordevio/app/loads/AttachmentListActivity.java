/*
 * Lists the attachments of one load and records how much of each video was watched. onCreate reads
 * the load id from the intent and fetches the load from the injected LoadManager. Each onResume
 * builds a new adapter over the load's attachments and hands it to the list fragment declared in
 * the layout. Videos started from the list report back through onActivityResult, where the
 * completion extra becomes a COMPLETE or PARTIAL video event.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.forms.VideoEvent;

import javax.inject.Inject;

public class AttachmentListActivity extends InjectingActionBarMotionActivity {

	private static final String LOG_TAG = AttachmentListActivity.class.getCanonicalName(); 

	public static final String ARG_LOAD_ID = "ARG_LOAD_ID";

	/**
	 * The attachment adapter starts video playback with this request code, and onActivityResult
	 * matches on it.
	 */
	public static final int VIDEO_ATTACHMENT_REQUEST_CODE = 777; 

	/**
	 * Written directly by AttachmentListActivity$$InjectAdapter from the same package, so it
	 * cannot be private.
	 */
	@Inject protected LoadManager mLoadManager;

	private String mLoadId;

	private Load mLoad;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attachment_list);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Without this extra, mLoadId and mLoad stay null.
		if(getIntent().hasExtra(ARG_LOAD_ID)) {
			mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
			mLoad = mLoadManager.getLoad(mLoadId);
		}

	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, including the return from a video, so the adapter is rebuilt each
		// time.
		showList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This is where we receive the result of watching a video
		// attachment and record how much of it the user watched
		switch (requestCode) {
			case VIDEO_ATTACHMENT_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					String completion = data.getStringExtra("COMPLETION_EXTRA");
					// A missing VIDEO_ID extra yields 0.
					long videoId = data.getLongExtra("VIDEO_ID", 0L);
					Log.d(LOG_TAG, "Received result, completion: " + completion + ", " + videoId);
					// Any value other than the exact string COMPLETE, including a missing extra,
					// is recorded as PARTIAL.
					VideoEvent.Type type = "COMPLETE".equals(completion) ? VideoEvent.Type.COMPLETE
							: VideoEvent.Type.PARTIAL;
					mConversationManager.saveVideoEvent(videoId, type);
				}
				break;

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		// The Up arrow behaves like Back instead of navigating to a parent activity.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	protected AttachmentRecyclerFragment getListFragment() {
		// The fragment comes from the activity's layout, so it exists once setContentView has run.
		return (AttachmentRecyclerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_attachment_list);
	}

	private void showList() {
		getListFragment().setAdapter(new AttachmentRecyclerAdapter(this, mLoad.getAttachments()));
	}

}
