/*
 * Posts and cancels a single high-priority notification that opens EleosFeedbackActivity when
 * tapped, passing the feedback URL, user name and token as extras. Both methods use the same fixed
 * ID, so showing the notification again replaces the current one and cancel removes it.
 */
package com.tordevio.app.feedback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tordevio.app.R;

public class FeedbackNotification {
  private static final int NOTIFICATION_ID = 8765;
  
  public static void showNotification(final Context context, final String url,
      final String token, final String username) {
    Notification.Builder builder = new Notification.Builder(context)
      .setSmallIcon(R.drawable.ic_bar_navi_icon)
      .setContentTitle(context.getString(R.string.feedback_notification_title))
      .setContentText(context.getString(R.string.feedback_notification_message));

    // The user name and token keys are the ones EleosFeedbackActivity reads in onCreate.
    Intent intent = new Intent(context, EleosFeedbackActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("initialUserName", username);
    intent.putExtra(EleosFeedbackActivity.ARG_FEEDBACK_TOKEN, token);
    // Request code 0 with FLAG_UPDATE_CURRENT: if a matching PendingIntent already exists, its
    // extras are replaced with those of this intent, since intent matching ignores extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);
    builder.setPriority(Notification.PRIORITY_HIGH);

    Notification notification = builder.build();

    NotificationManager notificationManager = (NotificationManager)
        context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(NOTIFICATION_ID, notification);
  }

  public static void cancel(Context context) {
    NotificationManager notificationManager = (NotificationManager)
      context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(NOTIFICATION_ID);
  }
}
