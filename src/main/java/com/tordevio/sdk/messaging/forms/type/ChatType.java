/*
 * Field type for the CHAT code that builds no input widget and keeps FieldType's default value
 * reading and validation. It holds no state, so its Parcelable methods write and read nothing.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.tordevio.sdk.messaging.forms.Field;

public class ChatType extends FieldType implements Parcelable {
  public static final String CODE = "CHAT";

  public ChatType() {
  }

  @Override
  public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
    // Callers of this overload get no widget for chat fields, so any view whose value is read must
    // come from elsewhere.
    return null;
  }

  public static final Parcelable.Creator<ChatType> CREATOR = new Creator<ChatType>() {

    @Override
    public ChatType createFromParcel(Parcel source) {
      return new ChatType(source);
    }

    @Override
    public ChatType[] newArray(int size) {
      return new ChatType[size];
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
  private ChatType(Parcel in) {
  }

}
