/*
 * Pick-list form field type: reads the options array from the field's metadata JSON and shows it
 * as a single-choice ListView inside a FrameLayout sized to fit all rows. Row taps and radio
 * clicks both go through PickListAdapter.setSelectedPosition. Its callback, onSelected, stores the
 * option's value on the root view's field_value tag and notifies IFieldTypeCallbacks. Static
 * helpers find options by their value string to turn stored values back into values or labels.
 * createView must run before onItemClick or onSelected, which use the fields it sets.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PickListType extends FieldType implements Parcelable, PickListAdapter.Callbacks, AdapterView.OnItemClickListener
{
    public static final String CODE = "PICK-LIST";

    protected Context mContext;
    protected Field mField;
    protected IFieldTypeCallbacks mCallbacks;

    protected View mRootView = null;
    protected ListView mListView = null;

    public View createView(Context context, Field field,
        IFieldTypeCallbacks callbacks)
    {
        mContext = context;
        mField = field;
        mCallbacks = callbacks;
        mListView = new ListView(context);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        mListView.setScrollContainer(false);

        List<JsonObject> objects = new ArrayList<JsonObject>();

        for (JsonElement e : getOptions(field)) {
            objects.add(e.getAsJsonObject());
        }

        mListView.setAdapter(new PickListAdapter(context, mField, objects, this));

        // Give the list view an id so it can be looked up later
        mListView.setId(R.id.value_list);

        // Put the list view into a layout with non-scrollable container
        FrameLayout ll = new FrameLayout(context);
        // The height is measured once, at creation, from the rows the adapter can draw at that
        // moment.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            getDesiredListViewHeight(mListView));

        ll.addView(mListView, lp);
        ll.setScrollContainer(false);
        mRootView = ll;
        return mRootView;

    }

    @Override
    public String valueToString(Context context, Field field, JsonElement value)
    {
        // Returns the matching option's value string, or null when no option matches or the lookup
        // fails.
        String val = null;
        JsonObject obj = valueToOption(field, value);
        if (obj!=null){
            val = obj.get("value").getAsString();
        }
        return val;
    }

    public JsonObject valueToOption(Field field, JsonElement value) {
        List<JsonElement> opts = getOptions(field);

        JsonObject object = null;
        try {
            // Any exception here, such as a null value or an option lacking a value member, is
            // caught and leaves the result null.
            JsonElement e = findByValue(opts, value.getAsString());
            if (e!=null) {
                object = e.getAsJsonObject();
            }
        } catch (Exception e) {}

        return object;
    }

    @Override
    public String humanReadableString(Context context, Field field, JsonElement value)
    {
        String label = null;
        List<JsonElement> opts = getOptions(field);

        // A JSON null or an unmatched value gives null rather than an empty label.
        if (!(value.isJsonNull())){
            JsonElement e = findByValue(opts, value.getAsString());

            if (e != null) {
                // Read as the pick list shows it: a missing or JSON-null label gives "".
                label = PickListAdapter.getLabel(e.getAsJsonObject());
            }
        }

        return label;
    }

    /**
     * Sends a row tap to the adapter so that row taps and radio clicks share one selection path.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((PickListAdapter)mListView.getAdapter()).setSelectedPosition(position);

    }

    // NOTE this also assumes the correct view is sent in
    public static void setSelectedValue(Field field, View fieldView, String value) {
        // Finds the list by the value_list id set in createView. The first option whose value
        // equals the string is selected, which fires onSelected as a user choice would; no match
        // leaves the selection unchanged.
        ListView v = (ListView)fieldView.findViewById(R.id.value_list);
        List<JsonElement> opts = getOptions(field);

        for (int i = 0; i < opts.size(); i++) {
            if (opts.get(i).getAsJsonObject().get("value").getAsString().equals(value)) {
                ((PickListAdapter)v.getAdapter()).setSelectedPosition(i);
                break;
            }
        }
    }

    public static int getDesiredListViewHeight(ListView listView) {
        int height = 0;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null)
        {
            View listItem = null;
            // The width is the list's current width, which is 0 before layout, in unspecified
            // mode, so each row reports its natural size.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            for (int i = 0, ii = listAdapter.getCount(); i < ii; i++)
            {
                // The previous row view is passed back as convertView, so one view is reused to
                // measure every row.
                listItem = listAdapter.getView(i, listItem, listView);

                if (i == 0) {
                    // Rows are inflated with no parent, so the first one gets explicit
                    // match-parent by wrap-content params before it is measured.
                    listItem.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
                }

                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                height += listItem.getMeasuredHeight();
            }

            if (listAdapter.getCount() > 0) {
                // Dividers sit only between rows: three 40px rows with 2px dividers give 120 + 2 *
                // 2 = 124.
                height = height + (listView.getDividerHeight() * (listAdapter.getCount()-1));
            }
        }

        return height;
    }

    public static List<JsonElement> getOptions(Field field) {
        // A missing metadata object, a missing options member or a non-array one gives an empty
        // list instead of null; otherwise the result is a new list of the array's elements.
        List<JsonElement> opts =  field.getMetadataJson() != null &&
        field.getMetadataJson().get("options") != null &&
        field.getMetadataJson().get("options").isJsonArray() ?
        Lists.newArrayList(field.getMetadataJson().get("options").getAsJsonArray().iterator()) :
        new ArrayList<JsonElement>();

        return opts;
    }

    public static JsonElement findByValue(List<JsonElement> options, final String value) {
        // Returns the first option whose value string equals the argument, or null when none does;
        // an option without a value member throws.
        return Iterables.find(options, new Predicate<JsonElement>() {
            @Override
            public boolean apply(JsonElement input) {
                return input.getAsJsonObject().get("value").getAsString().equals(value);
            }
        }, null);
    }

    /**
     * Unlike PickListAdapter.getLabel, this reads the member directly, with no empty-string
     * fallback.
     */
    public String getLabel(JsonObject object) {
        return object.get("label").getAsString();
    }
    public String getValue(JsonObject object) {
        return object.get("value").getAsString();
    }

    public void onSelected(JsonObject value) {
        PickListAdapter adapter = (PickListAdapter)mListView.getAdapter();
        // Uses the adapter's reader, so an option without a value is stored as the empty string.
        String val = adapter.getValue(value);
        adapter.getLabel(value);

        mRootView.setTag(R.id.field_value, new StringSerializer().serialize(val));
        // The root view, not the ListView, carries the value tag and is the view passed to the
        // callback.
        mCallbacks.onValueChanged(this, mField, mRootView);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
    }

    public PickListType()
    {
    }

    private PickListType(Parcel in)
    {
    }

    public static final Parcelable.Creator<PickListType> CREATOR = new Parcelable.Creator<PickListType>()
    {

        @Override
        public PickListType createFromParcel(Parcel source)
        {
            return new PickListType(source);
        }

        @Override
        public PickListType[] newArray(int size)
        {
            return new PickListType[size];
        }
    };

}
