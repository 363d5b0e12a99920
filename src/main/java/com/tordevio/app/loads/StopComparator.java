/*
 * Orders stops ascending by stop number, using that value's own compareTo ordering.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.Stop;

import java.util.Comparator;

public class StopComparator implements Comparator<Stop> {

  @Override
  public int compare(Stop lhs, Stop rhs) {
    return lhs.getStopNumber().compareTo(rhs.getStopNumber());
  }

}
