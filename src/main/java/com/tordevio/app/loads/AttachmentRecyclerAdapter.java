/*
 * RecyclerView adapter that shows each attachment with a title and a Picasso-loaded thumbnail, and
 * opens it when tapped. onBindViewHolder passes the attachment at a position to the ViewHolder.
 * The ViewHolder loads the thumbnail, adding a centred play overlay for videos, and sets a click
 * listener that routes by media type. Videos go to VideoActivity for a result, PDFs and images go
 * to WebDetailActivity, and anything else shows an error alert. The context must be an Activity,
 * because the launch methods cast it.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.VideoActivity;
import com.tordevio.app.WebDetailActivity;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.picasso.CenterOverlayTransformation;
import com.tordevio.sdk.loads.Attachment;
import com.tordevio.sdk.util.MediaType;
import com.tordevio.sdk.util.SimpleAlert;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AttachmentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
	/**
	 * May be null, in which case getItemCount reports zero rows.
	 */
	private List<Attachment> mAttachments;

	public class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView mThumbnailView;
		private TextView mTitleView;
		private View mRootView;

		public ViewHolder(View itemView) {
			super(itemView);
			mRootView = itemView;
			mThumbnailView = (ImageView)itemView.findViewById(R.id.attachment_thumbnail);
			mTitleView = (TextView)itemView.findViewById(R.id.attachment_title);
		}

		public void bindAttachment(final Context context, final Attachment item) {

			// getDimension returns pixels as a float; the int cast truncates any fraction.
			int width = (int)context.getResources().getDimension(R.dimen.dashboard_video_width);
			int height = (int)context.getResources().getDimension(R.dimen.dashboard_video_height);
			int targetWidth = (int)context.getResources().getDimension(R.dimen.video_overlay_target_image_size);
			// The overlay is scaled relative to the thumbnail width; for example, 320 px over a 64
			// px target gives 5.0.
			float scaleFactor = (float)width / (float)targetWidth;

			mTitleView.setText(item.getTitle());

			// Video thumbnails are sized width × height; all others are resized to a width × width
			// square.
			if (item.getMediaType() == MediaType.VIDEO) {
				Picasso.with(context).load(item.getThumbnailUrl())
						.placeholder(R.drawable.thumbnail_placeholder)
						.error(R.drawable.ic_holo_light_action_picture)
						.resize(width, height)
						.centerInside()
						.noFade()
						.transform(new CenterOverlayTransformation(R.drawable.ic_holo_dark_action_play_over_video,
								context, scaleFactor)).into(mThumbnailView);
			} else {
				Picasso.with(context).load(item.getThumbnailUrl())
						.placeholder(R.drawable.thumbnail_placeholder)
						.error(R.drawable.ic_holo_light_action_picture)
						.resize(width, width) // Resize to a square
						.centerInside()
						.noFade()
						.into(mThumbnailView);
			}

			// Each bind replaces the previous listener, so a recycled row always opens the item
			// now bound to it.
			mRootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.getMediaType() == MediaType.VIDEO) {
						launchVideo(context, item);
					} else if (item.getMediaType() == MediaType.PDF || item.getMediaType() == MediaType.IMAGE) {
						launchOther(context, item);
					} else {
						SimpleAlert.showAlert(mContext,
								mContext.getResources().getString(R.string.vlib_media_error_title),
								mContext.getResources().getString(R.string.vlib_media_error_message));
					}
				}

			});
		}

		private void launchVideo(final Context context, final Attachment item) {
			Activity activity = (Activity)context;
			Intent intent = new Intent(activity, VideoActivity.class);

			// The same full URL goes into both video URL extras, and the attachment id goes in as
			// VIDEO_HANDLE.
			intent.putExtra("ADAPTIVE_VIDEO_URL_EXTRA", item.getFullUrl());
			intent.putExtra("VIDEO_URL_EXTRA", item.getFullUrl());
			intent.putExtra("VIDEO_HANDLE", item.getId());

			Analytics.logEvent(Analytics.LoadsEvent.ATTACHMENT_LIST_PLAY_VIDEO);
			// Started on the activity, so the result arrives in
			// AttachmentListActivity.onActivityResult under this request code.
			activity.startActivityForResult(intent, AttachmentListActivity.VIDEO_ATTACHMENT_REQUEST_CODE);
		}

		private void launchOther(final Context context, final Attachment item) {
			Activity activity = (Activity)context;
			Intent intent = new Intent(activity, WebDetailActivity.class);

			intent.putExtra(WebDetailActivity.URL_EXTRA, item.getFullUrl());
			intent.putExtra(WebDetailActivity.MEDIA_TYPE, item.getMediaType().name());
			// A null title falls back to the default attachment title string.
			intent.putExtra(WebDetailActivity.PAGE_TITLE_EXTRA,
					(item.getTitle() != null ? item.getTitle() : context.getString(R.string.default_attachment_title)));

			if (item.getMediaType() == MediaType.PDF) {
				Analytics.logEvent(Analytics.LoadsEvent.ATTACHMENT_LIST_VIEW_PDF);
			} else if (item.getMediaType() == MediaType.IMAGE) {
				Analytics.logEvent(Analytics.LoadsEvent.ATTACHMENT_LIST_VIEW_IMAGE);
			}

			activity.startActivity(intent);
		}
	}

	public AttachmentRecyclerAdapter(Context ctx, List<Attachment> attachments) {
		mAttachments = attachments;
		mContext = ctx;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
		// Inflating against the parent without attaching gives the row RecyclerView layout params;
		// RecyclerView attaches it itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_attachment, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		Attachment item = mAttachments.get(pos);
		((ViewHolder)holder).bindAttachment(mContext, item);
	}

	@Override
	public int getItemCount() {
		return mAttachments == null ? 0 : mAttachments.size();
	}

}
