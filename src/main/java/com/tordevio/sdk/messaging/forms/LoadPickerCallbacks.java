package com.tordevio.sdk.messaging.forms;

/**
 * Supplies the driver's loads to a load-list field.
 */
public interface LoadPickerCallbacks {
  void requestLoads(LoadPickerHandler handler);
}
