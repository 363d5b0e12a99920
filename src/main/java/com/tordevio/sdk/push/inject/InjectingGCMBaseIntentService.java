package com.tordevio.sdk.push.inject;

import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Injects the service's dependencies from the object graph of the
 * {@link com.tordevio.sdk.util.inject.InjectingApplication} when the service is created.
 */
public abstract class InjectingGCMBaseIntentService extends GCMBaseIntentService {

  @Override
  public void onCreate() {
    // super.onCreate runs before injection. The application must be an InjectingApplication or
    // this cast throws.
    super.onCreate();
    ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
  }
}
