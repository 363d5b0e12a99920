/*
 * Turns each SentDocumentPage into a list row showing a network-loaded thumbnail and its page
 * number, reusing recycled rows through a ViewHolder kept in the row's tag. The injected
 * ImageLoader fetches the thumbnails, so it must be set before the list first asks for a view.
 */
package com.tordevio.app.documents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.SentDocumentPage;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import java.util.List;

import javax.inject.Inject;

/**
 * Adapts document pages for DocumentDetailFragment
 *
 */
public class DocumentDetailAdapter extends InjectingArrayAdapter<SentDocumentPage> {

	protected List<SentDocumentPage> mPages;
	@Inject protected ImageLoader mImageLoader;
	
	public DocumentDetailAdapter(Context context, List<SentDocumentPage> pages) {
		super(context, R.layout.list_item_document_detail_page, pages);
		this.mPages = pages;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_item_document_detail_page, null);

			ViewHolder holder = new ViewHolder();
			holder.thumbnail = (NetworkImageView) rowView.findViewById(R.id.image_thumbnail);
			holder.pageNumber = (TextView) rowView.findViewById(R.id.label_page_number);

			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Indexes the same list handed to the superclass, so positions match the adapter's count.
		SentDocumentPage page = mPages.get(position);

		// The default image is set before the URL so the placeholder shows while the thumbnail
		// loads.
		holder.thumbnail.setDefaultImageResId(R.drawable.ic_holo_light_custom_content_document_large);
		holder.thumbnail.setImageUrl(page.getThumbnailUrl(), mImageLoader);
		// getPageNumber must not be null here, since toString is called on it.
		Presenter.setOrHide(holder.pageNumber, page.getPageNumber().toString());

		return rowView;
	}
	
	static class ViewHolder {
		public NetworkImageView thumbnail;
		public TextView pageNumber;
	}
	
}
