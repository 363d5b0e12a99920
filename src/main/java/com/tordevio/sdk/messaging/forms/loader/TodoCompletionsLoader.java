package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.TodoCompletion;
import com.tordevio.sdk.messaging.forms.TodoCompletionDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class TodoCompletionsLoader extends AsyncTaskLoader<List<TodoCompletion>> {

  @Inject @Named("messaging-session")
  protected DaoSession mSession;
  @Inject
  protected IConfig mConfig;

  protected List<TodoCompletion> mCompletions;
  protected TodoCompletionDao mDao;

  public TodoCompletionsLoader(InjectingApplication application) {
    super(application);

    // Must run before mSession is read to fetch the DAO.
    application.getObjectGraph().inject(this);

    mDao = mSession.getTodoCompletionDao();
  }

  @Override
  public List<TodoCompletion> loadInBackground() {
    Log.d("eleos-mob-sdk.messaging", "Reading saved TodoCompletions from the database...");

    QueryBuilder<TodoCompletion> qb = mDao.queryBuilder();

    return qb.list();
  }

  @Override
  public void deliverResult(List<TodoCompletion> data) {
    Log.d("eleos-mob-sdk.messaging", "Read " + data.size() + " TodoCompletions.");

    // An empty result before any sync is stored as null, so the next start reloads; after a sync
    // an empty list is cached and delivered.
    if (!ConversationService.hasEverSynced(getContext(), mConfig) && data.isEmpty()) {
      mCompletions = null;
    } else {
      mCompletions = data;
    }

    if (isStarted()) {
      super.deliverResult(mCompletions);
    }
  }

  @Override
  protected void onStartLoading() {
    if (mCompletions != null) {
      deliverResult(mCompletions);
    }

    if (takeContentChanged() || mCompletions == null) {
      // takeContentChanged clears the changed flag, so one pending change causes one reload.
      forceLoad();
    }
  }

}
