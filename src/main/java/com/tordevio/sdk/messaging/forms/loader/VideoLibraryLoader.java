/*
 * Loads the active video library for a slug from the local database on a worker thread and keeps
 * the last result for redelivery. onStartLoading either hands back the cached library or calls
 * forceLoad, which runs loadInBackground. Its result then passes through deliverResult, which
 * replaces it with null until the app has synced at least once.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.VideoLibrary;
import com.tordevio.sdk.messaging.forms.VideoLibraryDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

public class VideoLibraryLoader extends AsyncTaskLoader<VideoLibrary> {
    @Inject @Named("messaging-session") protected DaoSession mSession;
    @Inject protected IConfig mConfig;

    protected VideoLibraryDao mDao;
    protected String mSlug;
    protected VideoLibrary mVideoLibrary;

    public VideoLibraryLoader(InjectingApplication application, String librarySlug) {
        super(application);
        // Injection must come first: mSession is null until the object graph fills it, and the
        // next line reads it.
        application.getObjectGraph().inject(this);
        mDao = mSession.getVideoLibraryDao();
        mSlug = librarySlug;
    }

    @Override
    public VideoLibrary loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved video library from the database for: " + mSlug);
        QueryBuilder<VideoLibrary> qb = mDao.queryBuilder();
        VideoLibrary vlib = null;
        if (mSlug != null) {
            // Only an active library with this slug, the newest when several match; null when none
            // matches.
            vlib = qb.where(qb.and(VideoLibraryDao.Properties.Slug.eq(mSlug),
                    VideoLibraryDao.Properties.Active.eq(true)))
                    .orderDesc(VideoLibraryDao.Properties.CreatedAt).limit(1).unique();
        }

        return vlib;
    }

    @Override
    public void deliverResult(VideoLibrary videoLibrary) {
        Log.d("eleos-mob-sdk.messaging", "Read video library.");
        // Before any sync the result is replaced by null, so callers see no library even if old
        // rows exist; the cache also stays null, which makes each later start query again.
        if (ConversationService.hasEverSynced(getContext(), mConfig)) {
            mVideoLibrary = videoLibrary;
        } else {
            mVideoLibrary = null;
        }

        // Make sure the loader is still "started" before we deliver updates
        if (isStarted()) { super.deliverResult(mVideoLibrary); }
    }

    @Override
    protected void onStartLoading() {
        if (mVideoLibrary != null) {
            deliverResult(mVideoLibrary);
        }
        // takeContentChanged also clears the pending-change flag; with a cached library and no
        // change, no reload happens.
        if (takeContentChanged() || mVideoLibrary == null) {
            forceLoad();
        }
    }
}
