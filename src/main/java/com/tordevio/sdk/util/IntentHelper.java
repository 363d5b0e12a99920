package com.tordevio.sdk.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Utilities for dealing with intents.
 */
public class IntentHelper {
  private static final String LOG_TAG = IntentHelper.class.getCanonicalName();

  /**
   * Log all extras
   *
   * @param intent The Intent whose extras we want to dump.
   */
  public static void dumpExtras(Intent intent) {
    dumpExtras(LOG_TAG, intent);
  }

  /**
   * Log all extras
   *
   * @param log The name of the Logger to write to
   * @param intent The Intent whose extras we want to dump.
   */
  public static void dumpExtras(String log, Intent intent) {
    // An intent without extras logs nothing.
    Bundle bundle = intent.getExtras();

    if (bundle != null) {
      for (String key : bundle.keySet()) {
        Object value = bundle.get(key);
        if (value != null) {
          // Only String and Boolean extras are logged by value. Every other type is logged by
          // class name only, so the contents of bundles or parcelables never appear. A null value
          // is logged as "null".
          if (value instanceof String) {
            Log.d(log, "Extra key: " + key + ", " + (String) value);
          } else if (value instanceof Boolean) {
            Log.d(log, "Extra key: " + key + ", " + (Boolean) value);
          } else {
            Log.d(log, "Extra key: " + key + ", " + (value == null ? "null" : value.getClass().getName()));
          }
        } else {
          Log.d(log, "Extra key: " + key + ", " + (value == null ? "null" : value.getClass().getName()));
        }
      }
    }
  }
}
