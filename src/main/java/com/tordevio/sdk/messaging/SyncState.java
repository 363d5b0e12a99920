package com.tordevio.sdk.messaging;

/**
 * Outcome of the last sync a screen has seen.
 */
public enum SyncState {
  SUCCESS, FAILURE, NONE;

  /**
   * Reads back a name() saved in instance state; a missing name means no sync was seen.
   */
  public static SyncState create(String name) {
    return name == null ? NONE : valueOf(name);
  }
}
