/*
 * Currency field type that builds a numeric, decimal-capable EditText with a CurrencyWatcher
 * attached and formats stored JSON values as a dollar amount with two decimals.
 * FieldType.configureEditText does the shared setup: hint, editability, the field code tag, the
 * watcher and a value-changed callback when focus is lost.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.forms.Field;
import com.google.gson.JsonElement;

public class CurrencyType extends FieldType implements Parcelable {
  public static final String CODE = "CURRENCY";

  public CurrencyType() {
  }

  @Override
  public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
    EditText t = new EditText(context);
    // The numeric input type is applied only when the field is editable; otherwise
    // configureEditText switches input off with TYPE_NULL.
    return configureEditText(field, t, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
        new CurrencyWatcher(t), callbacks);
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement value) {
    double dval;
    if (value.isJsonNull()) {
      dval = 0.0;
    } else {
      try {
        dval = value.getAsDouble();
      } catch (NumberFormatException e) {
        dval = 0;
      }
    }
    // Formatting uses the default locale, so 7.5 becomes $7.50 and 3.14159 becomes $3.14, while
    // JSON null also shows as $0.00.
    return String.format("$%.2f", dval);
  }

  public static final Parcelable.Creator<CurrencyType> CREATOR = new Creator<CurrencyType>() {

    @Override
    public CurrencyType createFromParcel(Parcel source) {
      return new CurrencyType(source);
    }

    @Override
    public CurrencyType[] newArray(int size) {
      return new CurrencyType[size];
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
  private CurrencyType(Parcel in) {
  }

}
