/*
 * Turns loads and rescan requests into list rows. fromLoads builds one LOAD item per load, paired
 * with that load's rescan request if it has one, and can add a trailing history-link row. getView
 * then renders each item by its type. Load rows reuse convertView through a ViewHolder kept in the
 * view tag. History-link rows are inflated fresh with no tag, so getLoadView never reuses one as a
 * load row. getPosition maps a load id back to its row index.
 */
package com.tordevio.app.loads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.RescanRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LoadListAdapter extends ArrayAdapter<LoadListItem> {
  protected final List<LoadListItem> mListItems;

  /**
   * Builds one item per load in input order. When showHistoryLink is true it adds a history-link
   * item last. Both lists are iterated directly, so neither may be null.
   */
  public static LoadListAdapter fromLoads(Context context, List<Load> loads, List<RescanRequest> rescanRequests, boolean showHistoryLink) {
    LinkedList<LoadListItem> listItems = new LinkedList<LoadListItem>();
    // let's do a hashmap so we don't loop rescans for each load
    Map<String, RescanRequest> loadRescanRequests = new HashMap<String, RescanRequest>();
    // Indexes requests by client load id, so matching costs one map lookup per load. If two
    // requests share an id, the later one wins.
    for (RescanRequest req : rescanRequests) {
      loadRescanRequests.put(req.getClientLoadId(), req);
    }

    for (Load load : loads) {
      RescanRequest req = null;
      // A load's id is matched against the request's client load id. Loads with no entry get a
      // null request, and their rescan icon stays hidden.
      if (loadRescanRequests.containsKey(load.getId())) {
        req = loadRescanRequests.get(load.getId());
      }
      listItems.add(LoadListItem.load(load, req));
    }

    if (showHistoryLink) {
      listItems.addLast(LoadListItem.historyLink());
    }

    return new LoadListAdapter(context, listItems);
  }

  public LoadListAdapter(Context context, List<LoadListItem> listItems) {
    super(context, R.layout.list_item_load, listItems);
    // Keeps the same list handed to ArrayAdapter, so getView reads the adapter's own backing items
    // by position.
    mListItems = listItems;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LoadListItem item = mListItems.get(position);
    View loadView;

    switch (item.getItemType()) {
      case LOAD:
      Load load = item.getLoad();
      loadView = getLoadView(load, item.getRescanRequest() != null, convertView);
      break;

      case HISTORY_LINK:
      loadView = getHistoryLinkView();
      break;

      default:
      // Any item type other than LOAD or HISTORY_LINK throws.
      throw new RuntimeException("Invalid LoadListItem Type");
    }

    return loadView;
  }

  protected View getHistoryLinkView() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The history row is inflated anew on every call and never tagged.
    return inflater.inflate(R.layout.list_item_history_link, null);
  }

  protected View getLoadView(Load load, boolean hasRescanRequest, View convertView) {
    View rowView = convertView;
    // A recycled view without a tag, such as an old history-link row, cannot be reused, so a fresh
    // load row is inflated and its holder attached.
    if (rowView == null || convertView.getTag() == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.list_item_load, null);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.customerName = (TextView) rowView.findViewById(R.id.customer_name);
      viewHolder.shipper = (TextView) rowView.findViewById(R.id.short_shipper);
      viewHolder.consignee = (TextView) rowView.findViewById(R.id.short_consignee);
      viewHolder.loadNumber = (TextView) rowView.findViewById(R.id.load_number);
      viewHolder.displayIdentifierTitle = (TextView) rowView.findViewById(R.id.display_identifier_title);
      viewHolder.pickup = (TextView) rowView.findViewById(R.id.pickup);
      viewHolder.pickupTitle = (TextView) rowView.findViewById(R.id.pickup_title);
      viewHolder.status = (TextView) rowView.findViewById(R.id.status);
      viewHolder.loadStatusTitle = (TextView) rowView.findViewById(R.id.load_status_title);
      viewHolder.rescanRequestIcon = (ImageView) rowView.findViewById(R.id.rescan_request);
      viewHolder.currentIndicator = rowView.findViewById(R.id.current_indicator);
      rowView.setTag(viewHolder);
    }

    ViewHolder holder = (ViewHolder) rowView.getTag();

    // Each optional field sets its visibility both ways, because a recycled row may still hide a
    // field that this load has.
    if (load.getCustomerName() != null) {
      holder.customerName.setVisibility(View.VISIBLE);
      holder.customerName.setText(load.getCustomerName());
    } else {
      holder.customerName.setVisibility(View.GONE);
    }

    if (load.getShipper() != null) {
      holder.shipper.setVisibility(View.VISIBLE);
      holder.shipper.setText(load.getShipper().getCityState());
    } else {
      holder.shipper.setVisibility(View.GONE);
    }

    if (load.getConsignee() != null) {
      holder.consignee.setVisibility(View.VISIBLE);
      holder.consignee.setText(load.getConsignee().getCityState());
    } else {
      holder.consignee.setVisibility(View.GONE);
    }

    holder.loadNumber.setText(load.getDisplayIdentifier());
    holder.status.setText(load.getLoadStatusLabel());
    // INVISIBLE rather than GONE keeps the indicator's space, so rows stay aligned whether or not
    // the load is current.
    holder.currentIndicator.setVisibility(load.getCurrent() ? View.VISIBLE : View.INVISIBLE);

    // Each title falls back to a default string resource when the load gives none.
    if (load.getLoadStatusTitle() != null) {
        holder.loadStatusTitle.setText(load.getLoadStatusTitle());
    } else {
      holder.loadStatusTitle.setText(rowView.getResources().getString(R.string.label_status));
    }

    if (load.getDisplayIdentifierTitle() != null) {
      holder.displayIdentifierTitle.setText(load.getDisplayIdentifierTitle());
    } else {
      holder.displayIdentifierTitle.setText(rowView.getResources().getString(R.string.label_load_number));
    }

    if (load.getPickupTitle() != null) {
      holder.pickupTitle.setText(load.getPickupTitle());
    } else {
      holder.pickupTitle.setText(rowView.getResources().getString(R.string.label_pickup));
    }

    if (hasRescanRequest) {
      holder.rescanRequestIcon.setVisibility(View.VISIBLE);
    } else {
      holder.rescanRequestIcon.setVisibility(View.GONE);
    }

    // Pickup shows the shipper window's start in UTC as "M/d HH:mm"; for example, March 5 at 14:30
    // UTC becomes "3/5 14:30". Any missing piece leaves an empty string, which also clears stale
    // text in a recycled row.
    String pickupText = "";
    if (load.getShipper() != null && load.getShipper().getTimeWindow() != null) {
      Date date = load.getShipper().getTimeWindow().getFrom();
      if (date != null) {
        SimpleDateFormat formatter = new SimpleDateFormat("M/d HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        pickupText = formatter.format(date);
      }
    }
    holder.pickup.setText(pickupText);

    return rowView;
  }

  /**
   * Scans rows in order, skips the history link, and returns the first row whose load id matches,
   * or -1 if none does. loadId must not be null, because equals is called on it.
   */
  public int getPosition(String loadId) {
    for (int i = 0; i < getCount(); i++) {
      LoadListItem item = getItem(i);
      if (item.getItemType() == LoadListItem.ItemType.LOAD
          && loadId.equals(item.getLoad().getId())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Cached child views of one load row, stored as the row's tag so a reused row skips the
   * findViewById calls.
   */
  static class ViewHolder {
    public TextView customerName;
    public TextView shipper;
    public TextView consignee;
    public TextView loadNumber;
    public TextView displayIdentifierTitle;
    public TextView pickup;
    public TextView pickupTitle;
    public TextView status;
    public TextView loadStatusTitle;
    public ImageView rescanRequestIcon;
    public View currentIndicator;
  }
}
