/*
 * Feeds a RecyclerView with one header row showing the library description, followed by one row
 * per video, sorted when the adapter is built. Row 0 always uses the header holder, and row n uses
 * the video at index n - 1, so getItemCount is the video count plus one. Each video row loads its
 * thumbnail with Picasso. When tapped, a row opens a video player or a PDF viewer for a result, or
 * shows an alert for other media.
 */
package com.tordevio.app.videos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.VideoActivity;
import com.tordevio.app.WebDetailActivity;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.picasso.CenterOverlayTransformation;
import com.tordevio.sdk.messaging.forms.Video;
import com.tordevio.sdk.messaging.forms.VideoLibrary;
import com.tordevio.sdk.util.SimpleAlert;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private VideoLibrary mVideoLibrary;
    private List<Video> mVideos;
    private Context mContext;
    private Video mVideo;
    
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mRootView;
        private ImageView mThumbnailView;
        private TextView mTitleView;
        private TextView mDateView;
        private ProgressBar mProgressView;
        private boolean hasVideo;

        public ViewHolder(View itemView) {
            super(itemView);

            mRootView = itemView;
            mThumbnailView = (ImageView)itemView.findViewById(R.id.video_thumbnail);
            mTitleView = (TextView)itemView.findViewById(R.id.video_title);
            mProgressView = (ProgressBar)itemView.findViewById(R.id.video_progress);
            mDateView = (TextView)itemView.findViewById(R.id.video_created_date);
        }

        /**
         * The context is cast to Activity when the row is tapped, so it must be an Activity.
         * Thumbnail sizes come from dimension resources. scaleFactor is the ratio of the large
         * width to the overlay image size, so for example 320 / 64 gives 5.0, and it is passed to
         * the play-button overlay transformation.
         */
        public void bindVideo(final Context context, final VideoLibrary vlib, final Video item) {

            // Lazy load the images.
            int largeThumbnailWidth = (int)context.getResources().getDimension(R.dimen.dashboard_video_width);
            int largeThumbnailHeight = (int)context.getResources().getDimension(R.dimen.dashboard_video_height);
            int smallThumbnailSize = (int)context.getResources().getDimension(R.dimen.video_overlay_target_image_size);
            float scaleFactor = (float)largeThumbnailWidth/smallThumbnailSize;
            
            mTitleView.setText(item.getTitle());
            // getCreatedAt must be non-null, here and in the sort comparator.
            mDateView.setText(DateUtils.getRelativeTimeSpanString(item.getCreatedAt().getTime()));
            // A null progress counts as 0, and the 0..1 value becomes a percent, so .5 gives 50.
            // Only a progress of exactly 1 gets the gray arrow.
            float progress = item.getProgress() == null ? 0.0f : item.getProgress();
            mProgressView.setProgress((int)(100 * progress));
            int arrowResId = progress == 1 ? R.drawable.gray_arrow : R.drawable.blue_arrow;
            mProgressView.setBackgroundResource(arrowResId);

            // Videos get the play overlay and a width-by-height resize; other items hide the
            // progress bar and are resized to a width-by-width square with no overlay.
            if (item.isVideo()) {
            	mProgressView.setVisibility(View.VISIBLE);
            	Picasso.with(context)
            	.load(item.getThumbnailUrl())
            	.placeholder(R.drawable.thumbnail_placeholder)
            	.error(R.drawable.thumbnail_placeholder)
            	.resize(largeThumbnailWidth, largeThumbnailHeight)
            	.centerInside()
            	.noFade()
            	.transform(new CenterOverlayTransformation(R.drawable.ic_holo_dark_action_play_over_video, context, scaleFactor))
            	.into(mThumbnailView);
            }
            else {
            	mProgressView.setVisibility(View.GONE);
            	Picasso.with(context)
            	.load(item.getThumbnailUrl())
            	.placeholder(R.drawable.thumbnail_placeholder)
            	.error(R.drawable.thumbnail_placeholder)
            	.resize(largeThumbnailWidth, largeThumbnailWidth)
            	.centerInside()
            	.noFade()
            	.into(mThumbnailView);
            }

            // The listener is set again on every bind, so a recycled row always opens the item it
            // was last bound to. The alert branch uses the adapter's mContext rather than the
            // bound context.
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	if (item.isVideo()) {
                		launchVideo(context, item);
                    }
                    else if (item.isPdf()) {
                		launchPdf(context, item);
                    }
                	else {
                		SimpleAlert.showAlert(mContext, 
                				mContext.getResources().getString(R.string.vlib_media_error_title),
                				mContext.getResources().getString(R.string.vlib_media_error_message));
                	}
                }
            });
        }

        /**
         * The request code routes the player's result to VideoLibraryActivity.onActivityResult,
         * which reads VIDEO_ID and COMPLETION_EXTRA from the returned intent to save a video
         * event.
         */
        private void launchVideo(Context context, Video item) {
            Activity activity = (Activity)context;
            Intent videoIntent = new Intent(activity, VideoActivity.class);
            // Start the video intent.
            videoIntent.putExtra("ADAPTIVE_VIDEO_URL_EXTRA", item.getVideoUrl());
            // Also pass the plain video URL as a fallback.
            videoIntent.putExtra("VIDEO_URL_EXTRA", item.getVideoUrl());
            videoIntent.putExtra("VIDEO_ID", item.getId());
            Analytics.logEvent(Analytics.VideoLibraryEvent.PLAY_VIDEO);
            activity.startActivityForResult(videoIntent, VideoLibraryActivity.VIDEO_ACTIVITY_REQUEST_CODE);
        }

        /**
         * The item's video URL is sent as the page URL with media type "pdf";
         * VideoLibraryActivity.onActivityResult has no case for the PDF request code, so the
         * viewer's result is not acted on.
         */
        private void launchPdf(Context context, Video item) {
            Activity activity = (Activity)context;
            Intent pdfIntent = new Intent(activity, WebDetailActivity.class);
            pdfIntent.putExtra(WebDetailActivity.URL_EXTRA, item.getVideoUrl());
            pdfIntent.putExtra(WebDetailActivity.PAGE_TITLE_EXTRA, item.getTitle());
            pdfIntent.putExtra(WebDetailActivity.MEDIA_TYPE, "pdf");
            Analytics.logEvent(Analytics.VideoLibraryEvent.VIEW_PDF);
            activity.startActivityForResult(pdfIntent, VideoLibraryActivity.PDF_VIEWER_REQUEST_CODE);
        }
    }
    
    public class ViewHolderHeader extends RecyclerView.ViewHolder {

    	private TextView mHeaderView;

        public ViewHolderHeader(View view) {
            super(view);
            mHeaderView = (TextView)view.findViewById(R.id.video_title);
        }

        /**
         * Only a null description hides the header; an empty string keeps it visible with no text.
         */
        public void bindHeader(final Context context, final VideoLibrary vlib) {
            if (vlib.getDescription() == null) {
            	mHeaderView.setVisibility(View.GONE);
            }
            else {
            	mHeaderView.setVisibility(View.VISIBLE);
            	mHeaderView.setText(vlib.getDescription());
            }
        }
    }

    public VideoRecyclerAdapter(Context context, VideoLibrary videoLibrary) {
        mVideoLibrary = videoLibrary;
        // A null video list becomes an empty one, so mVideos is non-null from here on and the
        // adapter shows just the header row.
        mVideos = videoLibrary.getVideos() == null ? new ArrayList<Video>() : videoLibrary.getVideos();
        mContext = context;

        // Videos with an explicit sort value come first, in ascending order;
        // ties fall back to the newest first.
        Comparator<Video> cmp = new Comparator<Video>() {
            @Override
            public int compare(Video c1, Video c2) {
                int result = 0;
                if (c1.getSort() == null && c2.getSort() == null) {
                    result = 0;
                }
                if (c1.getSort() != null && c2.getSort() != null) {
                    result = c1.getSort().compareTo(c2.getSort());
                }
                else if (c2.getSort() != null) {
                    result = 1;
                }
                else if (c1.getSort() != null) {
                    result = -1;
                }
                if (result == 0) {
                    result = c2.getCreatedAt().compareTo(c1.getCreatedAt());
                }

                return result;
            }
        };

        // Sorts mVideos in place once. Later changes to the library are not re-sorted unless a new
        // adapter is built, as onLoadComplete does whenever a load returns a library.
        Collections.sort(mVideos, cmp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	RecyclerView.ViewHolder vh = null;
    	View view = null;
    	switch (viewType) {
    	case TYPE_HEADER:
    		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_video_item,
    				parent, false);
    		vh = new ViewHolderHeader(view);
    		break;
    	case TYPE_ITEM:
    		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video, 
    				parent, false);

    		vh = new ViewHolder(view);
    		break;
    	}
    	return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
        case TYPE_HEADER:
            ((ViewHolderHeader)viewHolder).bindHeader(mContext, mVideoLibrary);
            break;
        case TYPE_ITEM:
            // The header takes position 0, so video positions shift down by one: position 1 binds
            // mVideos.get(0).
            Video item = mVideos.get(position - 1);
	        ((ViewHolder)viewHolder).bindVideo(mContext, mVideoLibrary, item);
	        break;
        }
    }
    
    @Override
    public int getItemViewType(int position) {
    	int viewType = TYPE_ITEM;
    	if (position == 0) {
    		viewType = TYPE_HEADER;
    	}
    	return viewType;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so three videos give a count of 4 and an empty list gives
        // 1.
        return mVideos == null ? 1 : mVideos.size() + 1;
    }
}
