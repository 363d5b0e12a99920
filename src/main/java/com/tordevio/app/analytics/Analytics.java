/*
 * Sends the app's usage events to Flurry analytics and to the debug log. init reads the Flurry key
 * from the application's metadata and starts the agent only when a key is found. logEvent always
 * writes a debug line, but calls Flurry only while that static key is set, so init must run first
 * for events to reach Flurry. logMenuAction turns a menu Action into a MenuEvent, and the grouped
 * enums supply the other event names.
 */
package com.tordevio.app.analytics;

import android.content.Context;
import android.util.Log;

import com.tordevio.app.Application;
import com.tordevio.sdk.util.Action;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
  public static final String LOAD_ACTION_TYPE = "LOAD_ACTION_TYPE";
  public static final String STOP_ACTION_TYPE = "STOP_ACTION_TYPE";
  public static final String TODO_ACTION_TYPE = "TODO_ACTION_TYPE";
  public static final String ROUTE_ERROR_TYPE = "ROUTE_ERROR_TYPE";
  public static final String SCREEN_ACTION_TYPE = "SCREEN_ACTION_TYPE";
  public static final String DASHBOARD_INFO_ACTION_TYPE = "DASHBOARD_INFO_ACTION_TYPE";

  /**
   * Parameter keys under which logMenuAction stores an action's label, one key for each of the
   * four labelled Action types.
   */
  public static final String MENU_SCAN_FLOW_LABEL = "MENU_SCAN_FLOW_LABEL";
  public static final String MENU_TRANSACTION_EDITOR_LABEL = "MENU_TRANSACTION_EDITOR_LABEL";
  public static final String MENU_SCREEN_LABEL = "MENU_SCREEN_LABEL";
  public static final String MENU_BROWSER_LABEL = "MENU_BROWSER_LABEL";

  public static final String INMOTION_LOCK_TYPE = "INMOTION_LOCK_TYPE";

  public static final String NAV_EVENT_START = "start_navigation";
  public static final String NAV_EVENT_OVERVIEW = "route_overview";
  public static final String NAV_EVENT_ARRIVAL = "arrive_destination";

  /**
   * Metadata name that init passes to Application.getMetaData to look up the Flurry key.
   */
  private static final String FLURRY_APP_KEY = "com.flurry.android.appKey";

  /**
   * Null until init finds a key, and null keeps logEvent from calling Flurry. It is static, so one
   * value is shared by every caller in the process.
   */
  private static String mAppKey;
  private static final String LOG_TAG = Analytics.class.getCanonicalName();

  private String mUsername;
  private Context mContext;

  /**
   * Casts the context to the app's Application class, so any other kind of context throws
   * ClassCastException. A second call reads the key again and calls the builder again if a key is
   * found.
   */
  public static void init(Context context) {
    // The listener does nothing but log when a session starts.
    FlurryAgentListener flurryListener = new FlurryAgentListener() {
      @Override
      public void onSessionStarted() {
        Log.d(LOG_TAG, "Flurry session started.");
      }
    };

    // get the key from metadata
    mAppKey = ((Application) context).getMetaData(FLURRY_APP_KEY);

    // Logs only whether a key was found, never the key itself.
    Log.d(LOG_TAG, "Flurry app key set: " + (mAppKey != null));
    if (mAppKey != null) {
      new FlurryAgent.Builder().withListener(flurryListener).build(context, mAppKey);
    }
  }

  /**
   * Only EMBEDDED_BROWSER, TRANSACTION_EDITOR, SCAN_FLOW and SCREEN send a parameter: a one-entry
   * map from the matching label key to action.getLabel(). For example, a SCREEN action labelled
   * "Fuel" logs MENU_SCREEN with {MENU_SCREEN_LABEL: "Fuel"}, while HOME logs MENU_HOME with an
   * empty map.
   */
  public static void logMenuAction(Action action) {
    Map<String, String> params;

    switch (action.getType()) {
    case EMBEDDED_BROWSER:
      params = new HashMap<>();
      params.put(MENU_BROWSER_LABEL, action.getLabel());
      logEvent(MenuEvent.MENU_BROWSER, params);
      break;
    case TRANSACTION_EDITOR:
      params = new HashMap<>();
      params.put(MENU_TRANSACTION_EDITOR_LABEL, action.getLabel());
      logEvent(MenuEvent.MENU_TRANSACTION_EDITOR, params);
      break;
    case SCAN_FLOW:
      params = new HashMap<>();
      params.put(MENU_SCAN_FLOW_LABEL, action.getLabel());
      logEvent(MenuEvent.MENU_SCAN_FLOW, params);
      break;
    case HOME:
      logEvent(MenuEvent.MENU_HOME);
      break;
    case MESSAGES:
      logEvent(MenuEvent.MENU_MESSAGES);
      break;
    case LOAD_LIST:
      logEvent(MenuEvent.MENU_LOADS);
      break;
    case MEDIA_LIBRARY:
      logEvent(MenuEvent.MENU_MEDIA_LIBRARY);
      break;
    case NEWS:
      logEvent(MenuEvent.MENU_NEWS);
      break;
    case TELEPHONE:
      logEvent(MenuEvent.MENU_TELEPHONE);
      break;
    case VIDEO_LIBRARY:
      logEvent(MenuEvent.MENU_VIDEO_LIBRARY);
      break;
    case SETTINGS:
      logEvent(MenuEvent.MENU_SETTINGS);
      break;
    case DOCUMENTS_LIST:
      logEvent(MenuEvent.MENU_DOCUMENTS);
      break;
    case TODO:
      logEvent(MenuEvent.MENU_TODO);
      break;
    case SCREEN:
      params = new HashMap<>();
      params.put(MENU_SCREEN_LABEL, action.getLabel());
      logEvent(MenuEvent.MENU_SCREEN, params);
      break;
    case PAYROLL:
      logEvent(MenuEvent.MENU_PAYROLL);
      break;
    case SEND_TRANSACTION:
      logEvent(MenuEvent.MENU_SEND_TRANSACTION);
      break;
    case NAVIGATION:
      logEvent(MenuEvent.MENU_NAVIGATION);
      break;
    case HOS:
      logEvent(MenuEvent.MENU_HOS);
      break;
    // Action types with no case send nothing to Flurry and only write a warning.
    default:
      Log.w(LOG_TAG, "Unknown Action type: " + action.getType());
      break;
    }
  }

  /**
   * Passes an empty map instead of null, so Flurry always gets a parameter map.
   */
  public static void logEvent(Event event) {
    Map<String, String> params = new HashMap<>();
    logEvent(event, params);
  }

  /**
   * Accepts a raw Map, so callers may pass any map type. The debug line is written even when
   * Flurry was never started, which keeps events visible in logcat when there is no key.
   */
  @SuppressWarnings("rawtypes")
  public static void logEvent(Event event, Map params) {
    Log.d(LOG_TAG, "ANALYTICS - " + event.name());

    if (mAppKey != null) {
      FlurryAgent.logEvent(event.name(), params);
    }
  }

  /**
   * Enums meet this contract through Enum.name(), so each constant's identifier is the exact event
   * name sent. Renaming a constant changes the name Flurry reports.
   */
  public interface Event {
    String name();
  }

  /**
   * Holds one constant for each Action type that logMenuAction handles. The mapping from Action to
   * constant exists only in that switch, so a new menu type needs both a constant here and a case
   * there.
   */
  public enum MenuEvent implements Event {
    MENU_HOME,
    MENU_LOADS,
    MENU_MESSAGES,
    MENU_PAYROLL,
    MENU_TODO,
    MENU_DOCUMENTS,
    MENU_TRANSACTION_EDITOR,
    MENU_SEND_TRANSACTION,
    MENU_NEWS,
    MENU_VIDEO_LIBRARY,
    MENU_BROWSER,
    MENU_TELEPHONE,
    MENU_SCAN_FLOW,
    MENU_SCREEN,
    MENU_NAVIGATION,
    MENU_SETTINGS,
    MENU_MEDIA_LIBRARY,
    MENU_HOS
  }

  /**
   * This and the enums below sort event names by area of the app. Callers pass them straight to
   * logEvent, because logMenuAction only sends MenuEvent values.
   */
  public enum SettingsEvent implements Event {
    SETTINGS_NOTICES,
    SETTINGS_PRIVACY_POLICY,
    SETTINGS_LOGOUT
  }

  public enum LoadsEvent implements Event {
    LOAD_LIST_DETAIL,
    LOAD_LIST_HISTORY,
    LOAD_LIST_RESCAN,
    LOAD_DETAIL_NOT_FOUND,
    LOAD_DETAIL_DOCUMENT_LIST,
    LOAD_DETAIL_RESCAN,
    LOAD_DETAIL_ACTION,
    LOAD_DETAIL_ATTACHMENT_PLAY_VIDEO,
    LOAD_DETAIL_ATTACHMENT_VIEW_PDF,
    LOAD_DETAIL_ATTACHMENT_VIEW_IMAGE,
    ATTACHMENT_LIST,
    ATTACHMENT_LIST_PLAY_VIDEO,
    ATTACHMENT_LIST_VIEW_PDF,
    ATTACHMENT_LIST_VIEW_IMAGE,
    STOP_ACTION,
    STOP_WEATHER_ENABLED,
    STOP_LAUNCH_NAVIGATION,
    STOP_LAUNCH_MAP,
    STOP_LAUNCH_FEEDBACK,
    WORKFLOW_ACTION_SPINNER,
    WORKFLOW_ACTION_RETRY,
    WORKFLOW_ACTION_UPDATE_TIMEOUT,
    WORKFLOW_ACTION_UPDATE_PUSH_MESSAGE
  }

  public enum MessageEvent implements Event {
    MESSAGE_LIST_DETAIL,
    MESSAGE_LIST_NEW,
    MESSAGE_LIST_DELETE,
    MESSAGE_LIST_MARK_READ,
    MESSAGE_DETAIL_DELETE,
    MESSAGE_DETAIL_REPLY,
    MESSAGE_NEW_CHAT,
    MESSAGE_NEW_FORM
  }

  public enum ScanFlowEvent implements Event {
    SCAN_FLOW_IMPORT,
    SCAN_FLOW_PREVIEW_ROTATE,
    SCAN_FLOW_PAGE_PREVIEW_RESCAN,
    SCAN_FLOW_PAGE_PREVIEW_DELETE,
    SCAN_FLOW_PAGE_LIST_ADD
  }

  public enum DocumentEvent implements Event {
    DOCUMENT_LIST_DETAIL,
    DOCUMENT_LIST_RESCAN,
    DOCUMENT_DETAIL_PAGE,
    DOCUMENT_DETAIL_COPY_CONFIRMATION
  }

  public enum RescanEvent implements Event {
    RESCAN_LIST_DETAIL,
    RESCAN_DETAIL_RESCAN,
    RESCAN_DETAIL_DECLINE
  }

  public enum NewsEvent implements Event {
    NEWS_LIST_DETAIL,
    NEWS_LIST_VIDEO,
    NEWS_LIST_IMAGE,
    NEWS_DETAIL_VIDEO,
    NEWS_DETAIL_IMAGE
  }

  public enum VideoLibraryEvent implements Event {
    PLAY_VIDEO,
    VIEW_PDF
  }

  public enum TodoEvent implements Event {
    TODO_LIST_ACTION,
    TODO_COMPLETED
  }

  public enum PayrollEvent implements Event {
    PAYROLL_LIST_DETAIL,
    PAYROLL_DETAIL_DETAIL
  }

  public enum ScreenEvent implements Event {
    SCREEN_ACTION
  }


  /**
   * These constants are sent as their uppercase identifiers. So START_NAVIGATION reports a
   * different event name from the NAV_EVENT_START string "start_navigation".
   */
  public enum NavigationEvent implements Event {
    START_NAVIGATION,
    OPEN_ROUTE_OPTIONS,
    NAVIGATION_MUTE,
    NAVIGATION_UNMUTE,
    COMPASS_CENTER,
    ROUTE_CLEARED,
    REROUTE_SUCCESS,
    REROUTE_FAILED,
    REROUTE_OPTIONS_VIOLATED,
    REROUTE_FAILED_RESTRICTIONS,
    ROUTE_ERROR,
    WEIGH_STATION_ALERT,
    NAVIGATION_RETURN_TO_APP,
    DESTINATION_ARRIVED
  }

  public enum InMotionEvent implements Event {
    APP_LOCKED
  }

  public enum DashboardEvent implements Event {
    DASHBOARD_LOAD_LIST,
    DASHBOARD_LOAD_DETAILS,
    DASHBOARD_MESSAGE_LIST,
    DASHBOARD_MESSAGE_DETAILS,
    DASHBOARD_MESSAGE_NEW,
    DASHBOARD_NEWS_LIST,
    DASHBOARD_NEWS_DETAILS,
    DASHBOARD_NEWS_VIDEO,
    DASHBOARD_TRUCK_MAP,
    DASHBOARD_PAYROLL_LIST,
    DASHBOARD_TODO_LIST,
    DASHBOARD_TODO_ACTION,
    DASHBOARD_HOS_DETAILS,
    DASHBOARD_HOS_CLOCK_SHOW,
    DASHBOARD_HOS_CLOCK_HIDE,
    DASHBOARD_INFO_ACTION
  }
}
