package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.loads.Load;

import java.util.List;

/**
 * Receives the loads asked for through LoadPickerCallbacks.
 */
public interface LoadPickerHandler {
  void setLoads(List<Load> loads);
}
