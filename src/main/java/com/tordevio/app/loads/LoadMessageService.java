/*
 * Bound service that listens on the EventBus for push messages. For messages of type
 * "load_changed" it clears the named load's workflow actions, posts UpdateLoadsEvent and logs an
 * analytics event. It subscribes in onCreate and unsubscribes in onDestroy, so it handles messages
 * only while it exists. The binder hands in-process clients the service instance itself.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.event.UpdateLoadsEvent;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.push.Message;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class LoadMessageService extends InjectingService {
  private static final String LOG_TAG = LoadMessageService.class.getCanonicalName();
  protected static final String LOAD_UPDATE_REQUEST_TYPE = "load_changed";

  protected final IBinder mBinder = new LocalBinder();
  @Inject protected LoadManager mLoadManager;
  @Inject protected IConfig mConfig;
  @Inject protected EventBus mEventBus;

  public class LocalBinder extends Binder {
    public LoadMessageService getService() {
      return LoadMessageService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Every client receives the same binder instance.
    return mBinder;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // mEventBus must already be injected when registration runs after super.onCreate.
    mEventBus.register(this);
  }

  @Override
  public void onDestroy() {
    mEventBus.unregister(this);
    super.onDestroy();
  }

  /**
   * EventBus calls this for each posted MessageArrivedEvent; messages of any other type are only
   * logged.
   */
  public void onEvent(MessageArrivedEvent event) {
    Message message = event.getMessage();
    Log.d(LOG_TAG, "Received a message: " + message.getType());
    if (LOAD_UPDATE_REQUEST_TYPE.equals(message.getType())) {
      // The load lookup serves as validation: an unknown or missing id gives null, and then the
      // message is only logged.
      String loadId = message.getIntent().getStringExtra("load_id");

      // verify this is a valid load id
      Load load = mLoadManager.getLoad(loadId);
      if (load != null) {
        load.clearWorkflowActions();
        mEventBus.post(new UpdateLoadsEvent());
        Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_UPDATE_PUSH_MESSAGE);
      } else {
        Log.d(LOG_TAG, "Unrecognized load: " + loadId);
      }
    }
  }
}
