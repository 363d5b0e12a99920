/*
 * Holds one weather report as parsed by Gson, where SerializedName maps the server's snake_case
 * keys onto these fields. It travels between Android components as a Parcelable. writeToParcel and
 * the private Parcel constructor must handle the fields in the same order: id, icon, main,
 * description, temperature, units, details URL, the two dates, then advisories.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.IconSet;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class WeatherData implements Parcelable {

  public String id;
  public String main;
  public String description;
  public IconSet icon;
  @SerializedName("temp_current") public Float temperature;
  public String temperatureUnits;

  @SerializedName("time_of_data") public Date updatedAt;

  @SerializedName("expires_at") public Date expiresAt;
  @SerializedName("details_url") public String detailsUrl;

  public Advisory[] advisories;

  /**
   * Public no-argument constructor for building instances in code.
   */
  public WeatherData() {

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeParcelable(this.icon, flags);
    dest.writeString(this.main);
    dest.writeString(this.description);
    // A Parcel cannot hold a null Float, so a missing temperature is written as -99.0f and read
    // back as null.
    dest.writeFloat(this.temperature != null ? this.temperature : -99.0f);
    dest.writeString(this.temperatureUnits);
    dest.writeString(this.detailsUrl);
    // A null date is written as -1 and restored as null; any other value is epoch milliseconds.
    dest.writeLong(this.updatedAt != null ? this.updatedAt.getTime() : -1);
    dest.writeLong(this.expiresAt != null ? this.expiresAt.getTime() : -1);
    // Each advisory is written through its own writeToParcel and rebuilt with Advisory.CREATOR; a
    // null array reads back as null.
    dest.writeTypedArray(this.advisories, 0);
  }

  public static Parcelable.Creator<WeatherData> CREATOR = new Parcelable.Creator<WeatherData>() {
    @Override
    public WeatherData createFromParcel(Parcel source) {
      return new WeatherData(source);
    }

    @Override
    public WeatherData[] newArray(int size) {
      return new WeatherData[size];
    }
  };

  private WeatherData(Parcel in) {
    this.id = in.readString();
    // IconSet's class loader is needed to find its creator when unparceling.
    this.icon = in.readParcelable(IconSet.class.getClassLoader());
    this.main = in.readString();
    this.description = in.readString();
    float temp = in.readFloat();
    if (temp != -99.0f) {
      this.temperature = temp;
    }
    this.temperatureUnits = in.readString();
    this.detailsUrl = in.readString();
    long tmpUpdatedAt = in.readLong();
    this.updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
    long tmpExpiresAt = in.readLong();
    this.expiresAt = tmpExpiresAt == -1 ? null : new Date(tmpExpiresAt);
    this.advisories = in.createTypedArray(Advisory.CREATOR);

  }

}
