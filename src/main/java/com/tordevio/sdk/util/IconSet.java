/*
 * Holds one string per screen-density bucket, from mdpi up to xxhdpi, and picks the string for a
 * device density given in dots per inch. It is parcelled as four strings in a fixed order.
 */
package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

public class IconSet implements Parcelable {
  protected String mdpi;
  protected String hdpi;
  protected String xhdpi;
  protected String xxhdpi;

  public IconSet() {

  }

  public IconSet(String mdpi, String hdpi, String xhdpi, String xxhdpi) {
    this.mdpi = mdpi;
    this.hdpi = hdpi;
    this.xhdpi = xhdpi;
    this.xxhdpi = xxhdpi;
  }

  public String getMdpi() {
    return mdpi;
  }

  public String getHdpi() {
    return hdpi;
  }

  public String getXhdpi() {
    return xhdpi;
  }

  public String getXxhdpi() {
    return xxhdpi;
  }

  /**
   * Picks strictly by the bucket edges 160, 240 and 320: 200 gives hdpi, 320 gives xhdpi and 480
   * gives xxhdpi; an empty bucket returns null.
   */
  public String forDensity(int density) {
    if (density <= 160)
      return getMdpi();
    else if (density <= 240)
      return getHdpi();
    else if (density <= 320)
      return getXhdpi();
    else
      return getXxhdpi();
  }

  /**
   * Same buckets, but a null entry falls back to the next lower density and never to a higher one.
   * At 320 with only mdpi and hdpi set, hdpi is returned; mdpi itself has no fallback.
   */
  public String forBestDensity(int density) {
    if (density <= 160)
      return getMdpi();
    else if (density <= 240)
      return getHdpi() != null ? getHdpi() : getMdpi();
    else if (density <= 320)
      return getXhdpi() != null ? getXhdpi() : (getHdpi() != null ? getHdpi() : getMdpi());
    else
      return getXxhdpi() != null ? getXxhdpi() : (getXhdpi() != null ? getXhdpi() : (getHdpi() != null ? getHdpi() : getMdpi()));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mdpi);
    dest.writeString(this.hdpi);
    dest.writeString(this.xhdpi);
    dest.writeString(this.xxhdpi);
  }

  private IconSet(Parcel in) {
    this.mdpi = in.readString();
    this.hdpi = in.readString();
    this.xhdpi = in.readString();
    this.xxhdpi = in.readString();
  }

  public static final Parcelable.Creator<IconSet> CREATOR = new Parcelable.Creator<IconSet>() {
    public IconSet createFromParcel(Parcel source) {
      return new IconSet(source);
    }

    public IconSet[] newArray(int size) {
      return new IconSet[size];
    }
  };
}
