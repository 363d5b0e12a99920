/*
 * Three switches, read from the JSON keys in_motion, document_upload and navigation, that callers
 * query as plain booleans. The fields are boxed so a key absent from the JSON stays null, and each
 * is* getter treats null the same as false.
 */
package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RemoteLogging implements Parcelable {
  @SerializedName("in_motion")
  private Boolean inmotion;

  @SerializedName("document_upload")
  private Boolean documentUpload;

  @SerializedName("navigation")
  private Boolean navigation;

  public RemoteLogging() {

  }

  /**
   * Always sets all three fields to non-null values.
   */
  public RemoteLogging(boolean inmotion, boolean docUp, boolean navigation) {
    this.inmotion = inmotion;
    this.documentUpload = docUp;
    this.navigation = navigation;
  }

  public boolean isInmotionEnabled() {
    return Boolean.TRUE.equals(this.inmotion);
  }

  public boolean isDocumentUploadEnabled() {
    return Boolean.TRUE.equals(this.documentUpload);
  }

  public boolean isNavigationEnabled() {
    return Boolean.TRUE.equals(this.navigation);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue records null as well as true or false, so the three-state fields survive
    // parcelling; the constructor reads them back in the same order.
    dest.writeValue(this.inmotion);
    dest.writeValue(this.documentUpload);
    dest.writeValue(this.navigation);
  }

  private RemoteLogging(Parcel in) {
    this.inmotion = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.documentUpload = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.navigation = (Boolean) in.readValue(Boolean.class.getClassLoader());
  }

  public static Parcelable.Creator<RemoteLogging> CREATOR = new Parcelable.Creator<RemoteLogging>() {
    public RemoteLogging createFromParcel(Parcel source) {
      return new RemoteLogging(source);
    }

    public RemoteLogging[] newArray(int size) {
      return new RemoteLogging[size];
    }
  };
}
