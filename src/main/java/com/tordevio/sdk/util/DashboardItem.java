/*
 * Describes one dashboard entry read from JSON by Gson: a Type chosen by its annotated string, a
 * header, an icon set and a free-form properties element. The getters turn keys inside properties
 * into typed values on demand. The Parcel methods copy type, header, icon and properties in a
 * fixed order that the private constructor reads back.
 */
package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public class DashboardItem implements Parcelable {
  /**
   * Parcelled by ordinal, so reordering constants changes the numbers they are written as.
   */
  public enum Type {
    @SerializedName("loads")
    LOADS,
    @SerializedName("messages")
    MESSAGES,
    @SerializedName("news")
    NEWS,
    @SerializedName("todo")
    TODOS,
    @SerializedName("payroll")
    PAYROLL,
    @SerializedName("hos")
    HOS,
    @SerializedName("my-truck")
    MY_TRUCK,
    @SerializedName("info")
    INFO
  }

  protected Type type;
  protected String header;
  protected IconSet icon;

  @SerializedName("info-image")
  protected InfoImage infoImage;

  /**
   * Raw JSON of any shape; getProperties exposes it only when it is an object.
   */
  private JsonElement properties;

  public DashboardItem() {

  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  public IconSet getIcon() {
    return icon;
  }

  public void setIcon(IconSet icon) {
    this.icon = icon;
  }

  public JsonObject getProperties() {
    return (properties != null && properties.isJsonObject()) ? properties.getAsJsonObject() : null;
  }

  public void setProperties(JsonObject properties) {
    this.properties = properties;
  }

  /**
   * Builds a label-to-code map from the "status-summaries" array, keeping array order through
   * LinkedHashMap. It returns null when the key is missing or not an array, and an empty map for
   * an empty array. Every element must be an object or the cast throws, and elements lacking
   * either field are skipped. A repeated label keeps its first position but takes the later code:
   * [{label:"Open",code:"O"},{label:"Open",code:"X"}] gives {Open=X}.
   */
  public Map<String, String> getStatusSummaries() {
    Map<String, String> summaries = null;
    JsonObject props = getProperties();
    if (props != null && props.get("status-summaries") != null && props.get("status-summaries").isJsonArray()) {
      summaries = new LinkedHashMap<String, String>();
      JsonArray array = props.getAsJsonArray("status-summaries");

      for (JsonElement elem : array) {
        JsonObject obj = (JsonObject) elem;
        String label = null;
        String code = null;

        if (obj.get("label") != null && !obj.get("label").isJsonNull())
          label = obj.get("label").getAsString();
        if (obj.get("code") != null && !obj.get("code").isJsonNull())
          code = obj.get("code").getAsString();

        if (label != null && code != null)
          summaries.put(label, code);
      }
    }

    return summaries;
  }

  public InfoImage getInfoImage() {
    InfoImage info = null;

    JsonObject props = getProperties();
    // Reads the image from properties, not from the infoImage field, and converts the nested
    // object with a new Gson instance on each call.
    if (props != null && props.get("info-image") != null && props.get("info-image").isJsonObject()) {
      JsonObject obj = props.get("info-image").getAsJsonObject();

      info = new Gson().fromJson(obj, InfoImage.class);
    }
    return info;
  }

  public String getNewsFeed() {
    String newsFeed = null;
    JsonObject props = getProperties();
    if (props != null && props.get("news-feed") != null && !props.get("news-feed").isJsonNull())
      newsFeed = props.get("news-feed").getAsString();
    return newsFeed;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    dest.writeString(this.header);
    dest.writeParcelable(this.icon, flags);
    // Properties travel as JSON text because JsonElement is not Parcelable; a null string makes
    // the constructor leave the field null.
    if (properties != null)
      dest.writeString(new Gson().toJson(properties));
    else
      dest.writeString(null);
  }

  private DashboardItem(Parcel in) {
    int tmpType = in.readInt();
    this.type = tmpType == -1 ? null : Type.values()[tmpType];
    this.header = in.readString();
    this.icon = in.readParcelable(IconSet.class.getClassLoader());
    String props = in.readString();
    if (props != null)
      this.properties = new Gson().fromJson(props, JsonElement.class);
  }

  public static final Parcelable.Creator<DashboardItem> CREATOR = new Parcelable.Creator<DashboardItem>() {
    public DashboardItem createFromParcel(Parcel source) {
      return new DashboardItem(source);
    }

    public DashboardItem[] newArray(int size) {
      return new DashboardItem[size];
    }
  };
}
