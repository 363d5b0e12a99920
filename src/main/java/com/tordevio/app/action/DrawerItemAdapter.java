/*
 * Binds DrawerItem rows into the list_item_drawer layout for one drawer page. Each getView sets
 * every part of a row (label, icon, count, arrow and alpha), so a recycled row never keeps another
 * item's state. The unread count is shared by the whole adapter, but only the MESSAGES row shows
 * it. isEnabled follows each item's disabled flag.
 */
package com.tordevio.app.action;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;
import com.tordevio.sdk.util.res.ResourceManager;

import java.util.List;

import javax.inject.Inject;

/**
 * Rows of one drawer page: the action's icon (once the resource manager has it cached), its
 * label, the unread count on the messages entry and an arrow on submenus. Disabled entries are
 * dimmed and can't be clicked.
 */
public class DrawerItemAdapter extends InjectingArrayAdapter<DrawerItem> {
    @Inject protected ResourceManager mResourceManager;
    /**
     * Null until a count is loaded; a null or zero count hides the badge.
     */
    protected Integer mUnreadCount;

    public DrawerItemAdapter(Context context, List<DrawerItem> items) {
        super(context, R.layout.list_item_drawer, items);
    }

    public void setUnreadCount(Integer count) {
        mUnreadCount = count;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false so the list asks isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isDisabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item_drawer, parent, false);
        DrawerItem item = getItem(position);

        ((TextView) view.findViewById(R.id.drawer_item_label)).setText(item.getLabel());

        ImageView icon = (ImageView) view.findViewById(R.id.drawer_item_icon);
        BitmapDrawable drawable = null;
        if (item.getAction().getIcon() != null) {
            // The icon is picked for the screen's density; a null drawable hides the icon with
            // INVISIBLE, which keeps its space so the labels stay lined up.
            int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
            drawable = mResourceManager.loadCachedBitmapDrawable(item.getAction().getIcon().forDensity(densityDpi));
        }
        icon.setImageDrawable(drawable);
        icon.setVisibility(drawable != null ? View.VISIBLE : View.INVISIBLE);

        TextView count = (TextView) view.findViewById(R.id.drawer_item_count);
        // Example: a MESSAGES row with count 5 shows "5"; a count of 0 or null, or any other row
        // type, clears the text and hides the badge.
        boolean showCount = item.getType() == Action.Type.MESSAGES && mUnreadCount != null && mUnreadCount > 0;
        count.setText(showCount ? String.valueOf(mUnreadCount) : "");
        count.setVisibility(showCount ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.drawer_item_arrow).setVisibility(item.isSubmenu() ? View.VISIBLE : View.GONE);
        view.setAlpha(item.isDisabled() ? 0.4f : 1f);
        return view;
    }
}
