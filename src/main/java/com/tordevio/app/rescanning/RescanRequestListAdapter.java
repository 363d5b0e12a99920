/*
 * Array adapter that fills the shared document row layout with one rescan request per row; every
 * field is set on each call because rows are reused. The page-count badge, the types text and the
 * date fall back to empty text when the request lacks them, and each row is marked as a rescan
 * with a red-tinted warning icon.
 */
package com.tordevio.app.rescanning;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.inject.Inject;

/**
 * Rows of the rescan request list, laid out like sent documents: the document's thumbnail and
 * page count, its types, the load number, the notes and the date of the request.
 */
public class RescanRequestListAdapter extends InjectingArrayAdapter<RescanRequest> {
    @Inject protected ImageLoader mImageLoader;

    public RescanRequestListAdapter(Context context, List<RescanRequest> requests) {
        super(context, R.layout.list_item_document, requests);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item_document, parent, false);
        RescanRequest request = getItem(position);

        NetworkImageView thumbnail = (NetworkImageView) view.findViewById(R.id.image_thumbnail);
        thumbnail.setDefaultImageResId(R.drawable.ic_holo_light_custom_content_document_large);
        thumbnail.setImageUrl(request.getThumbnailUrl(), mImageLoader);

        TextView pageCount = (TextView) view.findViewById(R.id.badge_page_count);
        // The badge shows the number of pages, e.g. "3" for three, and stays blank when the page
        // list is null.
        pageCount.setText(request.getDocumentPages() == null ? "" : String.valueOf(request.getDocumentPages().size()));

        ((TextView) view.findViewById(R.id.document_type)).setText(RescanRequestDetailFragment.joinDocumentTypes(request));

        // Label and value are shown or hidden together, so a row without a load number shows
        // neither.
        int loadVisibility = request.getLoadNumber() != null ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.label_load_number).setVisibility(loadVisibility);
        TextView loadNumber = (TextView) view.findViewById(R.id.load_number);
        loadNumber.setVisibility(loadVisibility);
        loadNumber.setText(request.getLoadNumber());

        ((TextView) view.findViewById(R.id.confirmation_number)).setText(request.getNotes());
        ((TextView) view.findViewById(R.id.sent_date)).setText(request.getCreatedAt() == null ? ""
                : new SimpleDateFormat("M/d h:mm a").format(request.getCreatedAt()));

        // The layout's rescan icon is hidden and its rescan text shown; the status icon becomes a
        // warning tinted red with SRC_IN, which keeps the icon's shape and replaces its colour.
        view.findViewById(R.id.icon_rescan).setVisibility(View.GONE);
        view.findViewById(R.id.rescan_text).setVisibility(View.VISIBLE);
        ImageView status = (ImageView) view.findViewById(R.id.icon_status);
        status.setImageResource(R.drawable.ic_warning_small);
        status.setColorFilter(getContext().getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
        return view;
    }
}
