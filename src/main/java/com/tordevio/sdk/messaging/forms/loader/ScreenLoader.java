/*
 * Loads in the background the newest active screen stored under one code. The constructor injects
 * the session and config, then keeps the screen DAO. deliverResult caches the screen only after a
 * sync has ever happened, and onStartLoading reuses that cache or forces a load.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.Screen;
import com.tordevio.sdk.messaging.forms.ScreenDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

public class ScreenLoader extends AsyncTaskLoader<Screen> {

  @Inject @Named("messaging-session")
  protected DaoSession mSession;
  @Inject
  protected IConfig mConfig;

  protected Screen mScreen;
  protected ScreenDao mDao;
  protected String mCode;

  public ScreenLoader(InjectingApplication application, String code) {
    super(application);

    // Injection has to come first, because the next line reads mSession.
    application.getObjectGraph().inject(this);

    mDao = mSession.getScreenDao();
    mCode = code;
  }

  @Override
  public Screen loadInBackground() {
    Log.d("eleos-mob-sdk.messaging", "Reading saved screen from the database for: " + mCode);

    QueryBuilder<Screen> qb = mDao.queryBuilder();
    // The descending CreatedAt order and limit 1 return the newest active screen with this code,
    // or null when none match.
    Screen screen = qb.where(qb.and(ScreenDao.Properties.Code.eq(mCode), ScreenDao.Properties.Active.eq(true)))
        .orderDesc(ScreenDao.Properties.CreatedAt)
        .limit(1)
        .unique();

    return screen;
  }

  @Override
  public void deliverResult(Screen data) {
    Log.d("eleos-mob-sdk.messaging", "Read screen.");

    // Before the first sync the cache is set to null regardless of what was read, so every start
    // reloads until a sync has happened.
    if (ConversationService.hasEverSynced(getContext(), mConfig)) {
      mScreen = data;
    } else {
      mScreen = null;
    }

    if (isStarted()) {
      super.deliverResult(mScreen);
    }
  }

  @Override
  protected void onStartLoading() {
    if (mScreen != null) {
      deliverResult(mScreen);
    }

    if (takeContentChanged() || mScreen == null) {
      // A null cache, from no result or no sync yet, always triggers a fresh load.
      forceLoad();
    }
  }

}
