/*
 * Carries a truck's type, dimensions, weights, trailer count, tunnel category and hazardous types
 * between Android components through Parcel. The boxed number fields may be null, and writeValue
 * and readValue keep that null through parcelling.
 */
package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

public class Truck implements Parcelable {
  public String type;
  public Float height;
  public Float length;
  public Float width;
  public Float limitedWeight;
  public Float weightPerAxle;
  public Integer trailerCount;
  public String tunnelCategory;
  public String[] hazardousTypes;

  public Truck() {

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.type);
    dest.writeValue(this.height);
    dest.writeValue(this.length);
    dest.writeValue(this.width);
    dest.writeValue(this.limitedWeight);
    dest.writeValue(this.weightPerAxle);
    dest.writeValue(this.trailerCount);
    dest.writeString(this.tunnelCategory);
    // writeStringArray and createStringArray also carry a null array through as null.
    dest.writeStringArray(this.hazardousTypes);
  }

  /**
   * Reads each field in exactly the order writeToParcel writes it; the casts assume the written
   * values were Float and Integer, as declared.
   */
  private Truck(Parcel in) {
    this.type = in.readString();
    this.height = (Float) in.readValue(Float.class.getClassLoader());
    this.length = (Float) in.readValue(Float.class.getClassLoader());
    this.width = (Float) in.readValue(Float.class.getClassLoader());
    this.limitedWeight = (Float) in.readValue(Float.class.getClassLoader());
    this.weightPerAxle = (Float) in.readValue(Float.class.getClassLoader());
    this.trailerCount = (Integer) in.readValue(Integer.class.getClassLoader());
    this.tunnelCategory = in.readString();
    this.hazardousTypes = in.createStringArray();
  }

  public static Parcelable.Creator<Truck> CREATOR = new Parcelable.Creator<Truck>() {
    public Truck createFromParcel(Parcel source) {
      return new Truck(source);
    }

    public Truck[] newArray(int size) {
      return new Truck[size];
    }
  };

}
