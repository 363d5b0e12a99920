/*
 * Drives the session lifecycle by handling events posted on the EventBus. Login and verify results
 * store the authentication and chain into the next verify or authenticate call, a bad-login verify
 * failure becomes a logout, and a logout wipes manager data, preferences, web storage, cookies and
 * cache before opening the login screen. Rescan-request push messages, regaining the network while
 * in the foreground, and coming to the foreground all trigger syncing. The constructor injects
 * before registering on the bus, and managers are held as Lazy so each is built only on its first
 * get().
 */
package com.tordevio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.loads.TodoManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.sjl.foreground.Foreground;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.io.File;

import javax.inject.Inject;

public class SessionEventListener {

  private static final String LOG_TAG = SessionEventListener.class.getCanonicalName();

  @Inject protected Lazy<LoadManager> mLoadManager;
  @Inject protected Lazy<DocumentManager> mDocumentManager;
  @Inject protected EventBus mEventBus;
  @Inject protected Lazy<SessionManager> mSessionManager;
  @Inject protected Lazy<MessageSubscriptionManager> mMessageSubscriptionManager;
  @Inject protected Lazy<AuthManager> mAuthManager;
  @Inject protected Lazy<RescanManager> mRescanManager;
  @Inject protected Lazy<ConversationManager> mConversationManager;
  @Inject protected Lazy<InMotionDetector> mInMotionDetector;
  @Inject protected Lazy<TodoManager> mTodoManager;
  @Inject protected Lazy<PayrollManager> mPayrollManager;
  /**
   * Compared with the type of each arriving push message; only this type triggers a rescan sync.
   */
  protected static final String NEW_RESCAN_REQUEST_TYPE = "new_rescan_request";

  protected Application mApplication;
  /**
   * Handle returned by Foreground.addListener; onDestroy unbinds it.
   */
  protected Foreground.Binding mBinding;

  public SessionEventListener(Application application) {
    mApplication = application;
    // Injection must come before register so that handlers never see null fields, and before the
    // session-manager call below, which uses mSessionManager.
    mApplication.getObjectGraph().inject(this);
    mEventBus.register(this);
    // Seeds the session manager with whatever authentication the application holds at
    // construction.
    mSessionManager.get().setAuthentication(application.getAuthentication());
    
    // Foreground is initialised with the application before get() is used to add the listener.
    Foreground.init(application);
    Foreground.Listener listener = new Foreground.Listener() {

      @Override
      public void onBecameForeground() {
        Log.d(LOG_TAG, "onBecameForeground()");
        // Every return to the foreground runs fullSync, which does nothing while the application
        // has no authentication.
        fullSync();
      }

      @Override
      public void onBecameBackground() {
        Log.d(LOG_TAG, "onBecameBackground()");
      }
    };
    mBinding = Foreground.get().addListener(listener);
  }
  
  /**
   * Re-runs field injection and re-seeds the session manager without registering on the bus again;
   * the existing registration keeps delivering events to this same object.
   */
  public void reinject() {
    mApplication.getObjectGraph().inject(this);
    mSessionManager.get().setAuthentication(mApplication.getAuthentication());
  }
  
  private void fullSync() {
    if (mApplication.getAuthentication() != null) {
      mConversationManager.get().sync(false);
      mLoadManager.get().synchronize();
      mTodoManager.get().synchronize();
      mPayrollManager.get().synchronize();
      mRescanManager.get().synchronize();
    }
  }

  public void onEvent(LogoutEvent event) {
    // A null event message leaves message null, so logout adds no ARG_MESSAGE extra.
    String message = null;
    
    if (event.getMessage() != null) {
      message = event.getMessage();
    }
    logout(message);
  }

  private void logout(String message) {
    mLoadManager.get().destroyEverything();
    mDocumentManager.get().destroyEverything();
    mRescanManager.get().destroyEverything();
    mConversationManager.get().destroyEverything();
    mTodoManager.get().destroyEverything();
    mPayrollManager.get().destroyEverything();
    // Both the app's own Prefs and the default shared preferences are cleared; commit() writes
    // synchronously, so both are empty before the login screen starts.
    Prefs.clear(mApplication);
    
    PreferenceManager.getDefaultSharedPreferences(mApplication).edit().clear().commit();
    // Authentication is cleared in both places that hold it, so a later fullSync sees null and
    // skips syncing.
    mSessionManager.get().setAuthentication(null);
    mApplication.setAuthentication(null);
    
    mMessageSubscriptionManager.get().unregister();
    
    mInMotionDetector.get().reset();
    
    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
    // rather than an activity; CLEAR_TOP finishes activities above an existing login screen in the
    // task.
    Intent intent = new Intent(mApplication, LoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (message != null) {
      intent.putExtra("ARG_MESSAGE", message);
    }
    // The HOS service is stopped only when the application reports it running.
    if (mApplication.isHOSServiceRunning()) mApplication.stopHOSService();

    // Web storage, cookies and cache files are removed before the login screen opens.
    WebStorage.getInstance().deleteAllData();
    clearCookies(mApplication);
    clearCache(mApplication);
    intent.putExtra("finish", true); 
    mApplication.startActivity(intent);
  }

  /**
   * After login, store the identity, reset the loads and rescans and verify or
   * authenticate the Drive Axle session.
   */
  public void onEvent(LoginSucceededEvent event) {
    Authentication auth = event.getAuthentication();

    auth.getMenu();
    
    // The identity is saved to Prefs before the chained calls; linkify later reads its custom
    // settings from this stored identity.
    Prefs.putIdentity(mApplication, event.getAuthentication());
    mSessionManager.get().setAuthentication(event.getAuthentication());
    // Loads and rescans are reset on every successful login.
    mLoadManager.get().reset();
    mRescanManager.get().reset();
    // A session already marked as authenticated by isDriveAxleAuthenticated is only verified;
    // otherwise it is authenticated first, and the DriveAxleAuthSucceededEvent handler below then
    // verifies it with the push registration id.
    if (event.getAuthentication() != null && event.getAuthentication().isDriveAxleAuthenticated()){
    	mAuthManager.get().verifyDriveAxle(event.getAuthentication());
    } else { 
    	mAuthManager.get().authenticateDriveAxle(event.getAuthentication());
    }
  }

  public void onEvent(VerifySucceededEvent event) {
    Prefs.putIdentity(mApplication, event.getAuthentication());
    mSessionManager.get().setAuthentication(event.getAuthentication());

    // The push registration id is read here but passed only on the verify branch.
    String gcmID = mMessageSubscriptionManager.get().getRegistrationId();
    
    if (event.getAuthentication() !=  null && event.getAuthentication().isDriveAxleAuthenticated()){
  	  mAuthManager.get().verifyDriveAxle(event.getAuthentication(),gcmID);
    } else { 
  	  mAuthManager.get().authenticateDriveAxle(event.getAuthentication());
    }
  }

  public void onEvent(VerifyFailedEvent event) {
    // Only bad-login failures log out: the posted LogoutEvent returns to onEvent(LogoutEvent)
    // carrying the expiry message, while other verify failures keep the session.
    if (event.isBadLogin()) {
      mEventBus.post(new LogoutEvent("Your session has expired. Please log in again."));
    }
  }
  
  public void onEvent(DriveAxleVerifySucceededEvent event) {
	   // Updates the stored identity and the session manager, but not the application's
	   // authentication, unlike the handler below.
	   Prefs.putIdentity(mApplication, event.getAuthentication());
	   mSessionManager.get().setAuthentication(event.getAuthentication());
	  }
  
  public void onEvent(DriveAxleAuthSucceededEvent event) {
    // Sets the application's authentication without writing Prefs; a successful verify is handled
    // above, and that handler stores the identity.
    mApplication.setAuthentication(event.getAuthentication());
    mSessionManager.get().setAuthentication(event.getAuthentication());
    String gcmID = mMessageSubscriptionManager.get().getRegistrationId();
    
    mAuthManager.get().verifyDriveAxle(event.getAuthentication(),gcmID);
  }

  public void onEvent(MessageArrivedEvent event) {
    // Calling equals on the constant keeps a null message type from throwing.
    if(NEW_RESCAN_REQUEST_TYPE.equals(event.getMessage().getType())) {
      mRescanManager.get().synchronize();
    }
  }
  
  public void onEvent(NetworkAquiredEvent event) {
    // Regaining the network while in the background syncs nothing; the next onBecameForeground
    // covers it.
    if (Foreground.get().isForeground()) {
      fullSync();
    }
  }

  public void onDestroy() {
    // Detaches the foreground listener added in the constructor.
    mBinding.unbind();
  }
  
  public static void clearCookies( Context context){
    // From API 22, removeAllCookies runs asynchronously with a null callback, and flush persists
    // the cookie store.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
      Log.d(LOG_TAG,"Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
      CookieManager.getInstance().removeAllCookies(null);
      CookieManager.getInstance().flush();
    } else {
      // Older releases create a CookieSyncManager and run startSync, stopSync and sync around the
      // removal so that it is written out.
      Log.d(LOG_TAG,"Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
      CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
      cookieSyncMngr.startSync();
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      cookieSyncMngr.stopSync();
      cookieSyncMngr.sync();
    }
  }
  
  public static void clearCache(Context context) {
      // Only files inside each direct subdirectory of the cache directory are deleted; a plain
      // file at the top gives null from listFiles and is skipped, and File.delete fails on a
      // nested folder that still holds files.
      final File dir = context.getCacheDir();
      if (dir == null || !dir.isDirectory()) return;
      try {
          final File[] subDirs = dir.listFiles();
          if (subDirs.length > 0) {
              for ( int i = 0; i < subDirs.length; i++ ) {
                  final File[] files = subDirs[i].listFiles();
                  if (files == null) continue;
                  for ( int x = 0; x < files.length; x++ ) {
                      files[x].delete();
                  }
              }
          }
      } catch (Exception e) {
          // Any exception is logged and swallowed, so logout still goes on to start the login
          // screen.
          Log.e(LOG_TAG, "Failed cache clean: " + e.getMessage(),e);
      }
  }
}
