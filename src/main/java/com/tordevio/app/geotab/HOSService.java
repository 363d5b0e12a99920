/*
 * Runs a foreground service that shows a draggable floating bubble and an ongoing notification,
 * both showing the driver's important hours-of-service clock. The first onStartCommand builds the
 * bubble and starts a DriverStatusManager, which reports back through updateStatus. It also seeds
 * mHOSInfo from the InMotionDetector and starts a self-rescheduling refresh loop on a Handler.
 * Later start commands return early because mFloatingViewManager is already set. refreshValues
 * redraws the bubble text and reissues the notification under one fixed ID every ten seconds, and
 * any status update triggers it at once. Dismissing the bubble stops the service, and onDestroy
 * stops the loop and polling and posts HOSServiceEndedEvent.
 */
package com.tordevio.app.geotab;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.payroll.PaycheckHelper;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.inject.InjectingService;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

/**
 * Service managing the floating HOS clock and its notification.
 *
 * Polls the server for driver status and keeps the floating view and the
 * notification up to date.
 */
public class HOSService extends InjectingService implements
        FloatingViewListener, DriverStatusManager.Callback {

    private static final String LOG_TAG = HOSService.class.getCanonicalName();

    /** Unique identifier for the notification; used to update its contents. */
    private static final int NOTIFICATION_ID = 9083150;

    /**
     * Delay in milliseconds between refreshValues runs, 10000 ms = 10 seconds; expiry is rechecked
     * on each run, so the text can switch to not-available within this delay of the expires time
     * without a new server response.
     */
    private static final int REFRESH_INTERVAL = 10000;

    // Manages the floating view.
    private FloatingViewManager mFloatingViewManager;

    // Text views for hours of service.
    protected TextView mClock;
    protected TextView mType;
    /**
     * Latest status shown in the bubble and notification; it stays null until the detector or the
     * status manager supplies one, and a failed update leaves it unchanged.
     */
    protected HOSInfo mHOSInfo;

    @Inject
    protected EventBus mEventBus;
    protected DriverStatusManager mDriverStatusManager;
    protected Handler mHandler;
    protected NotificationManager mNotificationManager;
    /**
     * Wrapping refreshValues in one Runnable lets the same instance be both posted to and removed
     * from mHandler.
     */
    protected Runnable mRefreshValues;

    @Inject protected InMotionDetector mInMotionDetector;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand()");
        // The bubble is created only once per service instance; a repeated start keeps the
        // existing bubble and returns sticky restart mode.
        if (mFloatingViewManager != null) {
            return START_STICKY;
        }

        // Initialize our notification handling.
        mNotificationManager = (NotificationManager)getSystemService(
                NOTIFICATION_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager)getSystemService(WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);

        // Load the view we want to draw as a bubble.
        ViewGroup layout = (ViewGroup)LayoutInflater.from(this).inflate(
                R.layout.widget_hos_clock, null, false);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // The target is chosen at click time, so it follows the latest mHOSInfo: a URL
                // opens the detail screen, otherwise the dashboard opens.
                if (mHOSInfo != null && mHOSInfo.url != null) {
                    intent = new Intent(HOSService.this, HOSActivity.class);
                } else {
                    intent = new Intent(HOSService.this, DashboardActivity.class);
                }
                // NEW_TASK is required because the activity is started from a service context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mType = (TextView)layout.findViewById(R.id.hos_widget_type);
        mClock = (TextView)layout.findViewById(R.id.hos_widget_text);

        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_highlight_off);

        FloatingViewManager.Options options = new FloatingViewManager.Options();
        // Offsets are given in dp and scaled by screen density; on a density of 2.0 the bubble
        // starts at 10 px across and 40 px down.
        options.floatingViewX = (int) (5*metrics.density);
        options.floatingViewY = (int) (20*metrics.density);
        options.moveDirection = 3;
        mFloatingViewManager.addViewToWindow(layout, options);

        // The Handler binds to the thread running onStartCommand, which for a service is the main
        // thread, so the refresh runs can touch the views.
        mHandler = new Handler();
        mRefreshValues = new Runnable() {
            @Override
            public void run() {
                refreshValues();
            }
        };

        // Polling starts here; each server response or error reaches updateStatus through the
        // registered callback.
        mDriverStatusManager = new DriverStatusManager(getApplication());
        mDriverStatusManager.addCallback(this);
        mDriverStatusManager.begin();

        // Use the last received HOS info to get started.
        if (mInMotionDetector.getHOS() != null) {
            mHOSInfo = mInMotionDetector.getHOS();
        }

        // Draws the first values and starts the refresh loop; its updateNotification call relies
        // on mNotificationManager, which is set above.
        refreshValues();
        // startForeground posts the notification under the same ID that updateNotification later
        // replaces.
        startForeground(NOTIFICATION_ID, createNotification());
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        destroyFloatingView();
        Log.d(LOG_TAG, "onDestroy()");
        // Removes the pending refresh so the loop stops touching views after the bubble is gone.
        mHandler.removeCallbacks(mRefreshValues);
        // Deregistering and cancelling stop polling, so no further status reaches this destroyed
        // service.
        mDriverStatusManager.removeCallback(this);
        mDriverStatusManager.cancel();
        mEventBus.post(new HOSServiceEndedEvent());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onFinishFloatingView() {
        // When the floating view manager reports that the view has finished, the whole service
        // stops, which then runs onDestroy.
        stopSelf();
        Log.d(LOG_TAG, "onFinishFloatingView()");
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
        if (isFinishing) {
            Log.d(LOG_TAG, "FloatingView will be deleted soon.");
        } else {
            Log.d(LOG_TAG, "Touch position: " +", " + x + "," + y);
        }
    }

    /**
     * Setting the field to null afterwards makes any repeated call do nothing.
     */
    private void destroyFloatingView() {
        Log.d(LOG_TAG, "destroyFloatingView()");
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

    private void refreshValues() {
        Log.d(LOG_TAG, "refreshValues()");
        // Missing or expired info shows the not-available text; mType keeps its previous label in
        // that case.
        if (mHOSInfo == null || mHOSInfo.getState() == HOSInfo.State.EXPIRED) {
            mClock.setText(getString(R.string.hos_not_available));
        } else {
            LineItem clock = getImportantClock();
            if (clock != null) {
                mClock.setText(PaycheckHelper.formatValue(clock));
                mType.setText(clock.getLabel());
            } else {
                Log.d(LOG_TAG, "Important clock is null.");
            }
        }
        updateNotification();

        // Removing before posting keeps at most one pending refresh, even when updateStatus calls
        // this between timer runs.
        mHandler.removeCallbacks(mRefreshValues);
        mHandler.postDelayed(mRefreshValues, REFRESH_INTERVAL);
    }

    // DriverStatusManager.Callback
    @Override
    public void updateStatus(Boolean drivingStatus, HOSInfo hosInfo) {
        Log.d(LOG_TAG, "HOSService.updateStatus: " + drivingStatus);
        // A null or FAILED update keeps the previous mHOSInfo but still refreshes, so expiry of
        // the old data is checked again. A current update with no item flagged important stops the
        // service instead of showing an empty clock.
        if (hosInfo != null && hosInfo.getState() != HOSInfo.State.FAILED) {
            if (!hosInfo.hasImportant()) {
                stopSelf();
                return;
            }
            mHOSInfo = hosInfo;
        }

        refreshValues();
    }

    /**
     * Returns the first item whose important flag is true; it returns null when there is no info,
     * no item list or no flagged item, and a null flag counts as not important.
     */
    private LineItem getImportantClock() {
        LineItem important = null;
        if (mHOSInfo != null && mHOSInfo.hosItems != null) {
            for (LineItem li : mHOSInfo.hosItems) {
                if (li.getImportant() != null && li.getImportant()) {
                    important = li;
                    break;
                }
            }
            return important;
        }
        return null;
    }

    /**
     * Builds the ongoing notification showing the important HOS clock.
     */
    private Notification createNotification() {
        // These defaults apply when info is missing, expired or has no important clock, the same
        // rule refreshValues uses, so bubble and notification agree.
        String notificationValue = getString(R.string.hos_not_available);
        String notificationLabel = getString(R.string.hos_clock);

        if (mHOSInfo != null && mHOSInfo.getState() != HOSInfo.State.EXPIRED) {
            LineItem clock = getImportantClock();
            if (clock != null) {
                notificationValue = PaycheckHelper.formatValue(clock);
                notificationLabel = clock.getLabel();
            }
        }

        // This gets fired on click of the notification.
        // If we have a URL, we can launch the HOSActivity which can show details.
        // If not, just launch the dashboard.
        Intent resultIntent;
        if (mHOSInfo == null || mHOSInfo.url == null) {
            resultIntent = new Intent(this, DashboardActivity.class);
        } else {
            resultIntent = new Intent(this, HOSActivity.class);
        }

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, 0);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this);

        // The timestamp is reset on every rebuild, which happens on each refresh.
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.ic_av_timer);
        notificationBuilder.setContentTitle(notificationLabel);
        notificationBuilder.setContentText(notificationValue);
        // Ongoing plus minimum priority keeps the notification persistent but low in the
        // notification shade.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        return notificationBuilder.build();
    }

    /**
     * Update our current notification.
     */
    private void updateNotification() {
        Notification notification = createNotification();
        // Reusing NOTIFICATION_ID replaces the foreground notification in place rather than adding
        // a new one.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
}
