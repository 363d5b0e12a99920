/*
 * Registers a location field variant under its own code that inherits all view building and value
 * capture from CurrentLocationType and adds only its own Parcelable plumbing. It holds no state,
 * so parceling writes nothing and the creator rebuilds a fresh instance.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.os.Parcel;
import android.os.Parcelable;

public class AutomaticCurrentLocationType extends CurrentLocationType {
  public static final String CODE = "AUTOMATIC-CURRENT-LOCATION";
  private static final String LOG_TAG = AutomaticCurrentLocationType.class.getCanonicalName();

  /**
   * FieldType.fromCode reaches this public no-argument constructor through Class.newInstance when
   * the code matches.
   */
  public AutomaticCurrentLocationType() {
  }

  public static final Parcelable.Creator<AutomaticCurrentLocationType> CREATOR =
      new Creator<AutomaticCurrentLocationType>() {

    @Override
    public AutomaticCurrentLocationType createFromParcel(Parcel source) {
      return new AutomaticCurrentLocationType(source);
    }

    @Override
    public AutomaticCurrentLocationType[] newArray(int size) {
      return new AutomaticCurrentLocationType[size];
    }

  };

  //implementation required by parcelable interface
  @Override
  public int describeContents() {
    return 0;
  }

  //implementation required by parcelable interface
  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  //implementation required by parcelable interface
  private AutomaticCurrentLocationType(Parcel in) {
  }

}
