/*
 * Holds three nullable route-avoidance flags and carries them across Parcel boundaries in a fixed
 * field order.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
* Options for calculating a route
*/
public class RouteOptions implements Parcelable {
  
  public Boolean avoidTollRoads;
  public Boolean avoidDirtRoads;
  public Boolean avoidTunnels;
  
  public RouteOptions () {}

  @Override
  public int describeContents() {
    // 0 because no file descriptors are written.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue keeps null distinct from false. The write order must match the read order in the
    // private constructor.
    dest.writeValue(this.avoidTollRoads);
    dest.writeValue(this.avoidDirtRoads);
    dest.writeValue(this.avoidTunnels);
  }
  
  /**
   * Android finds this field by name to rebuild instances through the private Parcel constructor.
   */
  public static Parcelable.Creator<RouteOptions> CREATOR =
      new Parcelable.Creator<RouteOptions>() {

        @Override
        public RouteOptions createFromParcel(Parcel source) {
          return new RouteOptions(source);
        }

        @Override
        public RouteOptions[] newArray(int size) {
          return new RouteOptions[size];
        }
  };
  
  private RouteOptions (Parcel in) {
    // Reads in the same order as writeToParcel; reordering either side would silently swap flags.
    this.avoidTollRoads = (Boolean)in.readValue(Boolean.class.getClassLoader());
    this.avoidDirtRoads = (Boolean)in.readValue(Boolean.class.getClassLoader());
    this.avoidTunnels = (Boolean)in.readValue(Boolean.class.getClassLoader());
  }
  
}
