/*
 * Shows one video library, picked by the slug extra, inside a list fragment and keeps it in step
 * with server syncs. Each resume restarts a loader built by ConversationManager; onLoadFinished
 * stores the result in mVideoLibrary, and onLoadComplete then shows the video list, an empty
 * message or an error message, or starts another sync. Sync events update mSyncState, which is
 * read only when the loader found no library: success reloads, and failure re-runs onLoadComplete
 * without reloading. A finished video playback comes back through onActivityResult and is saved as
 * a video event, and onEvent answers a saved video event with sync(true).
 */
package com.tordevio.app.videos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.event.VideoEventSavedEvent;
import com.tordevio.sdk.messaging.forms.VideoEvent;
import com.tordevio.sdk.messaging.forms.VideoLibrary;
import com.tordevio.sdk.util.IConfig;

import javax.inject.Inject;

/**
 * Shows the videos of one video library, with an empty state and an error state
 * when there are no videos to show.
 */
public class VideoLibraryActivity extends InjectingActionBarDrawerActivity
      implements LoaderManager.LoaderCallbacks<VideoLibrary> {
   
   /**
    * Outcome of the last sync this activity heard about; it stays NONE until a success or failure
    * event arrives.
    */
   public enum SyncState {
      SUCCESS,
      FAILURE,
      NONE
   }

   public static final String ARG_VIDEO_LIBRARY_SLUG = "ARG_VIDEO_LIBRARY_SLUG";
   public static final String ARG_VIDEO_LIBRARY_LABEL = "ARG_VIDEO_LIBRARY_LABEL";

   public static final String TAG_VIDEO_LIBRARY_FRAGMENT = "TAG_VIDEO_LIBRARY_FRAGMENT";
   /**
    * Request codes the adapter passes to startActivityForResult; only the video code is handled in
    * onActivityResult.
    */
   static final int VIDEO_ACTIVITY_REQUEST_CODE = 555;
   static final int PDF_VIEWER_REQUEST_CODE = 556;

   private static final float COMPLETE_THRESHOLD = .9f;

   @Inject
   protected ConversationManager mConversationManager;
   @Inject
   protected IConfig mConfig;

   protected String mVideoLibrarySlug;
   protected String mVideoLibraryLabel;

   protected VideoLibrary mVideoLibrary;

   protected SyncState mSyncState = SyncState.NONE;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Both extras are optional; a missing slug leaves mVideoLibrarySlug null, and that null is
      // what createVideoLibraryLoader then receives.
      if (getIntent().hasExtra(ARG_VIDEO_LIBRARY_SLUG)) {
         mVideoLibrarySlug = getIntent().getStringExtra(ARG_VIDEO_LIBRARY_SLUG);
      }

      if (getIntent().hasExtra(ARG_VIDEO_LIBRARY_LABEL)) {
         mVideoLibraryLabel = getIntent().getStringExtra(ARG_VIDEO_LIBRARY_LABEL);
      }

      setContentView(R.layout.activity_video_library);

      // Only on first creation: after a configuration change the fragment manager restores the
      // fragment under the same tag, so getListFragment finds it without adding it again.
      if (savedInstanceState == null) {
         setupNavigationDrawer();

         // Always start off empty and with pending.
         VideoRecyclerFragment fragment = VideoRecyclerFragment.newInstance();
         getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.video_library_container, fragment, TAG_VIDEO_LIBRARY_FRAGMENT)
            .commit();

         // This will trigger a sync in the background. Do not wait for result to commit.
         mConversationManager.sync(false);
      }

      // The label extra gives an early title; onLoadComplete later overwrites it with the
      // library's own name when that name is non-empty.
      if (this.mVideoLibraryLabel != null) {
         ActionBar ab = getSupportActionBar();
         ab.setTitle(mVideoLibraryLabel);
      }
   }

   /**
    * Shows progress first, then restarts the loader so the result reflects whatever the latest sync
    * wrote. Its id must match the ids checked in onCreateLoader and onLoadFinished.
    */
   protected void refresh() {
      getListFragment().showProgress();
      Log.d(mConfig.getTag(), "Starting video library database loader 9");
      // Re-query for the latest library.
      getSupportLoaderManager().restartLoader(Application.VIDEO_LIBRARY_LOADER_ID, null, this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      refresh();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode) {
      case VIDEO_ACTIVITY_REQUEST_CODE:
         // A missing COMPLETION_EXTRA, or any value other than "COMPLETE", records a PARTIAL
         // event, and a missing VIDEO_ID falls back to 0. Results with other request codes, or
         // that are not RESULT_OK, are ignored.
         if (resultCode == RESULT_OK) {
            String completionType = data.getStringExtra("COMPLETION_EXTRA");
            long videoId = data.getLongExtra("VIDEO_ID", 0);

            VideoEvent.Type eventType = "COMPLETE".equals(completionType) ? VideoEvent.Type.COMPLETE : VideoEvent.Type.PARTIAL;
            mConversationManager.saveVideoEvent(videoId, eventType);
         }
         break;
      }
   }

   @Override
   protected DrawerLayout getDrawerLayoutView() {
      return (DrawerLayout) findViewById(R.id.drawer_layout);
   }

   protected VideoRecyclerFragment getListFragment() {
      return (VideoRecyclerFragment) getSupportFragmentManager().findFragmentByTag(
            TAG_VIDEO_LIBRARY_FRAGMENT);
   }

   /**
    * Runs after every load and after a sync failure. With no library, NONE starts a sync and
    * returns early, leaving the fragment's progress showing until a sync event arrives; FAILURE
    * and SUCCESS replace the progress with a message. A library with no videos still gets an
    * adapter, so its description header row shows above the no-videos message.
    */
   private void onLoadComplete() {
      if (mVideoLibrary == null) {
         // Start a sync with the server to update the library.
         switch (mSyncState) {
         case NONE:
            // Wait for sync success or failure.
            mConversationManager.sync(false);
            return;
         case FAILURE:
            // Assume that this is a sync error.
            String syncFailureMessage = getString(R.string.vlib_error);
            getListFragment().setMessage(syncFailureMessage);
            break;
         case SUCCESS:
            String message = getString(R.string.vlib_no_videos);
            getListFragment().setMessage(message);
            break;
         }
      }
      else if (mVideoLibrary.getVideos() == null || mVideoLibrary.getVideos().isEmpty()) {
         if (mVideoLibrary.getName() != null && mVideoLibrary.getName().length() > 0) {
            ActionBar ab = getSupportActionBar();
            ab.setTitle(mVideoLibrary.getName());
         }
         
         // A null video list and an empty one both land here; the adapter turns a null list into
         // an empty one, so only the header row appears.
         String message = getString(R.string.vlib_no_videos);
         getListFragment().setAdapter(new VideoRecyclerAdapter(this, mVideoLibrary));
         getListFragment().setMessage(message);
      } else {
         if (mVideoLibrary.getName() != null && mVideoLibrary.getName().length() > 0) {
            ActionBar ab = getSupportActionBar();
            ab.setTitle(mVideoLibrary.getName());
         }
         getListFragment().setAdapter(new VideoRecyclerAdapter(this, mVideoLibrary));
      }
      // Reached on every path except the early NONE return.
      invalidateOptionsMenu();
   }

   /**
    * Answers a saved video event with a sync that passes true, where onCreate and onLoadComplete
    * pass false.
    */
   public void onEvent(VideoEventSavedEvent event) {
      // Need to push up to the server and update local.
      mConversationManager.sync(true);
   }

   public void onEventMainThread(SynchronizeSucceededEvent event) {
      mSyncState = SyncState.SUCCESS;
      // Success triggers a fresh load, so onLoadComplete runs again with whatever library the sync
      // wrote.
      refresh();
   }

   public void onEventMainThread(SynchronizeFailedEvent event) {
      mSyncState = SyncState.FAILURE;
      // Failure skips the reload and reuses the last loaded mVideoLibrary; only if that is null
      // does the FAILURE branch show the error message.
      onLoadComplete();
   }

   // ////////////////////////////////////////////////////////////////////
   // LOADERS
   // ////////////////////////////////////////////////////////////////////

   @Override
   public AsyncTaskLoader<VideoLibrary> onCreateLoader(int id, Bundle args) {
      // Returns null for any other id. Only VIDEO_LIBRARY_LOADER_ID is started by this class.
      AsyncTaskLoader<VideoLibrary> loader = null;
      switch (id) {
      case Application.VIDEO_LIBRARY_LOADER_ID:
         Log.d(mConfig.getTag(), "Initialized VideoLibraryActivity loader: " + mVideoLibrarySlug);
         loader = mConversationManager.createVideoLibraryLoader(mVideoLibrarySlug);
         break;
      }
      return loader;
   }

   @Override
   public void onLoaderReset(Loader<VideoLibrary> loader) {
   }

   @Override
   public void onLoadFinished(Loader<VideoLibrary> loader, VideoLibrary result) {
      // Results from loaders with other ids are dropped, which matches onCreateLoader building
      // nothing for them.
      if (Application.VIDEO_LIBRARY_LOADER_ID == loader.getId()) {
         Log.d(mConfig.getTag(), "VideoLibraryActivity loader finished; data=" + result);
         mVideoLibrary = result;
         if (mVideoLibrary != null && mVideoLibrary.getVideos() != null) {
            Log.d(mConfig.getTag(), "Found video library with videos: " + mVideoLibrary.getVideos().size());
         }

         onLoadComplete();
      }
   }
}
