/*
 * Loads in the background the newest active news feed for one slug. The constructor injects the
 * session and config, then keeps the news feed DAO. deliverResult caches the feed only once a sync
 * has ever happened, and onStartLoading reuses that cache.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.NewsFeed;
import com.tordevio.sdk.messaging.forms.NewsFeedDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

public class NewsFeedLoader extends AsyncTaskLoader<NewsFeed> {

  @Inject @Named("messaging-session")
  protected DaoSession mSession;
  @Inject
  protected IConfig mConfig;

  protected NewsFeed mNewsFeed;
  protected NewsFeedDao mDao;
  protected String mSlug;

  public NewsFeedLoader(InjectingApplication application, String slug) {
    super(application);

    // Injection must happen before mSession is dereferenced below.
    application.getObjectGraph().inject(this);

    mDao = mSession.getNewsFeedDao();
    mSlug = slug;
  }

  @Override
  public NewsFeed loadInBackground() {
    Log.d("eleos-mob-sdk.messaging", "Reading saved newsFeed from the database for feed: " + mSlug);

    QueryBuilder<NewsFeed> qb = mDao.queryBuilder();
    // The descending CreatedAt order and limit 1 pick the newest active feed with this slug, so
    // unique() sees at most one row and returns null when none match.
    NewsFeed newsFeed = qb.where(qb.and(NewsFeedDao.Properties.Slug.eq(mSlug), NewsFeedDao.Properties.Active.eq(true)))
        .orderDesc(NewsFeedDao.Properties.CreatedAt)
        .limit(1)
        .unique();

    return newsFeed;
  }

  @Override
  public void deliverResult(NewsFeed data) {
    Log.d("eleos-mob-sdk.messaging", "Read newsFeed.");

    // Before any sync the cache is set to null even if a feed was found, so each start reloads
    // until syncing has happened.
    if (ConversationService.hasEverSynced(getContext(), mConfig)) {
      mNewsFeed = data;
    } else {
      mNewsFeed = null;
    }

    if (isStarted()) {
      super.deliverResult(mNewsFeed);
    }
  }

  @Override
  protected void onStartLoading() {
    if (mNewsFeed != null) {
      deliverResult(mNewsFeed);
    }

    if (takeContentChanged() || mNewsFeed == null) {
      // A null cache also forces a load, which covers both the first start and a feed that was not
      // found.
      forceLoad();
    }
  }

}
