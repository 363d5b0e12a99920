/*
 * ArrayAdapter that shows each load as a short row, and can find a load's row by its id. Each row
 * has the shipper and consignee city/state, the order number and a marker for the current load.
 * getView reuses convertView when one is given, and inflates and caches child views in a
 * ViewHolder tag only for new rows. It then fills those views from the load at that position.
 */
package com.tordevio.app.loads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;

import java.util.List;

public class BriefLoadListAdapter extends ArrayAdapter<Load> {

	/**
	 * getView reads rows from this list, while getCount and getItem go through ArrayAdapter, which
	 * was given the same list.
	 */
	protected final List<Load> mLoads;
	
	public BriefLoadListAdapter(final Context context, final List<Load> loads) {
		super(context, R.layout.list_item_load_brief, loads);
		mLoads = loads;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the layout params on the XML root are not applied.
			rowView = inflater.inflate(R.layout.list_item_load_brief, null);
			
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.shipper = (TextView) rowView.findViewById(R.id.short_shipper);
			viewHolder.consignee = (TextView) rowView.findViewById(R.id.short_consignee);
			viewHolder.loadNumber = (TextView) rowView.findViewById(R.id.label_load_number);
			viewHolder.currentIndicator = rowView.findViewById(R.id.current_indicator);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		Load load = mLoads.get(position);
        // Visibility is set in both branches because a recycled row may still show the previous
        // load's state.
        if(load.getShipper() != null){
		    holder.shipper.setVisibility(View.VISIBLE);
		    holder.shipper.setText(load.getShipper().getCityState());
            }
        else {
            holder.shipper.setVisibility(View.GONE);
            }
        if(load.getConsignee() != null){
		    holder.consignee.setVisibility(View.VISIBLE);
		    holder.consignee.setText(load.getConsignee().getCityState());
            }
        else{
            holder.consignee.setVisibility(View.GONE);
        }

		holder.loadNumber.setText(load.getOrderNumber());

		// INVISIBLE, unlike GONE, keeps the marker's space, so rows stay aligned whether or not
		// the load is current.
		holder.currentIndicator.setVisibility(load.getCurrent() ? View.VISIBLE : View.INVISIBLE);
		return rowView;
	}

	static class ViewHolder {
		public TextView shipper;
		public TextView consignee;
		public TextView loadNumber;
		public View currentIndicator;
	}

	/**
	 * Linear scan by id; for ids [a, b, c], "c" gives 2 and an unknown id gives -1. loadId must
	 * not be null.
	 */
	public int getPosition(String loadId) {
		for (int i = 0; i < getCount(); i++) {
			if (loadId.equals(getItem(i).getId())) {
				return i;
			}
		}
		return -1;
	}
}
