/*
 * Loads news items in the background in one of three modes: a single item by id, all items of one
 * feed by slug, or the latest items that belong to no feed. Each constructor injects the session
 * and caches the item DAO before setting its mode fields. deliverResult and onStartLoading share
 * one cached list.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.NewsItem;
import com.tordevio.sdk.messaging.forms.NewsItemDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class NewsItemLoader extends AsyncTaskLoader<List<NewsItem>> {

  @Inject @Named("messaging-session")
  protected DaoSession mSession;
  @Inject
  protected IConfig mConfig;

  protected List<NewsItem> mNewsItems;
  protected NewsItemDao mDao;
  protected int mLimit;
  protected String mSlug;
  /**
   * A value of 0 means no id was given; only a positive id selects the single-item branch.
   */
  protected long mId;

  public NewsItemLoader(InjectingApplication application, int limit) {
    super(application);

    application.getObjectGraph().inject(this);

    mDao = mSession.getNewsItemDao();
    mLimit = limit;
  }

  public NewsItemLoader(InjectingApplication context, int limit, long id) {
    super(context);

    // Must run before mSession is used on the next statement.
    context.getObjectGraph().inject(this);

    mDao = mSession.getNewsItemDao();
    mLimit = limit;
    mId = id;
  }

  public NewsItemLoader(InjectingApplication context, int limit, String slug) {
    super(context);

    context.getObjectGraph().inject(this);

    mDao = mSession.getNewsItemDao();
    mLimit = limit;
    mSlug = slug;
  }

  @Override
  public List<NewsItem> loadInBackground() {
    // In the id and latest-headlines modes the slug is null, so the log shows null.
    Log.d("eleos-mob-sdk.messaging", "Reading saved newsItems from the database for feed: " + mSlug);

    QueryBuilder<NewsItem> qb = mDao.queryBuilder();
    List<NewsItem> newsItems;

    // if we're displaying an item in detail, pull that and nothing else
    if (mId > 0) {
      // The id is checked first, so it wins over a slug; the limit still applies, though an id
      // matches at most one row.
      newsItems = qb.where(NewsItemDao.Properties.Id.eq(mId)).limit(mLimit).list();
    // if we're just displaying a feed, pull that feed's items
    } else if (mSlug != null) {
      // This branch ignores mLimit and returns every active item of an active feed, newest first;
      // the slug is passed as a bound ? parameter.
      String query = " INNER JOIN NEWS_FEED NF ON NF._ID = T.NEWS_FEED_ID" +
          " WHERE NF.SLUG = ?" +
          " AND NF.ACTIVE = 1" +
          " AND T.ACTIVE = 1" +
          " ORDER BY T.CREATED_AT DESC";
      newsItems = mDao.queryRawCreate(query, mSlug).list();
    // display the latest headlines
    } else {
      // Only active items with no feed id, newest first, capped at mLimit.
      newsItems = qb
          .where(qb.and(NewsItemDao.Properties.Active.eq(true), NewsItemDao.Properties.NewsFeedId.isNull()))
          .orderDesc(NewsItemDao.Properties.CreatedAt)
          .limit(mLimit).list();
    }

    return newsItems;
  }

  @Override
  public void deliverResult(List<NewsItem> data) {
    Log.d("eleos-mob-sdk.messaging", "Read " + data.size() + " newsItems.");

    // An empty list before any sync is cached as null, so the next start reloads; after a sync an
    // empty list is kept as a real result.
    if (!ConversationService.hasEverSynced(getContext(), mConfig) && data.isEmpty()) {
      mNewsItems = null;
    } else {
      mNewsItems = data;
    }

    if (isStarted()) {
      super.deliverResult(mNewsItems);
    }
  }

  @Override
  protected void onStartLoading() {
    if (mNewsItems != null) {
      deliverResult(mNewsItems);
    }

    if (takeContentChanged() || mNewsItems == null) {
      // takeContentChanged clears the flag, so a change reported while stopped leads to one reload
      // on start.
      forceLoad();
    }
  }

}
