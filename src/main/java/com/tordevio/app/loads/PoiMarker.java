/*
 * Pairs a Google Maps Marker with a Poi in two public, mutable fields.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.Poi;
import com.google.android.gms.maps.model.Marker;

public class PoiMarker {
  public Marker marker;
  public Poi poi;

  public PoiMarker(Marker m, Poi p) {
    marker = m;
    poi = p;
  }
}
