package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.internal.ValidationTask;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.gson.JsonElement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class for field types.
 *
 */
public abstract class FieldType implements Parcelable {
  /**
   * SimpleDateFormat keeps mutable state, so these shared instances must not be used from several
   * threads at once. Both use the default locale.
   */
  protected static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, MMM d, yyyy");
  protected static final DateFormat TIME_FORMAT = new SimpleDateFormat("h:mm aa");
  /**
   * Code-to-class registry used by fromCode. A type not listed here cannot be created from its
   * code.
   */
  protected static final HashMap<String, Class<? extends FieldType>> FIELD_TYPES = new HashMap<String, Class<? extends FieldType>>();

  static {
    FIELD_TYPES.put(CurrencyType.CODE, CurrencyType.class);
    FIELD_TYPES.put(DateTimeType.CODE, DateTimeType.class);
    FIELD_TYPES.put(DateType.CODE, DateType.class);
    FIELD_TYPES.put(MultiLineTextType.CODE, MultiLineTextType.class);
    FIELD_TYPES.put(NumberType.CODE, NumberType.class);
    FIELD_TYPES.put(PhoneType.CODE, PhoneType.class);
    FIELD_TYPES.put(PickListType.CODE, PickListType.class);
    FIELD_TYPES.put(SingleLineTextType.CODE, SingleLineTextType.class);
    FIELD_TYPES.put(ChatType.CODE, ChatType.class);
    FIELD_TYPES.put(StaticTextType.CODE, StaticTextType.class);
    FIELD_TYPES.put(LoadListType.CODE, LoadListType.class);
    FIELD_TYPES.put(MultiPickListType.CODE, MultiPickListType.class);
    FIELD_TYPES.put(ScanModeType.CODE, ScanModeType.class);
    FIELD_TYPES.put(CurrentLocationType.CODE, CurrentLocationType.class);
    FIELD_TYPES.put(AutomaticCurrentLocationType.CODE, AutomaticCurrentLocationType.class);
  }

  public interface IFieldTypeCallbacks {
    /**
     * Called when the value of a field changes
     * @param fieldType The field type of the view
     * @param field The field object for the field whose value has changed
     * @param view The view that has changed
     */
    public void onValueChanged(FieldType fieldType, Field field, View view);
  }

  /**
   * Create a view of the appropriate type for this field
   *
   * @param context   The context in which the view will be added
   * @param field   The field used to build the view
   * @return A view for the field
   */
  public abstract View createView(Context context, Field field, IFieldTypeCallbacks callbacks);

  /**
   * Get the value of the field
   *
   * @param view      The view that holds the value
   * @param field  The field from which to get the metadata
   * @return The string value of the field
   */
  public String getValue(View view, Field field) {
    // Reads the JsonElement in the view's field_value tag. A missing tag or JSON null gives null
    // without calling valueToString.
    String value = null;
    JsonElement e = (JsonElement) view.getTag(R.id.field_value);
    if (e != null && !e.isJsonNull()) {
      value = valueToString(view.getContext(), field, e);
    }
    return value;
  }

  /**
   * Validate the field's value
   *
   * @param v    The view that contains the field's value
   * @param f The field to validate
   * @return A human-readable error messages explaining why the field is invalid, or null if it is valid
   */
  public String validate(View v, Field f) {
    String value = getValue(v, f);
    Log.d("eleos-mob-sdk.messaging", "Validating field; code=" + f.getCode() + " value=" + value);
    return f.validate(value);
  }

  /**
   * Set the outcome of validation
   *
   * @param field     The field for which validation has been attempted
   * @param view       The view associated with the field under validation
   * @param description  If the value is non-null, a human-readable string explaining why the field value is invalid;
   *               otherwise, the field is valid
   */
  public void setValidationError(Field field, View view, String description) {
    // The label comes from a tag on the view; without it this does nothing. An error replaces the
    // label text with the message, and clearing restores the field label, or "" when the field has
    // no input.
    TextView label = (TextView) view.getTag(R.id.field_label_view);
    if (label != null) {
      if (description != null) {
        label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.android_indicator_input_error, 0, 0, 0);
        // Gap in pixels between the error icon and the message.
        label.setCompoundDrawablePadding(12);
        label.setText(description);
      } else {
        label.setText(field.hasInputField() ? field.getLabel() : "");
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
    }
  }

  /**
   * Get a string representation of the provided value
   *
   * @param value The value
   * @return A string representation of the value, or null if it is not a primitive
   */
  public String valueToString(Context context, Field field, JsonElement value) {
    String s = null;
    // Numbers and booleans come back in string form. Objects, arrays and JSON null give null.
    if (value.isJsonPrimitive()) {
      s = value.getAsString();
    }
    return s;
  }

  /**
   * Gets a human readable string representation of the provided value.
   * Usually just a wrapper for valueToString but expected to do further transformations to
   * convert computer relevant values into their human relevant counterparts.
   */
  public String humanReadableString(Context context, Field field, JsonElement value) {
    return valueToString(context, field, value);
  }

  /**
   * Get the field type that corresponds to the provided code
   *
   * @param code The type's code value
   * @return An instance of the field type
   */
  public static FieldType fromCode(String code) throws InvalidFieldTypeCodeException {
    try {
      // Reflection needs a public no-argument constructor on each registered class. Instantiation
      // and access failures are wrapped in InvalidFieldTypeCodeException.
      Class<? extends FieldType> type = FIELD_TYPES.get(code);
      if (type == null) {
        throw new InvalidFieldTypeCodeException(
            new InstantiationException("Unknown field type code: " + code));
      }
      return type.newInstance();
    } catch(InstantiationException e) {
      e.printStackTrace();
      throw new InvalidFieldTypeCodeException(e);
    } catch(IllegalAccessException e) {
      e.printStackTrace();
      throw new InvalidFieldTypeCodeException(e);
    }
  }

  public void startValidateTask(View view, Field field) {
    ValidationTask validation = new ValidationTask(view, field) {
      @Override
      protected void onPostExecute(Map<Pair<View, Field>, String> result) {
        // Only the first entry of the result map is applied, so the result must hold at least one
        // entry.
        Map.Entry<Pair<View, Field>, String> v = (Map.Entry<Pair<View, Field>, String>)result.entrySet().toArray()[0];
        setValidationError(v.getKey().second, v.getKey().first, v.getValue());
      }
    };
    validation.execute();
  }

  protected View configureView(Field field, View view) {
    // Uses the view's unkeyed tag slot; keyed tags such as field_value are separate and
    // unaffected.
    view.setTag(field.getCode());
    return view;
  }

  protected EditText configureEditText(Field field, EditText view,
      final IFieldTypeCallbacks callbacks) {
    return configureEditText(field, view, new ValueTextWatcher(view, new StringSerializer()), callbacks);
  }

  /**
   * Without an inputType argument, the EditText keeps its existing input type unless the field is
   * not editable.
   */
  protected EditText configureEditText(final Field field, EditText view, TextWatcher watcher,
      final IFieldTypeCallbacks callbacks) {
    view.setHint(field.getPlaceholder());
    if (!field.getEditable()) {
      view.setInputType(InputType.TYPE_NULL);
    }
    view = (EditText) configureView(field, view);
    // The watcher keeps the value tag current on each edit, but onValueChanged fires only when
    // focus leaves the view.
    view.addTextChangedListener(watcher);
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          callbacks.onValueChanged(FieldType.this, field, v);
        }
      }
    });
    return view;
  }

  protected EditText configureEditText(Field field, EditText view, int inputType,
      final IFieldTypeCallbacks callbacks) {
    return configureEditText(field, view, inputType,
        new ValueTextWatcher(view, new StringSerializer()), callbacks);
  }

  protected EditText configureEditText(final Field field, EditText view, int inputType,
      TextWatcher watcher, final IFieldTypeCallbacks callbacks) {
    view.setHint(field.getPlaceholder());
    // Non-editable fields get TYPE_NULL, so no soft keyboard is shown for them.
    if (field.getEditable()) {
      view.setInputType(inputType);
    } else {
      view.setInputType(InputType.TYPE_NULL);
    }
    view = (EditText) configureView(field, view);
    view.addTextChangedListener(watcher);
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          callbacks.onValueChanged(FieldType.this, field, v);
        }
      }
    });
    return view;
  }

  /**
   * A null time gives 00:00. A null date falls back to Calendar.set(0, 0, 0) as a placeholder.
   * Seconds and milliseconds are not reset, so with a null date they keep the current clock's
   * values. time must hold at least two entries.
   */
  protected static Date combineDateTime(Date date, Integer[] time) {
    Calendar d = Calendar.getInstance();
    if (date != null) {
      d.setTime(date);
    } else {
      d.set(0, 0, 0);
    }
    int hour = 0;
    int minute = 0;
    if (time != null) {
      hour = time[0];
      minute = time[1];
    }
    d.set(Calendar.HOUR_OF_DAY, hour);
    d.set(Calendar.MINUTE, minute);
    return d.getTime();
  }
}
