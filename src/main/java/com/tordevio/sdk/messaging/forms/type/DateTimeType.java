/*
 * Date-and-time field type that sets two picker-styled TextViews side by side in a LinearLayout,
 * each opening its own dialog, and writes a serialized Date to the container's field_value tag
 * only after both a date and a time have been chosen. The chosen time is kept as an {hour, minute}
 * Integer array on the time view's tag, and the date, merged with any time, on the container's
 * intermediate_field_value tag. Each listener reads the other's tag and merges the two through
 * combineDateTime. valueToString reverses the serializer and formats the result with the device's
 * date and time formats.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.serialize.DateTimeSerializer;
import com.google.gson.JsonElement;

import java.util.Calendar;
import java.util.Date;

public class DateTimeType extends FieldType implements Parcelable {
  public static final String CODE = "DATETIME";
  /**
   * One static serializer both writes the tag value on each pick and reads it back in
   * valueToString.
   */
  protected static final DateTimeSerializer mSerializer = new DateTimeSerializer();

  public DateTimeType() {
  }

  @Override
  public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
    TextView date, time;
    date = (TextView) LayoutInflater.from(context)
        .inflate(R.layout.picker_text_view, null);
    date.setHint("Date");
    time = (TextView) LayoutInflater.from(context)
        .inflate(R.layout.picker_text_view, null);
    time.setHint("Time");
    // Only the date view is passed through configureView, and the container gets the same code tag
    // further down.
    date = (TextView) configureView(field, date);
    LinearLayout layout = new LinearLayout(context);
    // Equal weights let the date and time views share the row's spare width.
    date.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
    time.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
    layout.setTag(field.getCode());
    layout.addView(date);
    layout.addView(time);
    configureDateTimePickers(layout, date, time, field, callbacks);
    return layout;
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement value) {
    // Returned when deserialization or formatting throws, since the exception is swallowed; an
    // empty string means the serializer returned no date.
    String s = "[error]";
    try {
      Date d = (Date)mSerializer.deserialize(value);
      if (d != null) {
        StringBuilder b = new StringBuilder();
        // The text joins the device's date format and time format with a comma and a space.
        b.append(DateFormat.getDateFormat(context).format(d))
            .append(", ")
            .append(DateFormat.getTimeFormat(context).format(d));
        s = b.toString();
      } else {
        s = "";
      }
    } catch (Exception e) {}
    return s;
  }

  protected void configureDateTimePickers(View container, TextView dateView,
      TextView timeView, Field field, IFieldTypeCallbacks callbacks) {
    // Both dialogs open on the current date and time, not on any value already stored.
    Calendar c = Calendar.getInstance();
    final DatePickerDialog dateDialog = new DatePickerDialog(dateView.getContext(),
        new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker v, int year, int month, int day) {
            Integer[] time = (Integer[])timeView.getTag();
            // Date takes years since 1900 and a zero-based month, which matches the picker's
            // month, so year 2000 becomes 100; with no time chosen yet, combineDateTime sets
            // 00:00.
            Date d = combineDateTime(new Date(year - 1900, month, day), time);
            container.setTag(R.id.intermediate_field_value, d);
            dateView.setText(DATE_FORMAT.format(d));
            // Until a time has been picked, the date stays only an intermediate value and no
            // change is reported.
            if (time != null) {
              container.setTag(R.id.field_value, mSerializer.serialize(d));
              callbacks.onValueChanged(DateTimeType.this, field, container);
            }
          }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    dateView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dateDialog.show();
      }
    });
    final TimePickerDialog timeDialog = new TimePickerDialog(timeView.getContext(),
        new TimePickerDialog.OnTimeSetListener() {
          @Override
          public void onTimeSet(TimePicker v, int hour, int minute) {
            // Saved on the time view so that a later date pick can merge it.
            Integer[] time = {hour, minute};
            timeView.setTag(time);
            Date date = (Date)container.getTag(R.id.intermediate_field_value);
            // If no date has been chosen yet, combineDateTime starts from Calendar.set(0, 0, 0),
            // so only the hour and minute shown matter.
            Date d = combineDateTime(date, time);
            timeView.setText(TIME_FORMAT.format(d));
            // The value is committed and the change reported only once a date exists, and the
            // intermediate tag is updated to the combined value.
            if (date != null) {
              container.setTag(R.id.intermediate_field_value, d);
              container.setTag(R.id.field_value, mSerializer.serialize(d));
              callbacks.onValueChanged(DateTimeType.this, field, container);
            }
          }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
    timeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        timeDialog.show();
      }
    });
  }

  public static final Parcelable.Creator<DateTimeType> CREATOR = new Creator<DateTimeType>() {

    @Override
    public DateTimeType createFromParcel(Parcel source) {
      return new DateTimeType(source);
    }

    @Override
    public DateTimeType[] newArray(int size) {
      return new DateTimeType[size];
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
  private DateTimeType(Parcel in) {
  }

}
