/*
 * Builds the rows of a conversation list from transactions. getView picks a layout from the form
 * version: chat forms reuse a message-card layout whose margins, date alignment and text style
 * change with direction and fixed-width setting, and other forms get a freshly inflated card with
 * one entry per visible field. Both paths take their timestamp from createTimeString and turn text
 * into links through Presenter.linkify with the client key from the injected mConfig. So mConfig
 * must be injected before any row is drawn. The constructor also reads an optional regex string
 * from the stored identity's custom JSON.
 */
package com.tordevio.app.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevio.app.DatePresenter;
import com.tordevio.app.Prefs;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.type.InvalidFieldTypeCodeException;
import com.tordevio.sdk.util.CheckableFrameLayout;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import javax.inject.Inject;

/**
 * Customized list adapter that turns the items in a ListView into the specified layout
 */
public class ConversationDetailAdapter extends InjectingArrayAdapter<Tx> {
    /**
     * Direction is compared case-insensitively; any other value, including null, is laid out as
     * outbound.
     */
    private static final String INBOUND = "inbound";

    protected Context mContext;
    protected List<Tx> mItems;
    /**
     * Supplies the log tag and the client key that linkify uses for every row; it is filled by
     * injection, not by the constructor.
     */
    @Inject protected IConfig mConfig;
    /**
     * Stays null unless the identity's custom JSON has an "android_internal_url_regex" entry.
     */
    protected String mCustomRegex = null;

    /**
     * Public Constructor
     *
     * @param context
     * @param items   Contains the data to be displayed in the ListView
     */
    public ConversationDetailAdapter(Context context, List<Tx> items) {
        // The resource id is 0 because getView inflates its own layouts rather than relying on the
        // base adapter's.
        super(context, 0, items);
        mContext = context;
        mItems = items;
        JsonObject jobj = Prefs.getIdentity(context).getCustom();
        if (jobj != null && jobj.get("android_internal_url_regex") != null) {
            mCustomRegex = jobj.get("android_internal_url_regex")
                    .getAsString();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Tx item = mItems.get(position);

        // Non-chat forms are shown as a list of their fields
        boolean is_chat = item.getFormVersion().isChatForm();
        View view;
        // The field-list path ignores convertView and inflates a new view on every call, so those
        // rows are never recycled.
        if (!is_chat) {
            view = createFieldListView(item);
        } else {
            // A recycled row is reused only if it is a CheckableFrameLayout; anything else is
            // replaced by a fresh message layout.
            if (convertView == null || !(convertView instanceof CheckableFrameLayout)) {
                convertView = LayoutInflater.from(getContext()).
                        inflate(R.layout.list_item_transaction_message, null);
            }

            Log.d(mConfig.getTag(), "Direction: " + item.getDirection());

            Presenter p = new Presenter(convertView);
            Resources res = getContext().getResources();

            RelativeLayout messageCard = (RelativeLayout) convertView.findViewById(R.id.layout_message_card);

            FrameLayout.LayoutParams lparams =
                    (FrameLayout.LayoutParams) messageCard.getLayoutParams();

            // Inbound cards get the wider direction margin on the left and outbound cards get it
            // on the right, so messages sit on opposite sides. Both branches set all four margins,
            // which overwrites whatever a recycled row held.
            if (INBOUND.equalsIgnoreCase(item.getDirection())) {
                lparams.setMargins((int) res.getDimension(R.dimen.message_direction_margin),
                        (int) res.getDimension(R.dimen.list_item_bottom_margin),
                        (int) res.getDimension(R.dimen.activity_horizontal_margin),
                        (int) res.getDimension(R.dimen.label_bottom_margin));
            } else {
                lparams.setMargins((int) res.getDimension(R.dimen.activity_horizontal_margin),
                        (int) res.getDimension(R.dimen.list_item_bottom_margin),
                        (int) res.getDimension(R.dimen.message_direction_margin),
                        (int) res.getDimension(R.dimen.label_bottom_margin));
            }

            TextView excerpt = (TextView) convertView
                    .findViewById(R.id.label_excerpt);
            // Resets the line limit, since a recycled row may carry a limit set elsewhere.
            excerpt.setMaxLines(Integer.MAX_VALUE);

            // Fixed-width chat shows monospace text that scrolls sideways, plus a divider and a
            // show-more button that opens the full body. The else branch undoes each of these
            // settings, because a recycled row may come from a fixed-width item.
            if (item.getFormVersion().isFixedWidthChat()) {
                excerpt.setTypeface(Typeface.MONOSPACE);
                excerpt.setHorizontallyScrolling(true);
                excerpt.setHorizontalFadingEdgeEnabled(true);
                excerpt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                excerpt.setMovementMethod(new ScrollingMovementMethod());
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                View show_more = convertView.findViewById(R.id.show_more);
                show_more.setVisibility(View.VISIBLE);
                show_more.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The full body goes in the extra; the title is the contact's name if
                        // there is a contact, otherwise the form name unless the form hides it,
                        // and otherwise no title extra is sent.
                        Intent intent = new Intent(mContext, MessageDisplayActivity.class);
                        intent.putExtra("MESSAGE_BODY_KEY",
                                item.toString(ConversationDetailAdapter.this.getContext()));
                        if (item.getContact() != null) {
                            intent.putExtra("MESSAGE_TITLE_KEY",
                                    item.getContact().getName());
                        } else if (!item.getFormVersion().getHideName()) {
                            intent.putExtra("MESSAGE_TITLE_KEY",
                                    item.getFormVersion().getName());
                        }
                        ConversationDetailAdapter.this.mContext.startActivity(intent);
                    }
                });
            } else {
                excerpt.setTypeface(Typeface.DEFAULT);
                excerpt.setHorizontallyScrolling(false);
                excerpt.setHorizontalFadingEdgeEnabled(false);
                excerpt.setEllipsize(null);
                excerpt.setMovementMethod(null);
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
                View show_more = convertView.findViewById(R.id.show_more);
                show_more.setVisibility(View.GONE);
                show_more.setOnClickListener(null);
            }

            // Unsupported form versions show a fixed notice with the app name filled in and are
            // not linkified; supported ones show the item text with links.
            if (!item.getFormVersion().isSupported()) {
                excerpt.setText(String.format(
                        res.getString(R.string.message_unsupported_form_version_long),
                        res.getString(R.string.app_name)));
            } else {
                excerpt.setText(item.toString(getContext()));
                p.linkify(R.id.label_excerpt, mConfig.getClientKey());
            }

            TextView sentDate = (TextView) convertView.findViewById(R.id.label_sent_date);

            RelativeLayout.LayoutParams dparams =
                    (RelativeLayout.LayoutParams) sentDate.getLayoutParams();

            // addRule with 0 clears the opposite alignment first, so a recycled row never keeps
            // both left and right rules. Inbound dates align right and outbound dates align left.
            if (INBOUND.equalsIgnoreCase(item.getDirection())) {
                dparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                dparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                dparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                dparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            String dateStr = createTimeString(item, getContext());
            sentDate.setText(dateStr);

            TextView title = (TextView) convertView.findViewById(R.id.label_title);
            // Title and contact label are cleared on every bind, so values from a recycled row
            // never show.
            title.setText("");

            View contactView = convertView.findViewById(R.id.label_contact);
            contactView.setVisibility(View.GONE);

            view = convertView;
        }

        return view;
    }

    /**
     * Creates the date/time string to show in the text label for the transaction item
     *
     * @param item    the transaction item to display
     * @param context the current context
     * @return String with the formatted date/time setting for the device
     */
    protected String createTimeString(Tx item, Context context) {
        String output;
        // While the item is still sending, a "sending" label replaces the timestamp.
        if (item.isSending()) {
            output = context.getResources().getString(R.string.label_sending);
        } else {
            // The composed time is formatted with the device's own date and time formats through
            // DatePresenter's yesterday/today rule.
            output = DatePresenter.formatToYesterdayOrToday(
                    DateFormat.getDateFormat(context),
                    DateFormat.getTimeFormat(context),
                    item.getComposedAt());
        }

        return output;
    }

    /**
     * Creates a card view listing the visible fields of the transaction item, each with its
     * label and human readable value beneath.
     *
     * @param item      the transaction item to display
     * @return view containing the fields and information to display
     */
    protected View createFieldListView(Tx item) {
        // Inflated with a null parent on each call; the card and its field rows are built from
        // scratch.
        View convertView = LayoutInflater.from(getContext())
                .inflate(R.layout.transaction_field_container, null);

        LinearLayout card = (LinearLayout) convertView.findViewById(R.id.field_container_card);
        ViewGroup container = (ViewGroup) convertView.findViewById(R.id.field_container);
        TextView timeView = (TextView) convertView.findViewById(R.id.field_timestamp);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) card.getLayoutParams();
        Resources res = getContext().getResources();
        // Unlike chat cards, the side away from the direction uses
        // message_direction_opposite_margin instead of the activity margin.
        if (INBOUND.equalsIgnoreCase(item.getDirection())) {
            params.setMargins((int) res.getDimension(R.dimen.message_direction_margin),
                    (int) res.getDimension(R.dimen.list_item_bottom_margin),
                    (int) res.getDimension(R.dimen.message_direction_opposite_margin),
                    (int) res.getDimension(R.dimen.label_bottom_margin));
        } else {
            params.setMargins((int) res.getDimension(R.dimen.message_direction_opposite_margin),
                    (int) res.getDimension(R.dimen.list_item_bottom_margin),
                    (int) res.getDimension(R.dimen.message_direction_margin),
                    (int) res.getDimension(R.dimen.label_bottom_margin));
        }
        // The params object is assigned back to the card after its margins change.
        card.setLayoutParams(params);

        String dateStr = createTimeString(item, getContext());
        timeView.setText(dateStr);

        for (Field field : item.getFormVersion().getFields()) {
            // A field is skipped when hidden or when its code has no key in the data. A key that
            // is present still falls through to the value checks below.
            if (!field.getVisible() || !item.getData().containsKey(field.getCode())) {
                // skip hidden fields, and fields with no data
                continue;
            }

            String label = field.getLabel();

            JsonElement value = item.getValue(field.getCode());
            String valueStr = "";
            if (value != null) {
                // A conversion error is only printed, so valueStr stays "" and the blank-value
                // rule below decides whether the field is shown.
                try {
                    valueStr = field.getFieldType().humanReadableString(getContext(), field, value);
                } catch (InvalidFieldTypeCodeException e) {
                    e.printStackTrace();
                }
            }
            // Null or whitespace-only text counts as empty: a value of "  " trims to length 0 and
            // is shown as a blank entry only if the field is visible when empty.
            if (valueStr == null || valueStr.trim().length() == 0) {
                if (!field.getVisibleIfEmpty()) {
                    continue;
                }
            }

            View fieldView = LayoutInflater.from(getContext())
                    .inflate(R.layout.transaction_field_detail, null);

            TextView labelView = (TextView) fieldView.findViewById(R.id.field_label);
            TextView valueView = (TextView) fieldView.findViewById(R.id.field_text);

            labelView.setText(label);
            valueView.setText(valueStr);

            Presenter p = new Presenter(fieldView);
            // Each field value gets its own Presenter, so links are detected per field.
            p.linkify(R.id.field_text, mConfig.getClientKey());

            container.addView(fieldView);
        }

        return convertView;
    }
}
