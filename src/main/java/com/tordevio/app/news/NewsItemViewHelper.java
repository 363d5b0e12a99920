/*
 * Fills a news item's row or detail views and starts the screen that opens it. createViewHolder
 * looks up the thumbnail, date, title and body views under a root view. bind writes an item into
 * those views; the Display mode decides the thumbnail size, whether the full HTML body or the
 * summary is shown, the bold style for unread items, and which click listeners are set. Outside
 * DETAILS those listeners call launchDetails, which starts NewsDetailActivity with the item's id,
 * slug and auto-play flag and logs an analytics event chosen by mode.
 */
package com.tordevio.app.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.DatePresenter;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.picasso.CenterOverlayTransformation;
import com.tordevio.sdk.messaging.forms.NewsItem;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class NewsItemViewHelper {
    private static final String LOG_TAG = NewsItemViewHelper.class.getCanonicalName();
    /**
     * Upper limit, in pixels, on the thumbnail width in DETAILS mode.
     */
    private static int MAX_IMAGE_WIDTH = 1500;

    public static enum Display {DASHBOARD, LIST, DETAILS}

    /**
     * Any of these ids missing from rootView leaves that field null. bind tolerates a null
     * thumbnail only in some branches.
     */
    public static ViewHolder createViewHolder(View rootView) {
        ViewHolder viewHolder = new ViewHolder(rootView);
        viewHolder.thumbnail = (ImageView) rootView.findViewById(R.id.video_thumbnail);
        viewHolder.dateView = (TextView) rootView.findViewById(R.id.news_item_date);
        viewHolder.titleView = (TextView) rootView.findViewById(R.id.news_item_title);
        viewHolder.summaryView = (TextView) rootView.findViewById(R.id.news_item_body);
        return viewHolder;
    }

    public static void bind(final Context context, final NewsItem item, ViewHolder viewHolder,
            final String clientKey, final String slug, final Display display) {
        int videoWidth;
        int videoHeight;
        int targetSizeImage;
        float scaleFactor;

        // Flag video items so their thumbnail gets the play overlay
        if ((item.getMediaType() != null) && "video".equals(item.getMediaType())) {
            viewHolder.hasVideo = true;
        } else {
            viewHolder.hasVideo = false;
        }

        // The default size comes from the dashboard dimensions. DETAILS replaces it with a size
        // derived from the screen.
        if (item.getThumbSizeUrl() != null) {
            viewHolder.thumbnail.setVisibility(View.VISIBLE);
            Uri thumbnailUri = Uri.parse(item.getThumbSizeUrl());
            videoWidth = (int) context.getResources().getDimension(
                    R.dimen.dashboard_video_width);
            videoHeight = (int) context.getResources().getDimension(
                    R.dimen.dashboard_video_height);
            targetSizeImage = (int) context.getResources().getDimension(
                    R.dimen.video_overlay_target_image_size);
            // The ratio of the thumbnail width to the overlay target size is given to
            // CenterOverlayTransformation along with the play icon.
            scaleFactor = (float) videoWidth / targetSizeImage;

            // Revise the width and height for DETAILS
            if (display == Display.DETAILS) {
                // Fit the image size based on the screen
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                android.view.Display dsp = wm.getDefaultDisplay();
                Point point = new Point();
                dsp.getSize(point);
                // Example: a 1080x1920 screen gives width 1080 and height 720, which fits under
                // half of 1920. A 1920x1080 screen is capped to 1500 wide, which gives height
                // 1000. That is more than 540, so the size becomes 540 high and 810 wide. All of
                // this is integer arithmetic.
                videoWidth = point.x;

                // Cap the width at MAX_IMAGE_WIDTH px
                if (videoWidth > MAX_IMAGE_WIDTH) videoWidth = MAX_IMAGE_WIDTH;

                videoHeight = videoWidth * 2 / 3;

                // Don't allow more than half the screen height, keeping the 3:2 ratio
                if (videoHeight > point.y * 5 / 10) {
                    videoHeight = point.y * 5 / 10;
                    videoWidth = videoHeight * 3 / 2;
                }

                scaleFactor = (float) videoWidth / targetSizeImage;
            }

            // Picasso scales the image to fit within videoWidth x videoHeight. The placeholder
            // shows while loading and on error.
            if (viewHolder.hasVideo) {
                Picasso.with(context).load(thumbnailUri)
                .placeholder(R.drawable.thumbnail_placeholder)
                .error(R.drawable.thumbnail_placeholder)
                .resize(videoWidth, videoHeight)
                .centerInside()
                .transform(new CenterOverlayTransformation(R.drawable.ic_holo_dark_action_play_over_video, context, scaleFactor))
                .into(viewHolder.thumbnail);
            } else {
                Picasso.with(context).load(thumbnailUri)
                .placeholder(R.drawable.thumbnail_placeholder)
                .error(R.drawable.thumbnail_placeholder)
                .resize(videoWidth, videoHeight)
                .centerInside()
                .into(viewHolder.thumbnail);
            }
        } else {
            viewHolder.hasVideo = false;
            if (viewHolder.thumbnail != null) {
                viewHolder.thumbnail.setVisibility(View.GONE);
                // Cancels any earlier Picasso request aimed at this ImageView so that it cannot
                // fill the hidden view later.
                Picasso.with(context).cancelRequest(viewHolder.thumbnail);
            }
        }

        viewHolder.titleView.setText(item.getTitle());

        if (display == Display.DETAILS) {
            // DETAILS shows the HTML body, then has Presenter linkify the body view with the
            // client key. The other modes show the plain summary.
            viewHolder.summaryView.setText(Html.fromHtml(item.getBody()));
            Presenter presenter = new Presenter(viewHolder.rootView);
            presenter.linkify(R.id.news_item_body, clientKey);
        } else {
            viewHolder.summaryView.setText(item.getSummary());
        }

        // The "MMM d" pattern, for example "Mar 5", is handed to DatePresenter together with the
        // item's creation date.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d");
        viewHolder.dateView.setText(DatePresenter.formatToYesterdayOrToday(sdf, item.getCreatedAt()));

        // The details screen is the item itself, so a tap on it opens nothing more.
        if (display != Display.DETAILS) {
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row opens the details without auto-play, and the current mode decides
                    // which analytics event is logged.
                    launchDetails(context, item, slug, false, display);
                }
            });
        }

        // Only unread items in the list and on the dashboard are shown bold
        if ((display != Display.LIST && display != Display.DASHBOARD) || item.getReadAt() != null) {
            viewHolder.titleView.setTypeface(null, Typeface.NORMAL);
            viewHolder.summaryView.setTypeface(null, Typeface.NORMAL);
            viewHolder.dateView.setTypeface(null, Typeface.NORMAL);
        } else {
            viewHolder.titleView.setTypeface(null, Typeface.BOLD);
            viewHolder.summaryView.setTypeface(null, Typeface.BOLD);
            viewHolder.dateView.setTypeface(null, Typeface.BOLD);
        }

        // Outside the details view, tapping the thumbnail opens the details with auto-play
        if (display != Display.DETAILS && (viewHolder.hasVideo && viewHolder.thumbnail != null)) {
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchDetails(context, item, slug, true, display);
                }
            });
        } else if (display != Display.DETAILS && viewHolder.thumbnail != null) {
            viewHolder.thumbnail.setOnClickListener(null);
            viewHolder.thumbnail.setClickable(false);
        }
    }

    /**
     * The context must be an Activity; any other Context throws ClassCastException at the cast.
     */
    private static void launchDetails(Context context, NewsItem item, String slug, boolean autoPlay, Display display) {
        Activity activity = (Activity) context;
        Intent detailIntent = new Intent(context, NewsDetailActivity.class);
        detailIntent.putExtra(NewsDetailFragment.ARG_NEWS_ITEM_ID, item.getId());
        // A missing slug simply leaves the extra out, and the fragment then reads it as null.
        if (slug != null) {
            detailIntent.putExtra(NewsDetailFragment.ARG_NEWS_FEED_SLUG, slug);
        }
        // The flag is only added when true. A missing extra reads as false in the fragment.
        if (autoPlay){
            detailIntent.putExtra(NewsDetailFragment.ARG_NEWS_AUTO_PLAY, autoPlay);
        }

        // log the events for analytics
        if (display == Display.DASHBOARD && autoPlay) {
            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_NEWS_VIDEO);
        } else if (display == Display.DASHBOARD) {
            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_NEWS_DETAILS);
        } else if (display == Display.LIST && autoPlay) {
            if (item.getVideoUrl() != null) {
                Analytics.logEvent(Analytics.NewsEvent.NEWS_LIST_VIDEO);
            } else {
                Analytics.logEvent(Analytics.NewsEvent.NEWS_LIST_IMAGE);
            }
        } else if (display == Display.LIST) {
            Analytics.logEvent(Analytics.NewsEvent.NEWS_LIST_DETAIL);
        } else if (display == Display.DETAILS) {
            Analytics.logEvent(Analytics.NewsEvent.NEWS_DETAIL_VIDEO);
        }

        activity.startActivityForResult(detailIntent, 0);
        // The slide animations are set right after the activity is started.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Holds the views found by createViewHolder. hasVideo is rewritten on every bind, from the
     * item's media type, and is reset to false when the item has no thumbnail URL.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView dateView;
        public TextView titleView;
        public TextView summaryView;
        public ImageView thumbnail;
        public boolean hasVideo;

        public ViewHolder(View root) {
            this.rootView = root;
        }
    }
}
