/*
 * Connects answered feedback to a notification. When the HockeyApp feedback manager reports an
 * answer, it posts a notification carrying the message token, the feedback URL and the stored
 * username, if an identity exists. It also tells the library to use EleosFeedbackActivity as its
 * feedback screen.
 */
package com.tordevio.app.feedback;

import android.content.Context;

import com.tordevio.app.Prefs;

import net.hockeyapp.android.FeedbackActivity;
import net.hockeyapp.android.FeedbackManagerListener;
import net.hockeyapp.android.objects.FeedbackMessage;

public class RouteFeedbackListener extends FeedbackManagerListener {
  public Context mContext;

  public RouteFeedbackListener(final Context context) {
    mContext = context;
  }

  @Override
  public boolean feedbackAnswered(FeedbackMessage msg) {
    String token = msg.getToken();
    String url = EleosFeedbackActivity.getHockeyUrl(mContext);
    String userName = null;
    // userName stays null when no identity is stored, and the notification is posted in either
    // case.
    if (Prefs.getIdentity(mContext) != null)
      userName = Prefs.getIdentity(mContext).getUsername();

    FeedbackNotification.showNotification(mContext, url, token, userName);
    return true;
  }

  @Override
  public Class<? extends FeedbackActivity> getFeedbackActivityClass() {
    return EleosFeedbackActivity.class;
  }
}
