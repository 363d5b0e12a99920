/*
 * Date-only field type that inflates a picker-styled TextView and opens a DatePickerDialog when it
 * is clicked. Each pick stores the serialized Date on the view's field_value tag, shows it with
 * DATE_FORMAT and reports the change through the callbacks. valueToString turns the tag value back
 * into a Date and formats it with the device's date format, giving an empty string when the
 * serializer returns no date.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.serialize.DateSerializer;
import com.tordevio.sdk.messaging.forms.serialize.TypeSerializer;
import com.google.gson.JsonElement;

import java.util.Calendar;
import java.util.Date;

public class DateType extends FieldType implements Parcelable {
  public static final String CODE = "DATE";
  /**
   * This static serializer reads values back, while picks are written through a separate
   * DateSerializer made for each view.
   */
  protected static final DateSerializer mSerializer = new DateSerializer();

  public DateType() {
  }

  @Override
  public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
    TextView view = (TextView) LayoutInflater.from(context)
        .inflate(R.layout.picker_text_view, null);
    view = (TextView) configureView(field, view);
    view = configureDatePicker(view, field, callbacks);
    view.setHint("Date");
    return view;
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement value) {
    Date d = (Date) mSerializer.deserialize(value);
    // A missing date gives an empty string rather than null, so callers always receive text.
    return (d != null) ? DateFormat.getDateFormat(context).format(d) : "";
  }

  protected TextView configureDatePicker(final TextView view, final Field field,
      final IFieldTypeCallbacks callbacks) {
    final TypeSerializer serializer = new DateSerializer();
    // The dialog starts on today's date and is built once per view, then reused on each click.
    Calendar c = Calendar.getInstance();
    final DatePickerDialog dialog = new DatePickerDialog(view.getContext(),
        new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker v, int year, int month, int day) {
            // Years are offset by 1900 and the picker's month is already zero-based, so year 2000,
            // month 0, day 5 becomes Date(100, 0, 5) at local midnight.
            Date date = new Date(year - 1900, month, day);
            view.setTag(R.id.field_value, serializer.serialize(date));
            view.setText(DATE_FORMAT.format(date));
            // Each pick reports a change at once, unlike DateTimeType, which waits for both a date
            // and a time.
            callbacks.onValueChanged(DateType.this, field, view);
          }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.show();
      }
    });
    return view;
  }

  public static final Parcelable.Creator<DateType> CREATOR = new Creator<DateType>() {

    @Override
    public DateType createFromParcel(Parcel source) {
      return new DateType(source);
    }

    @Override
    public DateType[] newArray(int size) {
      return new DateType[size];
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
  private DateType(Parcel in) {
  }

}
