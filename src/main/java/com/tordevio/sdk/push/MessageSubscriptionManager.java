package com.tordevio.sdk.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.push.event.RegistrationFailedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Registers the device for push messages with GCM and keeps the registration id. The id arrives
 * later, through GCMIntentService.onRegistered, which saves it here.
 */
public class MessageSubscriptionManager {
    private static final String TAG = "eleos-mobile-sdk.push";
    protected static final String PREFERENCES = "com.tordevio.sdk.push";
    protected static final String PROPERTY_REGISTRATION_ID = "registration_id";

    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    /**
     * The services that hear pushed messages on the bus. They are bound for as long as the app runs
     * once the driver is signed in with the document service, since only then are messages handed
     * on (see GCMIntentService).
     */
    @Inject @Named("push-message-services") protected List<Class> mPushMessageServices;
    protected boolean mPushMessageServicesBound;

    protected Application mApplication;

    public MessageSubscriptionManager(Application application) {
        mApplication = application;
        ((InjectingApplication) mApplication).getObjectGraph().inject(this);
        mEventBus.register(this);
    }

    public void onEvent(DriveAxleAuthSucceededEvent event) {
        bindPushMessageServices();
    }

    public void onEvent(DriveAxleVerifySucceededEvent event) {
        bindPushMessageServices();
    }

    protected void bindPushMessageServices() {
        if (mPushMessageServicesBound) {
            return;
        }
        mPushMessageServicesBound = true;
        for (Class service : mPushMessageServices) {
            mApplication.bindService(new Intent(mApplication, service), new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder binder) {
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Asks GCM for a registration id with the configured sender ids. A device without GCM support
     * posts a RegistrationFailedEvent.
     */
    public void register() {
        try {
            GCMRegistrar.checkDevice(mApplication);
        } catch (UnsupportedOperationException e) {
            Log.w(TAG, "Device does not support GCM", e);
            mEventBus.post(new RegistrationFailedEvent(e, ConnectionResult.SERVICE_MISSING));
            return;
        }
        GCMRegistrar.register(mApplication, mConfig.getGCMSenderIds());
    }

    /**
     * Gives up the registration and forgets the stored id.
     */
    public void unregister() {
        getPreferences().edit().remove(PROPERTY_REGISTRATION_ID).apply();
        GCMRegistrar.unregister(mApplication);
    }

    /**
     * The stored registration id, or null before registration completed.
     */
    public String getRegistrationId() {
        return getPreferences().getString(PROPERTY_REGISTRATION_ID, null);
    }

    public boolean isRegistered() {
        return getRegistrationId() != null;
    }

    public void saveRegistrationId(String registrationId) {
        getPreferences().edit().putString(PROPERTY_REGISTRATION_ID, registrationId).apply();
    }

    protected SharedPreferences getPreferences() {
        return mApplication.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
