/*
 * Location field type that shows an italic TextView, filled with the metadata's disclaimer text
 * when one is present, and reads the latest fix from a LocationCallback when its value is
 * requested. getValue records the outcome as JSON on the view's field_value tag and returns a
 * string: PERMISSION_DENIED when there is no fix, UNKNOWN when the fix is too old or too
 * imprecise, or the serialized location object otherwise. The callback is kept in an instance
 * field, so the same instance that built the view must be asked for its value.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.LocationCallback;
import com.tordevio.sdk.messaging.forms.serialize.CurrentLocationSerializer;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class CurrentLocationType extends FieldType implements Parcelable {
  public static final String CODE = "CURRENT-LOCATION";
  private static final String LOG_TAG = CurrentLocationType.class.getCanonicalName();
  private static final long MAX_AGE = 1000*60*5; //5 minutes
  private static final float MAX_ACCURACY = 500; //meters
  private static final String PERMISSION_DENIED = "PERMISSION_DENIED";
  private static final String UNKNOWN = "UNKNOWN";
  private LocationCallback mLocationCallback;

  public CurrentLocationType() {
  }

  @Override
  public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
    // This overload yields no view; a usable view comes only from the overload that takes a
    // LocationCallback.
    return null;
  }

  public View createView(Context context, Field field, LocationCallback locationCallback, IFieldTypeCallbacks callbacks) {
    // Kept for getValue; if getValue runs before this is set, the null callback is handled like a
    // missing fix.
    mLocationCallback = locationCallback;
    TextView view = new TextView(context);
    view = (TextView) configureView(field, view);
    view.setTypeface(null, Typeface.ITALIC); //deemphasize current location
    JsonElement elem = field.getMetadataJson().get("disclaimer");
    // The disclaimer is shown only when it is a JSON primitive; objects, arrays or a missing key
    // leave the text empty.
    if (elem != null && elem.isJsonPrimitive()) {
      view.setText(elem.getAsString());
    }
    return view;
  }

  @Override
  public String getValue(View view, Field metadata) {
    Location loc = null;

    if(mLocationCallback != null) {
      loc = mLocationCallback.getLocation();
    } else {
      Log.i(LOG_TAG, "Location callback is null.");
    }

    String s;

    // A null location, whether the callback is missing or returns none, is reported as
    // PERMISSION_DENIED.
    if (loc == null) {
      s = PERMISSION_DENIED;
      view.setTag(R.id.field_value, new StringSerializer().serialize(s));
    } else {
      long age = System.currentTimeMillis() - loc.getTime();
      float accuracy = loc.getAccuracy();
      // Both limits must hold: a fix taken 6 minutes ago (360000 ms > 300000) or with 800 m
      // accuracy (> 500) is reported as UNKNOWN.
      if (age > MAX_AGE || accuracy > MAX_ACCURACY) {
        Log.d(LOG_TAG, "Age of last fix: " + age);
        Log.d(LOG_TAG, "Accuracy of last fix: " + accuracy);
        s = UNKNOWN;
        view.setTag(R.id.field_value, new StringSerializer().serialize(s));
      }
      else {
        JsonElement elem = new CurrentLocationSerializer().serialize(loc);
        view.setTag(R.id.field_value, elem);
        // The tag keeps the JsonElement itself, while the caller gets its JSON text.
        s = new Gson().toJson(elem.getAsJsonObject());
      }
    }

    return s;
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement value) {
    // Strings such as PERMISSION_DENIED pass through unchanged, location objects become JSON text,
    // and arrays or JSON null give null.
    return value.isJsonPrimitive() ? value.getAsString() : (value.isJsonObject() ? new Gson().toJson(value.getAsJsonObject()) : null);
  }

  @Override
  public String humanReadableString(Context context, Field field, JsonElement value) {
    // No human-readable form is produced for location values.
    return null;
  }

  public static final Parcelable.Creator<CurrentLocationType> CREATOR = new Creator<CurrentLocationType>() {

    @Override
    public CurrentLocationType createFromParcel(Parcel source) {
      return new CurrentLocationType(source);
    }

    @Override
    public CurrentLocationType[] newArray(int size) {
      return new CurrentLocationType[size];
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
  private CurrentLocationType(Parcel in) {
  }

}
