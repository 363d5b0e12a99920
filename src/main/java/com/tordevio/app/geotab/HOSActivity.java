/*
 * Shows an hours-of-service web page in a WebView, using the URL from the HOSInfo the in-motion
 * detector supplies. If that info is not ready yet, the activity registers itself as a
 * DriverStatusManager callback and starts the manager, and updateStatus builds the page later.
 * When a page finishes loading, mInitialized is set and two timers start: one checks every second
 * whether a logout element is visible and reloads the base URL, and one checks once after 30 s
 * whether a spinner is still visible and shows the error layout. Timers are cancelled on pause,
 * back and destroy, and restarted on resume only after a page has loaded. Up and Back go to the
 * activity named in the intent extra, or to the dashboard.
 */
package com.tordevio.app.geotab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.inmotion.InMotionDetector;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class HOSActivity extends InjectingActionBarMotionActivity implements DriverStatusManager.Callback {

  /**
   * Intent extra holding the fully qualified class name of the activity to return to; launchIntent
   * loads it with Class.forName.
   */
  public static final String ARG_CALLING_ACTIVITY = "ARG_CALLING_ACTIVITY";

  private static final String LOG_TAG = HOSActivity.class.getCanonicalName();

  @Inject protected InMotionDetector mInMotionDetector;

  protected WebView mWebView;
  protected ProgressBar mProgress;
  protected Handler mHandler;
  protected Timer mTimer;
  protected Timer mSpinnerTimer;
  protected HOSInfo mHOSInfo;
  /**
   * Set only in onPageFinished and cleared by showErrorMessage. It decides whether onNewIntent and
   * updateStatus set the page up again, whether onResume restarts the timers, and whether
   * onReceivedError shows the error layout.
   */
  protected boolean mInitialized;
  protected String mCallingClassName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(LOG_TAG, "onCreate()");
    setContentView(R.layout.activity_hos);
    mHandler = new Handler();
    mProgress = (ProgressBar) this.findViewById(R.id.hos_progress);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    if (getIntent().hasExtra(ARG_CALLING_ACTIVITY)) {
      mCallingClassName = getIntent().getStringExtra(ARG_CALLING_ACTIVITY);
      Log.d(LOG_TAG, "Calling activity: " + mCallingClassName);
    }

    // There are three cases. HOS info with a URL loads the page. HOS info without a URL shows the
    // error layout. No HOS info waits for updateStatus.
    if (mInMotionDetector.getHOS() != null) {
      if (mInMotionDetector.getHOS().url == null) {
        showErrorMessage();
      } else {
        mHOSInfo = mInMotionDetector.getHOS();
        // With a saved Bundle the WebView restores its saved state, but the base URL is still
        // loaded afterwards.
        initWebView(savedInstanceState);
        String url = mHOSInfo.url;
        Log.d(LOG_TAG, "HOS Url: " + url);
        mWebView.loadUrl(url);
      }
    } else {
      Log.d(LOG_TAG, "HOS is null, scheduling...");
      mInMotionDetector.getDriverStatusManager().addCallback(this);
      mInMotionDetector.getDriverStatusManager().begin();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Timer threads keep running in the background, so cancelling them here stops the page checks
    // while the activity is paused.
    cancelTimer();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Once the page has loaded, reschedule the timers.
    if (mInitialized) {
      scheduleTimer();
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    if (intent.hasExtra(ARG_CALLING_ACTIVITY)) {
      mCallingClassName = intent.getStringExtra(ARG_CALLING_ACTIVITY);
      Log.d(LOG_TAG, "onNewIntent() - Calling activity: " + mCallingClassName);
    }

    Log.d(LOG_TAG, "onNewIntent(): " + mInitialized);

    // A page that has already loaded is kept as it is. Otherwise the same three-way choice as
    // onCreate is repeated.
    if (!mInitialized) {
      if (mInMotionDetector.getHOS() == null) {
        Log.d(LOG_TAG, "HOS is null, scheduling...");
        mInMotionDetector.getDriverStatusManager().addCallback(this);
        mInMotionDetector.getDriverStatusManager().begin();
      } else if (mInMotionDetector.getHOS() != null && mInMotionDetector.getHOS().url == null) {
        showErrorMessage();
      } else {
        initWebView(null);
        mHOSInfo = mInMotionDetector.getHOS();
        String url = mHOSInfo.url;
        Log.d(LOG_TAG, "HOS Url: " + url);
        mWebView.loadUrl(url);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(LOG_TAG, "onDestroy()");

    cancelTimer();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed;
    if (item.getItemId() == android.R.id.home) {
      consumed = true;
      // Up is always handled here and goes to the dashboard when no calling class was given. Back
      // only does this when a calling class is set.
      launchIntent();
    } else {
      consumed = super.onOptionsItemSelected(item);
    }

    return consumed;
  }

  @Override
  public void onBackPressed() {
    cancelTimer();
    if (mCallingClassName != null) {
      launchIntent();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Log.d(LOG_TAG, "onSaveInstanceState()");
    // mWebView is still null on the error path or while HOS info is pending, so nothing is saved
    // then.
    if (mWebView != null) {
      mWebView.saveState(outState);
    }
  }

  @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
  protected void initWebView(Bundle savedInstanceState) {
    Log.d(LOG_TAG, "initWebView()");
    ViewGroup container = (ViewGroup) this.findViewById(R.id.hos_container);
    // Clears any earlier WebView so that repeated setup from onNewIntent or updateStatus leaves
    // just one view in the container.
    container.removeAllViews();

    mWebView = new WebView(this);
    mWebView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    // When a saved Bundle is given, a fully configured WebView is built and its saved state restored.
    if (savedInstanceState == null) {
      Log.d(mConfig.getTag(), "initWebView: creating new webview.");
      mWebView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          Log.d(LOG_TAG, "onPageStarted(): " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          Log.d(LOG_TAG, "onPageFinished(): " + url);
          // Runs for every load, including reloads started by ReloadTask. scheduleTimer cancels
          // the old timers first, so each load also restarts the 30 s spinner countdown.
          showContent();
          scheduleTimer();
          mInitialized = true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
          // Errors after the first successful load are ignored, so the loaded page stays visible.
          if (!mInitialized) {
            Log.d(LOG_TAG, "onReceiveError(): " + error.toString());
            showErrorMessage();
          }
        }
      });

      mWebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
          // On older platforms this is how the polling tasks send back their result. An alert of
          // "true" from ReloadTask reloads the base URL, "spinner" from SpinnerTask shows the
          // error layout, and any other message does nothing. confirm() dismisses the alert, and
          // returning true keeps the default dialog from showing.
          Log.d(LOG_TAG, "onJsAlert(): " + message);
          result.confirm();
          if (message != null && message.equalsIgnoreCase("true")) {
            mWebView.loadUrl(mHOSInfo.url);
          } else if (message != null && message.equalsIgnoreCase("spinner")) {
            showErrorMessage();
          }
          return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
          // Grants geolocation to any origin that asks; the false argument means the grant is not
          // remembered.
          callback.invoke(origin, true, false);
        }
      });

      // Removes these named JavaScript interfaces so that page scripts cannot call them.
      mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
      mWebView.removeJavascriptInterface("accessibility");
      mWebView.removeJavascriptInterface("accessibilityTraversal");
      WebSettings webSettings = mWebView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setAllowFileAccess(true);
      webSettings.setGeolocationEnabled(true);

      String appCachePath = getCacheDir().getAbsolutePath();
      webSettings.setAppCachePath(appCachePath);
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
      webSettings.setAppCacheEnabled(true);

      webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
    } else {
      Log.d(LOG_TAG, "restoring webview state");
      // The recursive call with null builds a fully configured view and adds it to the container.
      // The return skips the addView below, because adding a view that already has a parent
      // throws.
      initWebView(null);
      mWebView.restoreState(savedInstanceState);
      return;
    }
    container.addView(mWebView);
  }

  /**
   * Show the error layout and hide the progress spinner.
   */
  private void showErrorMessage() {
    // Cleared so that a later onNewIntent or updateStatus can try the setup again.
    mInitialized = false;
    mProgress.setVisibility(View.GONE);
    this.findViewById(R.id.hos_container).setVisibility(View.GONE);
    this.findViewById(R.id.hos_error).setVisibility(View.VISIBLE);
  }

  /**
   * Show the WebView and hide the progress spinner.
   */
  private void showContent() {
    mProgress.setVisibility(View.GONE);
    this.findViewById(R.id.hos_container).setVisibility(View.VISIBLE);
    this.findViewById(R.id.hos_error).setVisibility(View.GONE);
  }

  private void launchIntent() {
    if (mCallingClassName == null) {
      Intent intent = new Intent(this, DashboardActivity.class);
      startActivity(intent);
    } else {
      try {
        // If the named class cannot be loaded, the failure is only logged and no activity starts,
        // but the fade transition is still applied.
        @SuppressWarnings("rawtypes") Class clazz = Class.forName(mCallingClassName);
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
      } catch (Exception e) {
        Log.e(LOG_TAG, "Failed to create intent for class: " + mCallingClassName);
      }
    }
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  private void scheduleTimer() {
    Log.d(LOG_TAG, "scheduleTimer()");
    // Cancelling first keeps at most one timer of each kind, because this runs on every page
    // finish and every resume after loading.
    cancelTimer();

    if (mHOSInfo != null && mHOSInfo.logoutSelector != null) {
      Log.d(LOG_TAG, "logout selector: " + mHOSInfo.logoutSelector);
      mTimer = new Timer();
      // The first check runs after 1 s, then one runs every 1 s until cancelled.
      mTimer.schedule(new ReloadTask(mHOSInfo.logoutSelector), 1000, 1000);
    }

    if (mHOSInfo != null && mHOSInfo.spinnerSelector != null) {
      Log.d(LOG_TAG, "spinner selector: " + mHOSInfo.spinnerSelector);
      mSpinnerTimer = new Timer();
      // Runs once, 30,000 ms after being scheduled.
      mSpinnerTimer.schedule(new SpinnerTask(mHOSInfo.spinnerSelector), 30000);
    }
  }

  /**
   * cancel stops further runs and purge drops the cancelled tasks. Setting the fields to null
   * makes repeated calls harmless and lets the null checks in scheduleTimer work.
   */
  private void cancelTimer() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer.purge();
      mTimer = null;
    }
    if (mSpinnerTimer != null) {
      mSpinnerTimer.cancel();
      mSpinnerTimer.purge();
      mSpinnerTimer = null;
    }
  }

  @Override
  public void updateStatus(Boolean drivingStatus, HOSInfo info) {
    Log.d(LOG_TAG, "HOSActivity.updateStatus: " + drivingStatus);
    // Updates that arrive after a page has loaded are ignored. mHOSInfo is set after initWebView,
    // which does not read it.
    if (info != null && !mInitialized) {
      initWebView(null);
      mHOSInfo = info;
      String url = mHOSInfo.url;
      Log.d(LOG_TAG, "HOS Url: " + url);
      mWebView.loadUrl(url);
    } else if (info == null && !mInitialized) {
      showErrorMessage();
    }
  }

  /**
   * Checks whether the logout element is visible and, if so, reloads the
   * base URL.
   */
  public class ReloadTask extends TimerTask {
    private String logoutSelector;

    public ReloadTask(String logout) {
      logoutSelector = logout;
    }

    @Override
    public void run() {
      // TimerTask runs on the timer's own thread. Posting to mHandler, which onCreate creates on
      // the main thread, makes the WebView calls run on the UI thread.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          // evaluateJavascript needs KitKat or later. Older versions run the script through a
          // javascript: URL, and the result arrives through onJsAlert.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView
                .evaluateJavascript("(function() {var elem = document.querySelector('" + logoutSelector + "'); "
                        + "if(elem != null && elem.offsetParent != null) { return true; } else { return false;}})();",
                    new ValueCallback<String>() {
                      @Override
                      public void onReceiveValue(String value) {
                        Log.d(LOG_TAG, "Returned execution: " + value);

                        // Reload the base URL
                        if (value != null && value.equalsIgnoreCase("true") || value == null) {
                          mWebView.loadUrl(mHOSInfo.url);
                        }
                      }
                    });
          } else {
            mWebView.loadUrl("javascript:alert((function() { var elem = document.querySelector('"
                + logoutSelector
                + "'); if(elem != null && elem.offsetParent != null) { return true; } else { return false;} })())");
          }
        }
      });

    }
  }

  /**
   * Checks whether the spinner is still visible and, if so, shows the error
   * layout.
   */
  public class SpinnerTask extends TimerTask {
    private String spinnerSelector;

    public SpinnerTask(String spinner) {
      spinnerSelector = spinner;
    }

    @Override
    public void run() {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          Log.d(LOG_TAG, "SpinnerTask.run()");
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView
                .evaluateJavascript("(function() {var elem = document.querySelector('" + spinnerSelector + "'); "
                        + "if(elem != null && elem.offsetParent != null) { return true; } else { return false;}})();",
                    new ValueCallback<String>() {
                      @Override
                      public void onReceiveValue(String value) {
                        Log.d(LOG_TAG, "Returned spinner execution: " + value);

                        // Show error layout
                        if (value != null && value.equalsIgnoreCase("true")) {
                          showErrorMessage();
                        }
                      }
                    });
          } else {
            // Returns 'spinner' rather than true so that onJsAlert can tell this result apart from
            // ReloadTask's "true".
            mWebView.loadUrl("javascript:alert((function() { var elem = document.querySelector('"
                + spinnerSelector
                + "'); if(elem != null && elem.offsetParent != null) { return 'spinner'; } else { return false;} })())");
          }
        }
      });

    }
  }
}
