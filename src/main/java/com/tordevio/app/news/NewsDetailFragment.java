/*
 * Fragment that shows one news item. onCreate reads the item id, feed slug and auto-play flag from
 * its arguments. onCreateView inflates the layout and starts loader 8 through refresh. When that
 * loader delivers a list, its first item becomes mNewsItem and onLoadComplete runs. That step
 * binds the item in DETAILS mode, marks it read if it has no read time, syncs, and may open the
 * video or image screen on its own. Tapping the thumbnail opens the same screens once an item has
 * loaded.
 */
package com.tordevio.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.app.VideoActivity;
import com.tordevio.app.WebDetailActivity;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.NewsItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

public class NewsDetailFragment extends InjectingFragment implements LoaderManager.LoaderCallbacks {
    public static final String ARG_NEWS_ITEM_ID = "ARG_NEWS_ITEM_ID";
    public static final String ARG_NEWS_FEED_SLUG = "ARG_NEWS_FEED_SLUG";
    public static final String ARG_NEWS_AUTO_PLAY = "ARG_NEWS_AUTO_PLAY";

    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected EventBus mEventBus;
    protected NewsItem mNewsItem;
    /**
     * Set from arguments in onCreate. If the argument is absent, Bundle.getLong leaves it at 0.
     */
    protected long mNewsItemId;
    protected String mNewsFeedSlug;
    /**
     * True only until the first successful load has launched the media screen.
     */
    protected boolean mAutoPlay;
    protected View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNewsItemId = getArguments().getLong(ARG_NEWS_ITEM_ID);
            mNewsFeedSlug = getArguments().getString(ARG_NEWS_FEED_SLUG);
            mAutoPlay = getArguments().getBoolean(ARG_NEWS_AUTO_PLAY);
            Log.d(mConfig.getTag(), "News Item Id: " + mNewsItemId + ", Autoplay: " + mAutoPlay);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_news_detail, container,
                false);
        View thumbnailView = mRootView.findViewById(R.id.video_thumbnail);
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the loader has delivered an item does nothing.
                if (mNewsItem == null) {
                    return;
                }
                if ("video".equals(mNewsItem.getMediaType())) {
                    Analytics.logEvent(Analytics.NewsEvent.NEWS_DETAIL_VIDEO);
                    launchVideo();
                } else {
                    launchImage();
                }
            }
         });
        // The load starts as soon as the view exists, so onLoadComplete can bind into mRootView.
        refresh();
        return mRootView;
    }

    public void refresh() {
        // restartLoader throws away any earlier loader with id 8 and creates a new one. Id 8 must
        // match both onCreateLoader and onLoadFinished.
        getActivity().getSupportLoaderManager().restartLoader(8, null, this);
    }

    private void onLoadComplete() {
        if (mNewsItem != null) {
            getActivity().setTitle(mNewsItem.getTitle());
            NewsItemViewHelper.ViewHolder holder = NewsItemViewHelper.createViewHolder(mRootView);
            NewsItemViewHelper.bind(getActivity(), mNewsItem, holder, mConfig.getClientKey(), mNewsFeedSlug, NewsItemViewHelper.Display.DETAILS);
            // An item is marked read only once. Items that already have a read time skip the call.
            if (mNewsItem.getReadAt() == null) {
                mConversationManager.markNewsAsRead(mNewsItem, mNewsFeedSlug);
            }
            mConversationManager.sync(false);
            if (mAutoPlay) {
                if ("video".equals(mNewsItem.getMediaType())) {
                    launchVideo();
                } else {
                    launchImage();
                }
                // Cleared after the first launch so a later refresh does not open the media screen
                // again.
                mAutoPlay = false;
            }
        } else {
            // Reached when no load has ever produced an item, for example when the first result
            // list is null or empty.
            Toast.makeText(getActivity(), "Failed to load News Item!", Toast.LENGTH_LONG)
            .show();
        }
    }

    private void launchVideo() {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        // Both video extras carry the same full-size URL.
        intent.putExtra("ADAPTIVE_VIDEO_URL_EXTRA", mNewsItem.getFullSizeUrl());
        intent.putExtra("VIDEO_URL_EXTRA", mNewsItem.getFullSizeUrl());
        startActivity(intent);
    }

    private void launchImage() {
        Intent intent = new Intent(getActivity(), WebDetailActivity.class);
        intent.putExtra(WebDetailActivity.URL_EXTRA, mNewsItem.getFullSizeUrl());
        intent.putExtra(WebDetailActivity.PAGE_TITLE_EXTRA, mNewsItem.getTitle());
        intent.putExtra(WebDetailActivity.MEDIA_TYPE, mNewsItem.getMediaType());
        startActivity(intent);
    }

    @Override
    public AsyncTaskLoader<List<NewsItem>> onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than 8.
        AsyncTaskLoader<List<NewsItem>> loader = null;
        switch (id) {
        case 8:
            Log.d(mConfig.getTag(), "Initialized NewsDetailActivity loader");
            loader = mConversationManager.createNewsItemLoader(1, mNewsItemId);
            break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (8 == loader.getId()) {
            Log.d(mConfig.getTag(), "NewsDetailActivity loader finished; data=" + data);
            List<NewsItem> items = (List<NewsItem>) data;
            // An empty or null result leaves mNewsItem unchanged. After an earlier success the old
            // item is shown again; before one, the toast appears.
            if (items != null && items.size() > 0) {
                mNewsItem = items.get(0);
            }
            onLoadComplete();
        }
    }
}
