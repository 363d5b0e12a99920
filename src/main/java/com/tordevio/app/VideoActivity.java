/*
 * Plays one video in a VideoView and returns a result Intent telling the caller whether it was
 * watched to completion. The video URL comes from an intent extra, or from a Video that
 * ConversationManager's loader finds by handle. The prepared listener stores the MediaPlayer, and
 * prepareToFinish later reads its position and duration. Completion and the back press both call
 * prepareToFinish before the activity finishes, so setResult runs before finish. A network check
 * runs before either setVideoURI call, and error dialogs end the activity when they are dismissed.
 */
package com.tordevio.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.Video;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragmentActivity;

import javax.inject.Inject;

public class VideoActivity extends InjectingFragmentActivity implements
		LoaderManager.LoaderCallbacks {

	/**
	 * The ratio must be strictly above this value: 91 s of 100 s gives 0.91 and COMPLETE, while
	 * exactly 90 s gives 0.90 and PARTIAL.
	 */
	private static final float COMPLETE_THRESHOLD = 0.90f;

	public static final String PARTIAL = "PARTIAL";
	public static final String COMPLETE = "COMPLETE";

	public static final String COMPLETION_EXTRA = "COMPLETION_EXTRA";
	public static final String VIDEO_URL_EXTRA = "VIDEO_URL_EXTRA";
	public static final String ADAPTIVE_VIDEO_URL_EXTRA = "ADAPTIVE_VIDEO_URL_EXTRA";
	public static final String VIDEO_ID = "VIDEO_ID";
	public static final String VIDEO_HANDLE = "VIDEO_HANDLE";
	private static final String LOG_TAG = VideoActivity.class.getCanonicalName();

	protected VideoView mVideoView;

	protected MediaController mMediaController;

	protected ProgressDialog mProgressDialog;

	/**
	 * This stays null until onPrepared runs, and prepareToFinish then falls back to a ratio of 0
	 * over 1.
	 */
	protected MediaPlayer mPlayer;

	@Inject protected IConfig mConfig;

    /**
     * This is set only on the handle path, by onLoadFinished.
     */
    protected Video mVideo;
    protected String mVideoHandle;

    @Inject protected ConversationManager mConversationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mMediaController = new MediaController(this, true);
		mVideoView.setMediaController(mMediaController);

		mProgressDialog = buildProgressDialog();

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mProgressDialog.dismiss();
				mVideoView.start();
				// The controller stays visible for 1000 ms after playback starts.
				mMediaController.show(1000);
				mPlayer = mediaPlayer;
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mProgressDialog.dismiss();
				// Passing true makes progress equal to the duration, so the ratio is 1.0 and the
				// result is COMPLETE whenever the duration is positive.
				prepareToFinish(true);
				finish();
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			public boolean onError(MediaPlayer mp, int what, int extra){
				mProgressDialog.dismiss();
				showDialog(getString(R.string.video_playback_error));
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener and finish without the dialog.
				return true;
			}
		});

		if (getIntent().hasExtra(VIDEO_HANDLE)) {
			mVideoHandle = getIntent().getStringExtra(VIDEO_HANDLE);
			Log.d(LOG_TAG, "Found video handle: " + mVideoHandle);
			// restartLoader discards any earlier loader with this id; onCreateLoader and then
			// onLoadFinished continue the flow.
			getSupportLoaderManager().restartLoader(Application.VIDEO_LOADER_ID, null, this);
		} else {
			// When the extra is missing, the URL is null, so nothing is loaded and no dialog
			// appears.
			String url = getVideoUrl();
			if (url != null) {
				if (checkInternet(url)) {
					mVideoView.setVideoURI(Uri.parse(url));
					// The dialog stays up until the prepared, completion or error listener
					// dismisses it; cancelling it finishes the activity.
					mProgressDialog.show();
				}
			}
		}

		mVideoView.requestFocus();
	}

	private void prepareToFinish(boolean completed) {
		Intent intent = new Intent();

		int progress = 0;
		// A duration of 1 keeps the division defined when no player was prepared, giving 0/1 = 0
		// and PARTIAL.
		int duration = 1;

		if (mPlayer != null) {
			progress = completed ? mPlayer.getDuration() : mPlayer.getCurrentPosition();
			duration = mPlayer.getDuration();
		}

		float percent = (float) progress / (float) duration;
		Log.d(mConfig.getTag(), "Video event: " + progress + "," + duration + "," + percent );
		if (percent > COMPLETE_THRESHOLD) {
			intent.putExtra(COMPLETION_EXTRA, COMPLETE);
		} else {
			intent.putExtra(COMPLETION_EXTRA, PARTIAL);
		}

        // A VIDEO_ID passed in by the caller takes precedence over the loaded video's id, and 0 is
        // the default if that extra is not a long.
        if (this.getIntent().hasExtra(VIDEO_ID)) {
            // Pass the video id back if it exists
            long videoId = this.getIntent().getLongExtra(VIDEO_ID, 0);
            intent.putExtra(VIDEO_ID, videoId);
        } else if (this.mVideo != null) {
            Log.d(LOG_TAG, "Passing back video id: " + mVideo.getId());
            intent.putExtra(VIDEO_ID, mVideo.getId());
        }
        if (getIntent().hasExtra("ARG_TODO_HANDLE")) {
        	intent.putExtra("ARG_TODO_HANDLE", getIntent().getStringExtra("ARG_TODO_HANDLE"));
        }

		// RESULT_OK is sent for both partial and complete viewing; only COMPLETION_EXTRA tells
		// them apart.
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {
		// This must come before super.onBackPressed, which finishes the activity; a result set
		// after finish would not reach the caller.
		prepareToFinish(false);
		super.onBackPressed();
	}

	protected ProgressDialog buildProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Loading...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		return progressDialog;
	}

	protected String getVideoUrl() {
		// Below API 14 the plain URL extra is read, and from API 14 on the adaptive one; either
		// may be null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getIntent().getStringExtra(VIDEO_URL_EXTRA);
		} else {
			return getIntent().getStringExtra(ADAPTIVE_VIDEO_URL_EXTRA);
		}
	}

	/**
	 * Checks if internet connection is available
	 *
	 * @return
	 */
	public boolean isNetworkAvailable() {

		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo is null when no network is active, and that case counts as
		// unavailable.
		return (connectivity.getActiveNetworkInfo() != null && connectivity
				.getActiveNetworkInfo().isConnected());
	}

	/**
	 * Returns true when connected; otherwise it shows the no-internet dialog, which finishes the
	 * activity when dismissed.
	 */
	private boolean checkInternet(String videoPathStr) {
		if (isNetworkAvailable()) {
			return true;
		} else {
			showDialog(getString(R.string.error_no_internet));
			return false;
		}
	}

	private void showDialog(String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alertDialog.setTitle(getString(R.string.alert));
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		// The dialog cannot be cancelled, so its button, which also finishes the activity, is the
		// only way out.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		switch (id) {
		// Only the video loader id is handled; any other id yields null.
		case Application.VIDEO_LOADER_ID:
			Log.d(LOG_TAG, "Initialized VideoActivity loader: " + mVideoHandle);
			return mConversationManager.createVideoLoader(mVideoHandle);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		if (Application.VIDEO_LOADER_ID == loader.getId()) {
			Log.d(mConfig.getTag(), "VideoActivity loader finished; data=" + data);
			// The result is cast to Video; a null result shows the not-found dialog instead of
			// playing.
			mVideo = (Video) data;
			if (mVideo != null) {
				Log.d(LOG_TAG, "Found video : " + mVideoHandle);
				if (checkInternet(mVideo.getVideoUrl())) {
					mVideoView.setVideoURI(Uri.parse(mVideo.getVideoUrl()));
					mProgressDialog.show();
				}
			} else {
				showDialog(this.getString(R.string.error_video_not_found));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

}
