package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.news.NewsItemViewHelper;
import com.tordevio.app.news.NewsListActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.event.UnreadNewsCountLoadedEvent;
import com.tordevio.sdk.messaging.forms.NewsItem;
import com.tordevio.sdk.util.DashboardItem;

import java.util.List;

import javax.inject.Inject;

public class NewsItemFragment extends DashboardFragment implements
    LoaderManager.LoaderCallbacks {
  public enum SyncState { SUCCESS, FAILURE, NONE }

  @Inject protected ConversationManager mConversationManager;
  @Inject protected ImageLoader mImageLoader;

  protected View mDivider;
  protected View mFooter;

  protected View mEmptyMessage;
  protected View mErrorMessage;
  protected View mNewsView;
  protected List<NewsItem> mNewsItems;
  protected String mNewsFeedSlug;
  protected ProgressBar mProgress;
  protected Integer mUnreadCount;

  protected SyncState mSyncState = SyncState.NONE;

  public static NewsItemFragment newInstance(DashboardItem dashItem) {
    NewsItemFragment fragment = new NewsItemFragment();
    Bundle args = new Bundle();
    args.putParcelable("ARG_DASHBOARD_ITEM", dashItem);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mNewsFeedSlug = mDashboardItem.getNewsFeed();
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.dashboard_card_news, container, false);
    setRootView(rootView);
    updateHeader(rootView);

    mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
    mNewsView = rootView.findViewById(R.id.layout_news_item);
    mEmptyMessage = rootView.findViewById(R.id.layout_empty_inbox);
    mErrorMessage = rootView.findViewById(R.id.layout_error);

    mDivider = rootView.findViewById(R.id.divider);
    mFooter = rootView.findViewById(R.id.layout_dashboard_footer_action);
    mFooter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        viewNewsList(v);
      }
    });

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    refresh();
  }

  protected void showProgress() {
    mProgress.setVisibility(View.VISIBLE);
    mNewsView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);

    toggleFooter(false);
  }

  protected void showNews() {
    mProgress.setVisibility(View.GONE);
    mNewsView.setVisibility(View.VISIBLE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
  }

  protected void showEmptyInboxMessage() {
    mProgress.setVisibility(View.GONE);
    mNewsView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.VISIBLE);
    mErrorMessage.setVisibility(View.GONE);

    toggleFooter(false);
  }

  protected void showErrorMessage() {
    mProgress.setVisibility(View.GONE);
    mNewsView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.VISIBLE);

    toggleFooter(false);
  }

  protected void toggleFooter(boolean isVisible) {
    if (isVisible) {
      mDivider.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.VISIBLE);
    } else {
      mDivider.setVisibility(View.GONE);
      mFooter.setVisibility(View.GONE);
    }
  }

  protected void sync() {
    Log.d(mConfig.getTag(), "Starting conversation manager sync");
    mConversationManager.sync(false);
    showProgress();
  }

  protected void refresh() {
    if (getActivity() != null) {
      Log.d(mConfig.getTag(), "Starting news database loader 8");
      getActivity().getSupportLoaderManager().restartLoader(Application.DASHBOARD_NEWS_LOADER_ID, null, this);
    }
  }

  public void viewNewsList(View v) {
    Intent intent = new Intent(getActivity(), NewsListActivity.class);
    intent.putExtra("ARG_NEWS_TITLE", mDashboardItem.getHeader());
    if (mNewsFeedSlug != null) {
      intent.putExtra("ARG_NEWS_FEED_SLUG", mNewsFeedSlug);
    }

    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_NEWS_LIST);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  protected void onLoadComplete(List<NewsItem> newsItems) {
    if (newsItems == null) {
      switch (mSyncState) {
        case NONE:
          sync();
          break;
        case FAILURE:
          showErrorMessage();
          break;
        case SUCCESS:
          showEmptyInboxMessage();
          break;
      }
    } else {
      if (newsItems.size() > 0) {
        mConversationManager.loadUnreadNewsCount(mNewsFeedSlug);
        boolean anyNewsShown = true;
        NewsItem item = newsItems.get(0);
        NewsItemViewHelper.ViewHolder viewHolder = NewsItemViewHelper.createViewHolder(mNewsView);
        NewsItemViewHelper.bind(getActivity(), item, viewHolder, mConfig.getClientKey(), mNewsFeedSlug, NewsItemViewHelper.Display.DASHBOARD);

        toggleFooter(anyNewsShown);

        if (anyNewsShown) {
          showNews();
        } else {
          showEmptyInboxMessage();
        }
      } else {
        updateUnreadCount(0);
        showEmptyInboxMessage();
      }
    }
  }

  protected void updateUnreadCount(Integer count) {
    TextView v = ((TextView)mFooter.findViewById(R.id.label_view_all));
    if (count != null && count > 0) {
      v.setText(getString(R.string.label_view_all_news_count, count));
    } else {
      v.setText(getString(R.string.label_view_all_news));
    }
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(SynchronizeSucceededEvent ev) {
    mSyncState = SyncState.SUCCESS;
    refresh();
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(SynchronizeFailedEvent ev) {
    mSyncState = SyncState.FAILURE;
    refresh();
  }

  @SuppressWarnings("unused")
  public void onEvent(UnreadNewsCountLoadedEvent ev) {
    mUnreadCount = ev.getCount();
    updateUnreadCount(mUnreadCount);
  }

  @Override
  public AsyncTaskLoader<List<NewsItem>> onCreateLoader(int id, Bundle b) {
    AsyncTaskLoader<List<NewsItem>> loader = null;

    switch (id) {
      case Application.DASHBOARD_NEWS_LOADER_ID:
        Log.d(mConfig.getTag(), "Initialized NewsItemFragment loader");
        loader = mConversationManager.createNewsItemLoader(1, mNewsFeedSlug);
        break;
    }

    return loader;
  }

  @Override
  public void onLoaderReset(Loader arg0) {
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    if (Application.DASHBOARD_NEWS_LOADER_ID == loader.getId()) {
      Log.d(mConfig.getTag(), "NewsItemFragment loader finished; data=" + data);

      mNewsItems = (List<NewsItem>) data;
      onLoadComplete(mNewsItems);
    }
  }
}
