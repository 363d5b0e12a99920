package com.tordevio.sdk.messaging.forms;

import android.location.Location;

/**
 * Supplies the device's current location to location fields; null when none is known.
 */
public interface LocationCallback {
  Location getLocation();
}
