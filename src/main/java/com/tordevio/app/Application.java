/*
 * Process-wide state and setup for the app. onCreate fills the static Config values, registers
 * this object on the default EventBus and starts analytics. The onEvent handlers then store each
 * new Authentication through Prefs and retune logback levels from its RemoteLogging flags. Screens
 * share the current scanning Document, an optional batch list, the last load id and a navigating
 * flag through the unsynchronized getters and setters here. HOSService is started or stopped only
 * after checking the running-service list, and getMetaData reads manifest meta-data such as the
 * map credential keys.
 */
package com.tordevio.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;

import ch.qos.logback.classic.Level;

import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.geotab.HOSService;
import com.tordevio.app.inmotion.InMotionDetectorReferenceImpl;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.RemoteLogging;
import com.tordevio.sdk.util.inject.InjectingApplication;

import dagger.ObjectGraph;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Application extends InjectingApplication {
  /**
   * Manifest meta-data names read through getMetaData; hasHereCredentials requires the first three
   * to hold non-blank values.
   */
  public static final String HERE_APP_CODE_KEY = "com.here.android.maps.apptoken";
  public static final String HERE_APP_ID_KEY = "com.here.android.maps.appid";
  public static final String HERE_LICENSE_KEY = "com.here.android.maps.license.key";
  public static final String HOCKEY_IDENTIFIER_KEY = "net.hockeyapp.android.appIdentifier";

  /**
   * Message prefixes put in log lines so entries from the in-motion and upload flows can be
   * filtered; setCurrentDocument uses the upload one.
   */
  public static final String LOG_KEY_INMOTION = "INMOTION - ";
  public static final String LOG_KEY_DOCUMENT_UPLOAD = "DOCUMENT-UPLOAD - ";

  private static final String LOG_TAG = Application.class.getCanonicalName();
  /**
   * Stays null until onCreate assigns it; its level follows the document-upload remote-logging
   * flag once configureRemoteLogging has run.
   */
  private Logger LOG;

  public static final int ALL_CONVERSATIONS_LOADER_ID = 1;
  public static final int ONE_CONVERSATION_LOADER_ID = 2;
  public static final int NEW_CONVO_FORM_VERSIONS_LOADER_ID = 3;
  public static final int FORM_VERSION_LOADER_ID = 4;
  public static final int CONTACTS_LOADER_ID = 5;
  public static final int DASHBOARD_LOADS_LOADER_ID = 6;
  public static final int DASHBOARD_CONVERSATIONS_LOADER_ID = 7;
  public static final int DASHBOARD_NEWS_LOADER_ID = 8;
  public static final int VIDEO_LIBRARY_LOADER_ID = 9;
  public static final int SCREEN_LOADER_ID = 10;
  public static final int LOAD_LOADER_ID = 11;
  public static final int TODO_LOADER_ID = 12;
  public static final int RESCAN_LOADER_ID = 12;
  public static final int TODO_COMPLETIONS_LOADER_ID = 13;
  public static final int VIDEO_LOADER_ID = 14;
  public static final int DASHBOARD_TODO_LOADER_ID = 15;
  public static final int PAYROLL_LOADER_ID = 16;
  public static final int DASHBOARD_TRUCK_LOADER_ID = 17;

  /**
   * Shared scanning state: the document being built, the batch list (null until createBatch) and
   * the load id last chosen.
   */
  protected Document mCurrentDocument;
  protected List<Document> mBatch;
  protected String mLastLoadId;
  protected SessionEventListener mSessionEventListener;
  protected boolean mIsNavigating;

  @Override
  public void onCreate() {
    super.onCreate();
    mSessionEventListener = new SessionEventListener(this);
    getEventBus().register(this);
    LOG = LoggerFactory.getLogger(Application.class);

    Analytics.init(this);

    // Any failure here stops the remaining setters and leaves those Config fields at their "?"
    // default; for example, a missing client_key string resource would leave the GCM sender id
    // unset too.
    try {
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      Config.setDeviceVersion(pInfo.versionName);
      Config.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
      Config.setAppName(getString(R.string.app_name));
      Config.setAppVersion(getString(R.string.version_name));
      // The device name joins brand and model with one space, and the OS string prefixes the
      // release, so release 9 gives "Android 9".
      Config.setDeviceName(Build.BRAND + " " + Build.MODEL);
      Config.setOsVersion("Android " + Build.VERSION.RELEASE);
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      Config.setDensity(String.valueOf(metrics.density));
      Config.setClientKey(getString(R.string.client_key));
      Config.setGCMSenderId(getString(R.string.gcm_sender_id));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void attachBaseContext(android.content.Context base) {
    super.attachBaseContext(base);
    // Installs secondary dex files before onCreate so that classes outside the main dex can be
    // loaded during startup.
    MultiDex.install(this);
  }

  @Override
  public ObjectGraph getObjectGraph() {
    return super.getObjectGraph();
  }

  @Override
  protected List<Object> getModules() {
    List<Object> modules = new ArrayList<Object>();
    // AppModule is placed ahead of the inherited modules in the list handed to the object graph.
    modules.add(new AppModule(this));
    modules.addAll(super.getModules());
    return modules;
  }

  public EventBus getEventBus() {
    return EventBus.getDefault();
  }

  public Document getCurrentDocument() {
    return mCurrentDocument;
  }

  public Document createCurrentDocument() {
    // Takes a Document from the Dagger graph and gives it a local UUID before it becomes current;
    // this replaces any earlier document without logging.
    mCurrentDocument = getObjectGraph().get(Document.class);
    mCurrentDocument.assignLocalUuid();
    return mCurrentDocument;
  }

  public void setCurrentDocument(Document document) {
    // The replacement is logged only when a document was already current, and at INFO, so it is
    // suppressed once remote logging has set this logger to ERROR.
    if (mCurrentDocument != null) {
      LOG.info(
          LOG_KEY_DOCUMENT_UPLOAD
              + "Replacing current document: "
              + mCurrentDocument.toString()
              + " with new document: "
              + document.toString());
    }
    mCurrentDocument = document;
  }

  public void clearCurrentDocument() {
    mCurrentDocument = null;
  }

  /**
   * Null before createBatch and after clearBatch, so callers must check before adding to it.
   */
  public List<Document> getBatch() {
    return mBatch;
  }

  public void createBatch() {
    mBatch = new ArrayList<Document>();
  }

  public void clearBatch() {
    mBatch = null;
  }

  public String getLastLoadId() {
    return mLastLoadId;
  }

  public void setLastLoadId(String lastLoadId) {
    mLastLoadId = lastLoadId;
  }

  public Authentication getAuthentication() {
    // Returns null when Prefs reports no stored identity.
    return Prefs.hasIdentity(this) ? Prefs.getIdentity(this) : null;
  }

  public void setAuthentication(Authentication auth) {
    // Persists the identity first, then applies its logging settings; a null auth, as sent on
    // LogoutEvent, sets every tracked logger to ERROR.
    Prefs.putIdentity(this, auth);

    configureRemoteLogging(auth);
  }

  /**
   * Each cast assumes logback-classic is the SLF4J binding; with another binding the cast throws
   * ClassCastException. The in-motion logger and the four document-upload loggers are switched
   * separately between INFO and ERROR.
   */
  private void configureRemoteLogging(Authentication auth) {
    if ((auth != null) && (auth.getRemoteLogging() != null)) {
      RemoteLogging remoteLogging = auth.getRemoteLogging();
      Log.d(
          LOG_TAG,
          "RemoteLogging found: "
              + remoteLogging.isInmotionEnabled()
              + ", "
              + remoteLogging.isDocumentUploadEnabled());

      if (remoteLogging.isInmotionEnabled()) {
        ((ch.qos.logback.classic.Logger)
                LoggerFactory.getLogger(InMotionDetectorReferenceImpl.class))
            .setLevel(Level.INFO);
      } else {
        ((ch.qos.logback.classic.Logger)
                LoggerFactory.getLogger(InMotionDetectorReferenceImpl.class))
            .setLevel(Level.ERROR);
      }

      if (remoteLogging.isDocumentUploadEnabled()) {
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(UploadService.class))
            .setLevel(Level.INFO);
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(PageListActivity.class))
            .setLevel(Level.INFO);
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Application.class))
            .setLevel(Level.INFO);
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(DocumentPropertiesActivity.class))
            .setLevel(Level.INFO);
      } else {
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(UploadService.class))
            .setLevel(Level.ERROR);
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(PageListActivity.class))
            .setLevel(Level.ERROR);
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Application.class))
            .setLevel(Level.ERROR);
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(DocumentPropertiesActivity.class))
            .setLevel(Level.ERROR);
      }
    } else {
      // No auth, or no RemoteLogging, resets all five loggers to ERROR, which gives the same
      // levels as both flags being off.
      Log.d(LOG_TAG, "No RemoteLogging found.");
      ((ch.qos.logback.classic.Logger)
              LoggerFactory.getLogger(InMotionDetectorReferenceImpl.class))
          .setLevel(Level.ERROR);
      ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(UploadService.class))
          .setLevel(Level.ERROR);
      ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(PageListActivity.class))
          .setLevel(Level.ERROR);
      ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Application.class))
          .setLevel(Level.ERROR);
      ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(DocumentPropertiesActivity.class))
          .setLevel(Level.ERROR);
    }
  }

  /**
   * EventBus finds these handlers by the onEvent name and parameter type; each success event
   * stores the authentication it carries.
   */
  public void onEvent(LoginSucceededEvent event) {
    setAuthentication(event.getAuthentication());
  }

  public void onEvent(DriveAxleAuthSucceededEvent event) {
    setAuthentication(event.getAuthentication());
  }

  public void onEvent(DriveAxleVerifySucceededEvent event) {
    setAuthentication(event.getAuthentication());
  }

  public void onEvent(LogoutEvent event) {
    setAuthentication(null);
  }

  public void startHOSService() {
    // Checking first avoids a second startService call while the service is already listed as
    // running.
    if (!isHOSServiceRunning()) {
      Intent hosServiceIntent = new Intent(this, HOSService.class);
      startService(hosServiceIntent);
    }
  }

  public void stopHOSService() {
    if (isHOSServiceRunning()) {
      Intent hosServiceIntent = new Intent(this, HOSService.class);
      stopService(hosServiceIntent);
    }
  }

  public boolean isHOSServiceRunning() {
    return isServiceRunning(HOSService.class);
  }

  private boolean isServiceRunning(Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    // Asks for up to Integer.MAX_VALUE entries, meaning every running service reported, and
    // matches on the fully qualified class name; returns true at the first match.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the manifest meta-data string for key, or null when the key is absent, the value is
   * blank, the package lookup fails, or there is no meta-data bundle at all.
   */
  public String getMetaData(String key) {
    String result = null;
    try {
      ApplicationInfo ai =
          getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      result = bundle.getString(key);
      // Whitespace-only values count as unset, so "  " yields null.
      if (result != null && (result.trim().length() == 0)) {
        result = null;
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
      result = null;
    } catch (NullPointerException e) {
      Log.e(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
      result = null;
    }
    return result;
  }

  public boolean hasHereCredentials() {
    // True only if all three keys are present and non-blank; evaluation stops at the first missing
    // one.
    return (getMetaData(HERE_APP_ID_KEY) != null)
        && (getMetaData(HERE_APP_CODE_KEY) != null)
        && (getMetaData(HERE_LICENSE_KEY) != null);
  }

  public boolean isNavigating() {
    return mIsNavigating;
  }

  public void setIsNavigating(boolean isNavigating) {
    this.mIsNavigating = isNavigating;
  }
}
