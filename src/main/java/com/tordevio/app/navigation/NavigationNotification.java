/*
 * Posts and removes one ongoing, high-priority notification that shows the next road of a
 * navigation maneuver. showNotification builds the notification from the maneuver. Tapping it
 * reopens NavigationActivity, and its cancel action broadcasts to CancelNavigationReceiver. Both
 * methods use the same fixed id, so each showNotification call replaces the notification already
 * shown, and cancel clears whichever one is up.
 */
package com.tordevio.app.navigation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tordevio.app.R;
import com.here.android.mpa.routing.Maneuver;

public class NavigationNotification {

  private static final int NOTIFICATION_ID = 9876;

  public static void showNotification(Context context, Maneuver maneuver) {
    String nextRoad;
    // With no maneuver, the text falls back to a fixed placeholder and the large icon below is
    // skipped.
    if (maneuver == null) {
      nextRoad = "Begin navigation...";
    } else {
      nextRoad = NavigationUtil.getNextRoadName(maneuver);
    }

    Notification.Builder builder = new Notification.Builder(context)
        .setSmallIcon(R.drawable.ic_bar_navi_icon)
        .setContentTitle(context.getString(R.string.nav_notification_title))
        .setContentText(nextRoad);

    // Navigation Intent
    Intent resultIntent = new Intent(context, NavigationActivity.class);
    // CLEAR_TOP together with SINGLE_TOP brings back an existing NavigationActivity instead of
    // stacking a new one on top of it.
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
    builder.setContentIntent(pendingIntent);

    // Cancel Intent
    Intent cancelIntent = new Intent(context, CancelNavigationReceiver.class);
    final PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, 0,
        cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
        context.getString(R.string.nav_notification_cancel), pendingIntentCancel);

    builder.setPriority(Notification.PRIORITY_HIGH);

    if (maneuver != null) {
      int icon = NavigationUtil.getManeuverIconResourceId(context.getApplicationContext(), maneuver);
      Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), icon);
      builder.setLargeIcon(bmp);
    }

    Notification notification = builder.build();
    // The ongoing flag keeps the user from swiping the notification away, so it stays until cancel
    // runs.
    notification.flags |= Notification.FLAG_ONGOING_EVENT;

    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);

  }

  public static void cancel(Context context) {
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
  }
}
