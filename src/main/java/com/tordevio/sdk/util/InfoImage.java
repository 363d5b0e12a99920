/*
 * Pairs an image URL with a Position, read from JSON where positions are the lowercase strings,
 * and parcels both with the position written as its ordinal.
 */
package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InfoImage implements Parcelable {
  public enum Position {
    @SerializedName("top")
    TOP,
    @SerializedName("bottom")
    BOTTOM,
    @SerializedName("left")
    LEFT,
    @SerializedName("right")
    RIGHT
  };

  public String url;
  public Position position;

  public InfoImage(String u, Position pos) {
    url = u;
    position = pos;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.url);
    // -1 stands for a null position; the constructor reads the fields in this same order and maps
    // -1 back to null.
    dest.writeInt(this.position == null ? -1 : this.position.ordinal());
  }

  private InfoImage(Parcel in) {
    this.url = in.readString();
    int tmpType = in.readInt();
    this.position = tmpType == -1 ? null : Position.values()[tmpType];
  }

  public static final Parcelable.Creator<InfoImage> CREATOR = new Parcelable.Creator<InfoImage>() {
    public InfoImage createFromParcel(Parcel source) {
      return new InfoImage(source);
    }

    public InfoImage[] newArray(int size) {
      return new InfoImage[size];
    }
  };
}
