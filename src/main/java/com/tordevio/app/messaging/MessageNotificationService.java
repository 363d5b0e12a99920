/*
 * Turns push messages delivered over the EventBus into one status-bar notification and starts a
 * conversation sync. The service registers itself on the bus in onStartCommand and unregisters in
 * onDestroy. onEvent dispatches by message type to three handlers. Each handler wraps the message
 * in PushMessage, which reads the inbox count, banner, transaction UUID and alert flag from the
 * message's intent extras, and builds its notification through buildBaseNotification. All
 * notifications share one id, so each one replaces the last and clear removes it.
 */
package com.tordevio.app.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.push.Message;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class MessageNotificationService extends InjectingService {

    @Inject protected EventBus mEventBus;
    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;

    /**
     * Set in onCreate, and both showNotification and clear rely on it.
     */
    protected NotificationManager mNotificationManager;

    /**
     * Type strings matched in onEvent. Any other type is ignored.
     */
    protected final String TYPE_NEW_TRANSACTION = "new_transaction";
    protected final String TYPE_INBOX_COUNT = "inbox_count";
    protected final String TYPE_SUMMARY = "summary";

    /**
     * Shared by every notification this service posts, so only one is ever shown.
     */
    protected static final int NOTIFICATION_ID = 1;

    // Inbox count from the last notification, used to avoid repeating the same notification
    protected Long lastInboxCount = null;

    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public void onDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The guard keeps repeated start commands from registering twice. START_STICKY asks the
        // system to restart the service if it is killed.
        if(!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by EventBus for each posted MessageArrivedEvent once the service is registered. A
     * null message type would throw at the first comparison.
     */
    public void onEvent(MessageArrivedEvent event) {
        Message message = event.getMessage();
        if (message.getType().equals(TYPE_NEW_TRANSACTION)) {
            handleNewMessage(message);
        } else if (message.getType().equals(TYPE_SUMMARY)) {
            handleSummary(message);
        } else if (message.getType().equals(TYPE_INBOX_COUNT)) {
            handleInboxCount(message);
        }
    }

    protected void handleInboxCount(Message message) {
        PushMessage msg = new PushMessage(message);
        // A missing or zero count removes the notification instead of showing zero messages. The
        // sync below runs in every case.
        if(msg.getInboxCount() == null || msg.getInboxCount() == 0) {
            clear();
        } else if (lastInboxCount != msg.getInboxCount() || msg.getInboxCount() != 1) {
            // Skip repeating the notification for an unchanged single unread message
            NotificationCompat.Builder builder = buildBaseNotification(msg, true, false);
            showNotification(builder.build());
            lastInboxCount = msg.getInboxCount();
        }

        mConversationManager.sync(false);
    }

    protected void handleSummary(Message message) {
        PushMessage msg = new PushMessage(message);
        // Summaries add a ticker but no conversation intent. They also leave lastInboxCount
        // unchanged and start no sync.
        NotificationCompat.Builder builder = buildBaseNotification(msg, false, true);
        showNotification(builder.build());

    }

    protected void handleNewMessage(Message message) {
        PushMessage msg = new PushMessage(message);
        NotificationCompat.Builder builder = buildBaseNotification(msg, true, true);
        // Only vibrate and play a sound when the push asks for an alert
        Boolean alert = Boolean.parseBoolean(message.getIntent().getStringExtra("alert"));
        if(alert) {
            // Vibrates for 300 ms with no initial delay.
            builder.setVibrate(new long[] {0, 300});

            Uri alarum = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(alarum == null) {
                // Falls back to the default ringtone when no default notification sound is set.
                alarum = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            builder.setSound(alarum);
        }
        showNotification(builder.build());

        // Recorded so a later inbox_count push can compare against it.
        lastInboxCount = msg.getInboxCount();

        mConversationManager.sync(false);

    }

    /**
     * The title depends on the count: 1 gives "1 new message", 3 gives "3 new messages", and no
     * count gives "New message". The back stack always starts at ConversationListActivity.
     * ConversationDetailActivity is pushed on top only when a conversation intent is wanted, a
     * UUID is present and the count is exactly 1. In that case a tap opens the detail screen and
     * back returns to the list.
     */
    protected NotificationCompat.Builder buildBaseNotification(PushMessage message, boolean
            addConversationIntent, boolean includeTicker) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentText(message.getBanner());
        if(message.getInboxCount() != null) {
            String noun = message.getInboxCount() == 1 ? "message" : "messages";
            builder.setContentTitle(message.getInboxCount() + " new " + noun);
        } else {
            builder.setContentTitle("New message");
        }

        // Behave as expected when opened from the notification panel
        TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);

        Intent inboxIntent = new Intent(this, ConversationListActivity.class);
        stackBuilder.addNextIntent(inboxIntent);

        if(addConversationIntent) {
            if(message.getTransactionUuid() != null && message.getInboxCount() != null
                    && message.getInboxCount() == 1) {
                Intent viewerIntent = new Intent(this, ConversationDetailActivity.class);
                Log.v(mConfig.getTag(), "Making a notification to go to transaction " + message
                        .getTransactionUuid());
                viewerIntent.putExtra("ARG_TRANSACTION_UUID", message
                        .getTransactionUuid());
                stackBuilder.addNextIntent(viewerIntent);
            }
        }

        // FLAG_CANCEL_CURRENT drops the earlier pending intent with request code 0, so a tap
        // carries the newest notification's extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        if(includeTicker) {
            builder.setTicker(message.getBanner());
        }


        return builder;
    }

    protected void showNotification(Notification notification) {

        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    protected void clear() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    protected class PushMessage {
        protected Message mMessage;

        public PushMessage(Message message) {
            mMessage = message;
        }

        public Long getInboxCount() {
            // The count arrives as a string extra: "3" gives 3, a missing extra gives null, and
            // non-numeric text throws NumberFormatException.
            return(mMessage.getIntent().hasExtra("inbox_count") ?
                    Long.parseLong(mMessage.getIntent().getStringExtra("inbox_count")) : null);
        }
        public String getBanner() {
            return(mMessage.getIntent().hasExtra("banner") ?
                    mMessage.getIntent().getStringExtra("banner") : null);
        }
        public String getTransactionUuid() {
            return(mMessage.getIntent().hasExtra("transaction_uuid") ?
                    mMessage.getIntent().getStringExtra("transaction_uuid") : null);
        }
        /**
         * Returns null when the extra is absent, whereas handleNewMessage's own parse treats
         * absence as false.
         */
        public Boolean getAlert() {
            return(mMessage.getIntent().hasExtra("alert") ?
                    Boolean.parseBoolean(mMessage.getIntent().getStringExtra("alert")) : null);
        }

        @Override
        public String toString() {
            // Lists every parsed field plus the raw intent, for logging.
            return("<" + this.getClass().toString() +
                " type=" + mMessage.getType() +
                " inbox_count=" + getInboxCount() +
                " banner=" + getBanner() +
                " transaction_uuid=" + getTransactionUuid() +
                " alert=" + getAlert() +
                " intent=" + mMessage.getIntent().toString() +
                ">"
            );
        }
    }


}
