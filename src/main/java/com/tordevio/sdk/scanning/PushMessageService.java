/*
 * Bound service that listens on the event bus for push messages and rescan events and keeps one
 * system notification per rescan request. A new-rescan push is shown at once when RescanManager
 * already has the request. Otherwise its intent is parked in currentNotificationIntent, a
 * synchronize is started, and the next list-changed event shows it. Declined and completed events
 * cancel by the same id rule showNotification uses: the numeric rescan id plus
 * RESCAN_NOTIFICATION_ID_START.
 */
package com.tordevio.sdk.scanning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.tordevio.sdk.push.Message;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Named;

public class PushMessageService extends InjectingService {

    /**
     * Base added to the numeric rescan id to form notification ids. For example, rescan "12" gets
     * 4096 + 12 = 4108, and ids that do not parse all share 4096.
     */
    protected static final int RESCAN_NOTIFICATION_ID_START = 1024 * 4;
    protected static final String NEW_RESCAN_REQUEST_TYPE = "new_rescan_request";
    protected final IBinder mBinder = new LocalBinder();
    protected NotificationManager mNotificationManager;
    protected Notification mNotification;

    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    @Inject protected Lazy<RescanManager> mRescanManager;

    @Inject @Named("rescan-detail-activity")
    protected Class mDetailActivity;

    @Inject @Named("rescan-detail-arg-name")
    protected String mRescanIdArgName;

    /**
     * Holds at most one push intent waiting for synchronization. A second unknown request arriving
     * first replaces it, so only the later one is shown.
     */
    protected Intent currentNotificationIntent = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the onEvent handlers run only while
        // the service exists and the bus drops its reference to it on destroy.
        mEventBus.register(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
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

    /**
     * Set up the notification.
     */
    public void onEvent(MessageArrivedEvent ev) {
        Message message = ev.getMessage();
        if (NEW_RESCAN_REQUEST_TYPE.equals(message.getType())) {

            // We should have a rescan id. If we have don't have the rescan
            // on the device, then lazily try and load it before continuing
            String requestId = message.getIntent().getStringExtra("rescan_id");
            // mRescanManager is a dagger Lazy, so the manager is created on the first get(), not
            // at injection.
            if (!mRescanManager.get().hasRequest(requestId)) {
                currentNotificationIntent = message.getIntent();

                mRescanManager.get().synchronize();
            } else {
                handleRescanIntent(message.getIntent());
            }
        }
    }

    /**
     * Runs on every list change but acts only when a parked intent exists. It then clears the
     * intent so it is shown once.
     */
    public void onEvent(RescanRequestListChangedEvent ev) {
        if (currentNotificationIntent != null) {
            handleRescanIntent(currentNotificationIntent);
            currentNotificationIntent = null;
        }
    }

    public void onEvent(RescanDeclinedEvent ev) {
        try {
            // A non-numeric id throws here and is only logged, so no notification is cancelled.
            int id = Integer.valueOf(ev.getId());

            // Cancel the notification
            mNotificationManager.cancel(id + RESCAN_NOTIFICATION_ID_START);
        } catch (Exception e) {
            Log.e("eleos-mobile-sdk.scan", "Couldn't parse declined rescan id");
        }
    }

    public void onEvent(RescanCompletedEvent ev) {
        try {
            // Uses the same id-plus-base rule as the declined handler, so it cancels exactly the
            // notification showNotification posted for a numeric id.
            int id = Integer.valueOf(ev.getId());

            // Cancel the notification
            mNotificationManager.cancel(id + RESCAN_NOTIFICATION_ID_START);
        } catch (Exception e) {
            Log.e("eleos-mobile-sdk.scan", "Couldn't parse completed rescan id");
        }
    }

    protected void handleRescanIntent(Intent intent) {
        // Show the notification containing the result
        showNotification(
            intent.getStringExtra("load_number"),
            intent.getStringExtra("rescan_id"),
            intent.getStringExtra("banner"));
    }

    /**
     * A null loadNumber keeps the generic title; otherwise the load number is formatted into the
     * request title.
     */
    protected void showNotification(String loadNumber, String id, String banner) {
        String title = getString(R.string.title_rescan_document);
        if (loadNumber != null) {
            title = String.format(getResources().getString(R.string.title_rescan_request), loadNumber);
        }
        getResources().getString(R.string.notification_content_rescan_request);

        //Creating an explicit Intent
        Intent notificationIntent = new Intent(this, mDetailActivity);
        notificationIntent.putExtra(mRescanIdArgName, id);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so a
        // repeat notification for one rescan carries the current extras. A null id uses request
        // code 0.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
        stackBuilder.addNextIntent(notificationIntent);

        // The request code is derived from the rescan id, so each rescan notification keeps its own
        // PendingIntent.
        final  PendingIntent contentIntent = stackBuilder.getPendingIntent(
            id != null ? id.hashCode() : 0, PendingIntent.FLAG_CANCEL_CURRENT);

        // The LED blinks in the pending-upload colour, 400 ms on and 1000 ms off.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setContentTitle(title)
            .setContentText(banner)
            .setContentIntent(contentIntent)
            .setLights(
                getResources().getColor(R.color.led_pending_upload), 400, 1000)
            .setSmallIcon(R.drawable.ic_holo_dark_custom_content_document);

        builder.setTicker(title);
        // The pattern means no delay, then 300 ms of vibration.
        builder.setVibrate(new long[]{0, 300});

        Uri alarum = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Falls back to the default ringtone when no default notification sound URI is available.
        if(alarum == null)
            alarum = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        builder.setSound(alarum);

        mNotification = builder.build();

        // Use the rescan id as the offset so each request gets its own notification
        // and multiple can be shown at once.
        int offset = 0;
        try {
            offset = Integer.valueOf(id);
        } catch (Exception e) {
            // Fall back to the base notification id
        }
        // Posting under an id that is already showing replaces that notification instead of adding
        // another.
        mNotificationManager.notify(offset + RESCAN_NOTIFICATION_ID_START, mNotification);
    }

    /**
     * Lets a client bound in the same process reach this service instance directly through the
     * binder returned by onBind.
     */
    public class LocalBinder extends Binder {
        public PushMessageService getService() {
            return PushMessageService.this;
        }
    }
}
