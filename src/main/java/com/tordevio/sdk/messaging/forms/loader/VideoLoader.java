/*
 * Loads one active video from the local database on a worker thread, matching the handle against
 * the uuid column, and caches it for later starts. Control runs from onStartLoading through
 * forceLoad and loadInBackground to deliverResult, which withholds the video as null until the app
 * has synced once.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.Video;
import com.tordevio.sdk.messaging.forms.VideoDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

public class VideoLoader extends AsyncTaskLoader<Video> {
    @Inject @Named("messaging-session") protected DaoSession mSession;
    @Inject protected IConfig mConfig;

    protected VideoDao mDao;
    protected String mHandle;
    protected Video mVideo;

    public VideoLoader(InjectingApplication application, String handle) {
        super(application);
        // Runs before mSession is read, since the graph injection is what sets it.
        application.getObjectGraph().inject(this);
        mDao = mSession.getVideoDao();
        mHandle = handle;
    }

    @Override
    public Video loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved video from the database for: " + mHandle);
        // A null handle skips the query and yields null, which deliverResult caches, so every
        // start reloads.
        if (mHandle == null) {
            return null;
        } else {
            QueryBuilder<Video> qb = mDao.queryBuilder();
            return qb.where(qb.and(VideoDao.Properties.Uuid.eq(mHandle),
                    VideoDao.Properties.Active.eq(true)))
                    .orderDesc(VideoDao.Properties.CreatedAt).unique();
        }
    }

    @Override
    public void deliverResult(Video video) {
        Log.d("eleos-mob-sdk.messaging", "Read video.");
        // Even a found video is dropped before the first sync; since the cache is then null,
        // onStartLoading calls forceLoad on each start.
        if (ConversationService.hasEverSynced(getContext(), mConfig)) {
            mVideo = video;
        } else {
            mVideo = null;
        }

        // Make sure the loader is still "started" before we deliver updates
        if (isStarted()) { super.deliverResult(mVideo); }
    }

    @Override
    protected void onStartLoading() {
        if (mVideo != null) {
            deliverResult(mVideo);
        }
        if (takeContentChanged() || mVideo == null) {
            forceLoad();
        }
    }
}
