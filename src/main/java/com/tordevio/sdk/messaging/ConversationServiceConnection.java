package com.tordevio.sdk.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tordevio.sdk.util.inject.InjectingApplication;

/**
 * Binds to ConversationService as soon as it is created and keeps the binding, so the holder can
 * ask the service whether a sync is running. getBinder() is null until the service connects.
 */
public class ConversationServiceConnection implements ServiceConnection {
  protected ConversationService.LocalBinder mBinder;

  public ConversationServiceConnection(InjectingApplication application) {
    application.bindService(new Intent(application, ConversationService.class), this, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder baseBinder) {
    mBinder = (ConversationService.LocalBinder) baseBinder;
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    mBinder = null;
  }

  public ConversationService.LocalBinder getBinder() {
    return mBinder;
  }
}
