/*
 * Models an action parsed from JSON by Gson. Each field name or @SerializedName string matches a
 * JSON key, and each Type constant matches its hyphenated string. Typed settings sit in a
 * free-form properties element that the getters read key by key, giving null or false when a key
 * is absent or JSON null. Child actions sit in items, and the whole tree can cross Android
 * components through Parcel, so writeToParcel and the private Parcel constructor must handle the
 * same fields in the same order.
 */
package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Action implements Parcelable {
  /**
   * Constants are parcelled by ordinal, so inserting or reordering them changes the number each
   * one is written as. JSON uses the annotated strings instead.
   */
  public enum Type {
    @SerializedName("submenu")
    SUBMENU,
    @SerializedName("home")
    HOME,
    @SerializedName("messages")
    MESSAGES,
    @SerializedName("embedded-browser")
    EMBEDDED_BROWSER,
    @SerializedName("load-list")
    LOAD_LIST,
    @SerializedName("documents-list")
    DOCUMENTS_LIST,
    @SerializedName("settings")
    SETTINGS,
    @SerializedName("transaction-editor")
    TRANSACTION_EDITOR,
    @SerializedName("send-transaction")
    SEND_TRANSACTION,
    @SerializedName("scan-flow")
    SCAN_FLOW,
    @SerializedName("news")
    NEWS,
    @SerializedName("video-library")
    VIDEO_LIBRARY,
    @SerializedName("screen")
    SCREEN,
    @SerializedName("telephone")
    TELEPHONE,
    @SerializedName("todo")
    TODO,
    @SerializedName("payroll")
    PAYROLL,
    @SerializedName("navigation")
    NAVIGATION,
    @SerializedName("media-library")
    MEDIA_LIBRARY,
    @SerializedName("hours-of-service")
    HOS
  }

  protected Type type;
  protected String label;
  protected IconSet icon;
  @SerializedName("button-color")
  protected String buttonColor;

  /**
   * Kept as a raw JsonElement so any JSON shape parses; only an object is exposed, through
   * getProperties.
   */
  private JsonElement properties;

  /**
   * Child actions; this stays null after JSON parsing when the key is absent.
   */
  protected List<Action> items;

  public Action() {

  }

  public Action(Type type, String label, IconSet icon) {
    this.type = type;
    this.label = label;
    this.icon = icon;
  }

  public Type getType() {
    return type;
  }

  public String getLabel() {
    return label;
  }

  public IconSet getIcon() {
    return icon;
  }

  /**
   * Accepts exactly six hex digits with an optional leading '#' and always returns the '#' form:
   * "ff8800" gives "#ff8800", "#FF8800" is returned unchanged, and "fff" or any other text gives
   * null.
   */
  public String getButtonColor() {
    return (buttonColor != null && buttonColor.matches("^#?[0-9a-fA-F]{6}$"))
        ? (buttonColor.startsWith("#") ? buttonColor : (buttonColor != null ? "#" + buttonColor : null))
        : null;
  }

  /**
   * Returns null both when properties is missing and when it holds an array or primitive, so each
   * property getter needs only one null check here.
   */
  public JsonObject getProperties() {
    return (properties != null && properties.isJsonObject()) ? properties.getAsJsonObject() : null;
  }

  public List<Action> getItems() {
    return items;
  }

  public void setItems(List<Action> actions) {
    this.items = actions;
  }

  /**
   * The string getters share one pattern: null when properties, the key or its value is absent or
   * JSON null, otherwise Gson's getAsString, which also turns a number or boolean primitive into
   * its text.
   */
  public String getFormCode() {
    String code = null;
    JsonObject props = getProperties();
    if (props != null && props.get("form-code") != null && !props.get("form-code").isJsonNull())
      code = props.get("form-code").getAsString();
    return code;
  }

  public String getScreenCode() {
    String code = null;
    JsonObject props = getProperties();
    if (props != null && props.get("screen-code") != null && !props.get("screen-code").isJsonNull())
      code = props.get("screen-code").getAsString();
    return code;
  }

  public String getMetadataFormCode() {
    String code = null;
    JsonObject props = getProperties();
    if (props != null && props.get("metadata-form-code") != null && !props.get("metadata-form-code").isJsonNull())
      code = props.get("metadata-form-code").getAsString();
    return code;
  }

  public String getScanType() {
    String type = null;
    JsonObject props = getProperties();
    if (props != null && props.get("scan-type") != null && !props.get("scan-type").isJsonNull())
      type = props.get("scan-type").getAsString();
    return type;
  }

  public String getUrl() {
    String url = null;
    JsonObject props = getProperties();
    if (props != null && props.get("url") != null && !props.get("url").isJsonNull())
      url = props.get("url").getAsString();
    return url;
  }

  /**
   * Defaults to false; Gson's getAsBoolean also accepts the string "true", since a non-boolean
   * primitive is parsed from its text.
   */
  public boolean isWorkflowAction() {
    boolean workflowAction = false;
    JsonObject props = getProperties();
    if (props != null && props.get("workflow-action") != null && !props.get("workflow-action").isJsonNull())
      workflowAction = props.get("workflow-action").getAsBoolean();
    return workflowAction;
  }

  public String getPromptText() {
    String text = null;
    JsonObject props = getProperties();
    if (props != null && props.get("prompt-text") != null && !props.get("prompt-text").isJsonNull())
      text = props.get("prompt-text").getAsString();
    return text;
  }

  public String getPromptYes() {
    String text = null;
    JsonObject props = getProperties();
    if (props != null && props.get("prompt-yes") != null && !props.get("prompt-yes").isJsonNull())
      text = props.get("prompt-yes").getAsString();
    return text;
  }

  public String getPromptNo() {
    String text = null;
    JsonObject props = getProperties();
    if (props != null && props.get("prompt-no") != null && !props.get("prompt-no").isJsonNull())
      text = props.get("prompt-no").getAsString();
    return text;
  }

  public String getLibrary() {
    String library = null;
    JsonObject props = getProperties();
    if (props != null && props.get("library") != null && !props.get("library").isJsonNull())
      library = props.get("library").getAsString();
    return library;
  }

  public String getNewsFeed() {
    String newsFeed = null;
    JsonObject props = getProperties();
    if (props != null && props.get("news-feed") != null && !props.get("news-feed").isJsonNull())
      newsFeed = props.get("news-feed").getAsString();
    return newsFeed;
  }

  /**
   * Tests isJsonObject instead of isJsonNull, so a "data" value that is a primitive, array or null
   * yields null rather than being converted.
   */
  public JsonObject getData() {
    JsonObject data = null;
    JsonObject props = getProperties();
    if (props != null && props.get("data") != null && props.get("data").isJsonObject())
      data = props.get("data").getAsJsonObject();
    return data;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Uses -1 for a null type; the constructor maps -1 back to null and otherwise indexes
    // Type.values().
    dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    dest.writeString(this.label);
    dest.writeParcelable(this.icon, flags);
    dest.writeString(this.buttonColor);
    // JsonElement is not Parcelable, so properties travel as JSON text and are reparsed on the
    // other side; a null string means no properties.
    if (properties != null)
      dest.writeString(new Gson().toJson(properties));
    else
      dest.writeString(null);
    // Each child Action is written through its own writeToParcel, so a nested tree is copied
    // recursively.
    dest.writeList(items);
  }

  private Action(Parcel in) {
    int tmpType = in.readInt();
    this.type = tmpType == -1 ? null : Type.values()[tmpType];
    this.label = in.readString();
    this.icon = in.readParcelable(IconSet.class.getClassLoader());
    this.buttonColor = in.readString();
    String props = in.readString();
    if (props != null)
      this.properties = new Gson().fromJson(props, JsonElement.class);
    // A fresh list is always created before readList fills it, so items is never null after
    // unparcelling.
    this.items = new ArrayList<Action>();
    in.readList(this.items, Action.class.getClassLoader());
  }

  public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
    public Action createFromParcel(Parcel source) {
      return new Action(source);
    }

    public Action[] newArray(int size) {
      return new Action[size];
    }
  };
}
