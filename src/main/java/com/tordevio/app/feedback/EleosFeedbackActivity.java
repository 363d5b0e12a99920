/*
 * Feedback screen built on the HockeyApp FeedbackActivity. Before the base class runs onCreate, it
 * copies the feedback token, the user name and email from the intent extras into the library's
 * preferences, together with a fixed subject. getHockeyUrl builds the feedback endpoint from the
 * app identifier in the manifest meta-data and returns null when that cannot be read. The
 * remaining overrides only log.
 */
package com.tordevio.app.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import net.hockeyapp.android.FeedbackActivity;
import net.hockeyapp.android.utils.PrefsUtil;

public class EleosFeedbackActivity extends FeedbackActivity {
  public static final String ARG_FEEDBACK_TOKEN = "ARG_FEEDBACK_TOKEN";

  private static final String LOG_TAG = EleosFeedbackActivity.class.getCanonicalName();

  @Override
  public void onCreate(Bundle state) {
    // Every preference is written before super.onCreate, which is called last.
    String token = getIntent().getStringExtra(ARG_FEEDBACK_TOKEN);
    Log.d(LOG_TAG, "Found token: " + token);
    PrefsUtil.getInstance().saveFeedbackTokenToPrefs(this, token);

    String userName = getIntent().getStringExtra("initialUserName");
    String userEmail = getIntent().getStringExtra("initialUserEmail");
    // The subject is the same for every launch, whatever the intent carries.
    String userSubject = "Route Feedback";
    PrefsUtil.getInstance().saveNameEmailSubjectToPrefs(this, userName, userEmail, userSubject);

    if (getIntent().hasExtra("initialAttachments"))
      Log.d(LOG_TAG, "Have attachments...");

    super.onCreate(state);
  }

  @Override
  protected void onSendFeedbackResult(boolean result) {
    Log.d(LOG_TAG, "onSendFeedbackResult(): " + result);
  }

  @Override
  public void onBackPressed() {
    Log.d(LOG_TAG, "onBackPressed()");
    super.onBackPressed();
  }

  public static String getHockeyUrl(final Context context) {
    String hockeyUrl = null;

    try {
        ApplicationInfo ai = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      // metaData is null when the manifest declares no meta-data; the NullPointerException catch
      // turns that into a logged error and a null result.
      String appIdentifier = ai.metaData.getString("net.hockeyapp.android.appIdentifier");
      hockeyUrl = "https://sdk.hockeyapp.net/api/2/apps/" + appIdentifier + "/feedback/";
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      Log.e(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
    }

    return hockeyUrl;
  }
}
