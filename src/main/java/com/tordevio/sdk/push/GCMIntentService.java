/*
 * Handles GCM callbacks for push messages. onMessage drops an incoming message unless the session
 * is authenticated and the subscription manager reports a registration; otherwise it wraps the
 * intent in a Message and posts a MessageArrivedEvent on the EventBus for subscribers.
 * onRegistered hands a new registration ID to the MessageSubscriptionManager, while onError and
 * onUnregistered only log. The three injected fields are filled in the injecting superclass's
 * onCreate, so they can be used in the callbacks that run after it.
 */
package com.tordevio.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.push.inject.InjectingGCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class GCMIntentService extends InjectingGCMBaseIntentService {

  @Inject
  protected SessionManager mSessionManager;

  @Inject
  protected MessageSubscriptionManager mMessageSubscriptionManager;

  @Inject
  protected EventBus mEventBus;

  @Override
  protected void onMessage(Context context, Intent intent) {
    Log.d("eleos-mobile-sdk.push", "Received push message: " + intent.getExtras());

    if(!mSessionManager.isAuthenticated()) {
      Log.w("eleos-mobile-sdk.push", "Ignoring push message (not authenticated)");
      return;
    }

    // A null authentication skips this second check, so a message is dropped here only when the
    // authentication is non-null and its check returns false.
    if (mSessionManager.getAuthentication() != null && !mSessionManager.getAuthentication().isDriveAxleAuthenticated()) {
      Log.w("eleos-mobile-sdk.push", "Ignoring push message (not Drive Axle authenticated)");
      return;
    }

    if(!mMessageSubscriptionManager.isRegistered()) {
      Log.w("eleos-mobile-sdk.push", "Ignoring push message (not registered)");
      return;      
    }

    // An exception while building the Message or posting it is logged and swallowed, so the
    // callback returns normally rather than throwing.
    try {
      Message message = new Message(intent);
      Log.d("eleos-mobile-sdk.push", "Broadcasting new message: " + message.toString());
      mEventBus.post(new MessageArrivedEvent(message));
    } catch(Exception e) {
      Log.e("eleos-mobile-sdk.push", "Exception while displaying push message", e);
    }
  }

  /**
   * Create the {@link Gson} instance used for JSON processing. Applications that need 
   * custom data types need to override this.
   * 
   * @return  the {@link Gson} instance used for JSON processing
   */
  protected Gson createGson() {
    GsonBuilder gsonBuilder = new GsonBuilder();

    // Add more specialized JSON deserialization if needed
    
    return gsonBuilder.create();
  }

  @Override
  protected void onError(Context context, String errorId) {
    Log.d("eleos-mobile-sdk.push", "GCM: onError: " + errorId);
  }

  @Override
  protected void onRegistered(Context context, String registrationId) {
    Log.d("eleos-mobile-sdk.push", "GCM: onRegistered: " + registrationId);

    // Null or empty IDs are not passed on, so nothing is saved for them.
    if(registrationId != null && !registrationId.equals("")) {
      mMessageSubscriptionManager.saveRegistrationId(registrationId);
    }
  }

  @Override
  protected void onUnregistered(Context context, String registrationId) {
    Log.d("eleos-mobile-sdk.push", "GCM: onUnregistered: " + registrationId);
  }
}
