package com.tordevio.sdk.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingService;

import de.greenrobot.event.EventBus;

import java.util.Date;

import javax.inject.Inject;

/**
 * Runs the messaging sync (TreeSync) on a thread of its own when started with SYNC_ACTION. One
 * sync runs at a time: a request with local changes that arrives during a sync runs another sync
 * right after it, so the changes are not left behind; one without is served by the running sync.
 * A successful sync is recorded as the last-synced time.
 */
public class ConversationService extends InjectingService {
  public static final String SYNC_ACTION = "SYNC_ACTION";
  public static final String ARG_HAS_LOCAL_CHANGES = "ARG_HAS_LOCAL_CHANGES";

  protected static final String PREFS_NAME = "com.tordevio.sdk.messaging";
  protected static final String KEY_HAS_EVER_SYNCED = ".has_ever_synced";
  protected static final String KEY_LAST_SYNCED = ".last_synced";

  @Inject protected IConfig mConfig;
  @Inject protected EventBus mEventBus;

  protected final LocalBinder mBinder = new LocalBinder();
  protected boolean mIsSyncing;
  protected boolean mHasChangeToSync;

  /**
   * Lets bound clients see whether a sync is running or waiting.
   */
  public class LocalBinder extends Binder {
    public boolean isSyncing() {
      synchronized (ConversationService.this) {
        return mIsSyncing;
      }
    }

    public boolean hasChangeToSync() {
      synchronized (ConversationService.this) {
        return mHasChangeToSync;
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mEventBus.register(this);
  }

  @Override
  public void onDestroy() {
    mEventBus.unregister(this);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && SYNC_ACTION.equals(intent.getAction())) {
      // Without the extra (ConversationManager.syncChange) the request counts as a local change.
      requestSync(intent.getBooleanExtra(ARG_HAS_LOCAL_CHANGES, true));
    }
    return START_NOT_STICKY;
  }

  protected synchronized void requestSync(boolean hasLocalChanges) {
    if (mIsSyncing) {
      mHasChangeToSync |= hasLocalChanges;
      return;
    }
    mIsSyncing = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        runSyncs();
      }
    }, "conversation-sync").start();
  }

  protected void runSyncs() {
    boolean again;
    do {
      try {
        new TreeSync(((InjectingApplication) getApplication()).getObjectGraph()).run();
      } catch (RuntimeException e) {
        Log.e("eleos-mob-sdk.messaging", "Sync stopped: " + e.getMessage(), e);
      }
      synchronized (this) {
        again = mHasChangeToSync;
        mHasChangeToSync = false;
        mIsSyncing = again;
      }
    } while (again);
  }

  /**
   * Posted by TreeSync on the sync thread.
   */
  public void onEvent(SynchronizeSucceededEvent event) {
    getPreferences(this).edit()
        .putBoolean(mConfig.getTag() + KEY_HAS_EVER_SYNCED, true)
        .putLong(mConfig.getTag() + KEY_LAST_SYNCED, new Date().getTime())
        .apply();
  }

  public static boolean hasEverSynced(Context context, IConfig config) {
    return getPreferences(context).getBoolean(config.getTag() + KEY_HAS_EVER_SYNCED, false);
  }

  /**
   * The time of the last successful sync, or null when there has been none.
   */
  public static Date getLastSynced(Context context, IConfig config) {
    long time = getPreferences(context).getLong(config.getTag() + KEY_LAST_SYNCED, 0);
    return time == 0 ? null : new Date(time);
  }

  public static void deleteHasEverSynced(Context context, IConfig config) {
    getPreferences(context).edit().remove(config.getTag() + KEY_HAS_EVER_SYNCED).apply();
  }

  public static void deleteLastSynced(Context context, IConfig config) {
    getPreferences(context).edit().remove(config.getTag() + KEY_LAST_SYNCED).apply();
  }

  protected static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}
