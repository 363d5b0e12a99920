/*
 * Array adapter that fills a reused or newly inflated page row with the page's thumbnail, loaded
 * through an injected Volley ImageLoader, and its page number.
 */
package com.tordevio.app.rescanning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.RescanDocumentPage;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import java.util.List;

import javax.inject.Inject;

/**
 * The pages of the document a rescan request is about, each with its thumbnail and number.
 */
public class RescanRequestDetailAdapter extends InjectingArrayAdapter<RescanDocumentPage> {
    @Inject protected ImageLoader mImageLoader;

    public RescanRequestDetailAdapter(Context context, List<RescanDocumentPage> pages) {
        super(context, R.layout.list_item_document_detail_page, pages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows scrolled off screen come back as convertView and are refilled, so every field is
        // set on each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item_document_detail_page, parent, false);
        RescanDocumentPage page = getItem(position);

        NetworkImageView thumbnail = (NetworkImageView) view.findViewById(R.id.image_thumbnail);
        // The placeholder shows while the image loads or when the page has no thumbnail URL.
        thumbnail.setDefaultImageResId(R.drawable.ic_holo_light_custom_content_document_large);
        // A page without a number gets an empty label rather than the text "null".
        thumbnail.setImageUrl(page.getThumbnailUrl(), mImageLoader);
        ((TextView) view.findViewById(R.id.label_page_number)).setText(
                page.getPageNumber() == null ? "" : page.getPageNumber().toString());
        return view;
    }
}
