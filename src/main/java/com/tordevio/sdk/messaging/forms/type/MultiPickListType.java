/*
 * Multi-select pick-list field. createView builds a ListView with a MultiPickListAdapter over the
 * options from PickListType.getOptions, inside a FrameLayout of fixed height. Selection changes
 * arrive in onSelected, which stores a JsonArray of the selected option values as the
 * R.id.field_value tag on the root view and notifies IFieldTypeCallbacks. setSelectedValues
 * restores a saved array by finding the list through R.id.value_list. valueToString and
 * humanReadableString turn a stored array into joined option values or labels.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.util.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiPickListType extends FieldType 
        implements Parcelable, AdapterView.OnItemClickListener, MultiPickListAdapter.Callbacks  {
    public static final String CODE = "MULTI-PICK-LIST";

    protected Context mContext;
    protected Field mField;
    protected IFieldTypeCallbacks mCallbacks;

    protected ListView mListView = null;
    protected View mRootView = null;

    @Override
    public View createView(Context context, Field field, 
            IFieldTypeCallbacks callbacks) { 
        mContext = context;
        mField = field;
        mCallbacks = callbacks;
        mListView = new ListView(context);
        // Allows several rows to be checked at once.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mListView.setScrollContainer(false);

        List<JsonObject> objects = new ArrayList<JsonObject>();
        for(JsonElement e: PickListType.getOptions(field)) {
            // Every option must be a JSON object; Gson throws for any other element.
            objects.add(e.getAsJsonObject());
        }
        mListView.setAdapter(new MultiPickListAdapter(context, mField, objects, this));
        // This id lets setSelectedValues find the list from the root view.
        mListView.setId(R.id.value_list);

        FrameLayout ll = new FrameLayout(context);
        ll.addView(mListView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 
                PickListType.getDesiredListViewHeight(mListView)));
        ll.setScrollContainer(false);
        mRootView = ll;
        return mRootView;
    }

    @Override
    public String validate(View view, Field field) {
        // The string value is split on ", " into one token per selected value, so "a, b" becomes
        // ["a", "b"]. A null value passes null tokens to field.validate.
        String value = this.getValue(view, field);
        Log.d("eleos-mob-sdk.messaging", "Validating field; code=" + 
                field.getCode() + " value=" + value);
        String[] tokens = null;
        if (value != null) {
            tokens = value.split(", ");
        }
        return field.validate(tokens);
    }

    /**
     * Joins the values of the pick list options matching the entries of the
     * given JSON array with ", ". Entries without a matching option are skipped;
     * a value that is not an array gives an empty string.
     */ 
    @Override
    public String valueToString(Context context, Field field, JsonElement value) {
        List<JsonElement> opts = PickListType.getOptions(field);
        JsonArray arr;

        try { 
            // Gson throws for any element that is not an array. That case falls back to an empty
            // array, so the result is "".
            arr = value.getAsJsonArray();
        } catch(Exception e) { 
            arr = new JsonArray();
        }

        List<String> vals = new ArrayList<String>();
        for (int i = 0; i < arr.size(); i++) {
            try {
                // An entry that cannot be read or looked up is logged and skipped. Later entries
                // are still handled.
                JsonElement e = PickListType.findByValue(opts, arr.get(i).getAsString());
                if (e != null) { 
                    // The output uses the matched option's "value" string.
                    vals.add(e.getAsJsonObject().get("value").getAsString());
                }
            } catch(Exception e) { 
                Log.e("eleos-mob-sdk.messaging", "Invalid value: field=" + field.getCode() +
                      ", val=" + arr.get(i).toString());
            }
        }

        return vals.size() > 0 ? Strings.join(vals, ", ") : "";
    }

    @Override
    public String humanReadableString(Context context, Field field, JsonElement value) {
        List<JsonElement> opts = PickListType.getOptions(field);
        // JSON null gives "", and so does an array in which no entry matches an option.
        if (!value.isJsonNull()) {
            JsonArray arr = value.getAsJsonArray();
            List<String> vals = new ArrayList<String>();
            for (int i = 0; i < arr.size(); i++) {
                JsonElement e = PickListType.findByValue(opts, arr.get(i).getAsString());
                if (e != null) { 
                    // Read as the pick list shows it: a missing or JSON-null label gives "".
                    vals.add(PickListAdapter.getLabel(e.getAsJsonObject()));
                }
            }
            if (vals.size() > 0) { 
                return Strings.join(vals, ", ");
            }
        }

        return "";
    }

    /**
     * Clicking a row toggles it through the adapter, which then calls onSelected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MultiPickListAdapter) mListView.getAdapter()).toggleSelectedPosition(position);
    }

    /**
     * Only adds selections and never clears one. Each option whose "value" appears in the array is
     * toggled on, and every toggle fires onSelected. For example, values ["b"] with options a, b,
     * c select position 1.
     */
    public static void setSelectedValues(Field field, View fieldView, JsonArray values) { 
        ListView v = (ListView) fieldView.findViewById(R.id.value_list);

        Set<String> valueSet = new HashSet<String>();
        // The values are collected as strings in a set, so duplicates collapse and each option
        // needs only one lookup.
        for (JsonElement e: values) { 
            valueSet.add(e.getAsString());
        }

        List<JsonElement> opts = PickListType.getOptions(field);
        for (int i = 0; i < opts.size(); i++) { 
            if (valueSet.contains(opts.get(i).getAsJsonObject().get("value").getAsString())) {
                ((MultiPickListAdapter) v.getAdapter()).toggleSelectedPosition(i, true);
            }
        }
    }

    @Override 
    public void onSelected(List<JsonObject> values) {
        MultiPickListAdapter adapter = (MultiPickListAdapter) mListView.getAdapter();
        JsonArray arr = new JsonArray();
        for(JsonObject o: values) {
            arr.add(new JsonPrimitive(adapter.getValue(o)));
        }
        mRootView.setTag(R.id.field_value, arr);
        
        // The owner is notified on every toggle, including the toggles made by setSelectedValues.
        mCallbacks.onValueChanged(this, mField, mRootView);
    } 

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }

    private MultiPickListType(Parcel in) { }

    /**
     * Lets Android rebuild the type from a Parcel. It creates an instance with no state.
     */
    public static final Parcelable.Creator<MultiPickListType> CREATOR =
            new Parcelable.Creator<MultiPickListType>() {
        @Override
        public MultiPickListType createFromParcel(Parcel source) {
            return new MultiPickListType(source);
        }

        @Override
        public MultiPickListType[] newArray(int size) {
            return new MultiPickListType[size];
        }
    };

    public MultiPickListType() { }
}
