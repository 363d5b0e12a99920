/*
 * Each resume and each sync or change event restarts the conversations loader. onLoadFinished
 * hands the list to onLoadComplete, which picks one of four states (progress, conversation list,
 * empty inbox or error) and fills the three row holders built in onCreateView. mSyncState is set
 * by the sync success and failure events and decides whether a null list means waiting or error. A
 * non-empty list also requests the unread count, and UnreadCountLoadedEvent later writes it into
 * the footer label. The state methods use views looked up in onCreateView, so they need that
 * method to have run.
 */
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

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.messaging.ConversationDetailActivity;
import com.tordevio.app.messaging.ConversationViewHelper;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.SyncState;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.event.UnreadCountLoadedEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.util.DashboardItem;

import java.util.List;

import javax.inject.Inject;

/**
 * Dashboard card showing up to three conversations that are not user actions, driven by loader
 * DASHBOARD_CONVERSATIONS_LOADER_ID and by sync events.
 */
public class MessageItemFragment extends DashboardFragment implements LoaderManager.LoaderCallbacks {

  private final static String LOG_TAG = MessageItemFragment.class.getCanonicalName();

  @Inject protected ConversationManager mConversationManager;

  /**
   * onLoadComplete fills these three slots in order, showing or hiding each holder's messageCard
   * and attaching clicks to its container.
   */
  protected ConversationViewHelper.ViewHolder[] mConversationViews;
  protected List<Conversation> mConversations;
  protected Integer mUnreadCount;
  /**
   * Starts at NONE, so until a sync event arrives a null loader result keeps the progress bar up
   * rather than showing an error.
   */
  protected SyncState mSyncState = SyncState.NONE;

  protected ProgressBar mProgress;
  protected View mConvoList;
  protected View mEmptyInboxMessage;
  protected View mErrorMessage;
  protected TextView mSendMessage;
  protected View mDivider;
  protected View mFooter;

  public static MessageItemFragment newInstance(DashboardItem item) {
    MessageItemFragment fragment = new MessageItemFragment();
    Bundle args = new Bundle();
    args.putParcelable("ARG_DASHBOARD_ITEM", item);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A retained instance keeps mSyncState, mConversations and mUnreadCount across configuration
    // changes, while the views are rebuilt in onCreateView.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dashboard_card_messages, container, false);
    setRootView(rootView);
    updateHeader(rootView);

    mConversationViews = new ConversationViewHelper.ViewHolder[] {
            new ConversationViewHelper.ViewHolder(rootView.findViewById(R.id.layout_message_1), rootView.findViewById(R.id.layout_message_1_frame)),
            new ConversationViewHelper.ViewHolder(rootView.findViewById(R.id.layout_message_2), rootView.findViewById(R.id.layout_message_2_frame)),
            new ConversationViewHelper.ViewHolder(rootView.findViewById(R.id.layout_message_3), rootView.findViewById(R.id.layout_message_3_frame)),
    };

    mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
    mConvoList = rootView.findViewById(R.id.layout_conversation_list);
    mEmptyInboxMessage = rootView.findViewById(R.id.layout_empty_inbox);
    mErrorMessage = rootView.findViewById(R.id.layout_error);
    mSendMessage = (TextView) mEmptyInboxMessage.findViewById(R.id.label_send_message);
    mDivider = rootView.findViewById(R.id.divider);
    mFooter = rootView.findViewById(R.id.layout_dashboard_footer_action);

    mSendMessage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), NewConversationActivity.class);
        Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_MESSAGE_NEW);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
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
    mConvoList.setVisibility(View.GONE);
    mEmptyInboxMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);

    // The footer is hidden in every state except the list, where onLoadComplete sets it from
    // whether any row was shown.
    toggleFooter(false);
  }

  protected void showConversations() {
    mProgress.setVisibility(View.GONE);
    mConvoList.setVisibility(View.VISIBLE);
    mEmptyInboxMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
  }

  protected void showEmptyInboxMessage() {
    mProgress.setVisibility(View.GONE);
    mConvoList.setVisibility(View.GONE);
    mEmptyInboxMessage.setVisibility(View.VISIBLE);
    mErrorMessage.setVisibility(View.GONE);

    toggleFooter(false);
  }

  protected void showErrorMessage() {
    mProgress.setVisibility(View.GONE);
    mConvoList.setVisibility(View.GONE);
    mEmptyInboxMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.VISIBLE);

    toggleFooter(false);
  }

  protected void toggleFooter(boolean visible) {
    if (visible) {
      mDivider.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.VISIBLE);
    } else {
      mDivider.setVisibility(View.GONE);
      mFooter.setVisibility(View.GONE);
    }
  }

  /**
   * The result is recorded by the sync success and failure handlers below, which set mSyncState
   * and refresh.
   */
  protected void sync() {
    Log.d(LOG_TAG, "Starting conversation manager sync");
    mConversationManager.sync(false);
    showProgress();
  }

  protected void refresh() {
    // Skipped when detached, because the loader manager belongs to the activity.
    if (getActivity() != null) {
      Log.d(LOG_TAG, "Starting conversation database loader 7");
      // This id must match the ids checked in onCreateLoader and onLoadFinished.
      getActivity().getSupportLoaderManager().restartLoader(Application.DASHBOARD_CONVERSATIONS_LOADER_ID, null, this);
    }
  }

  protected void onLoadComplete(List<Conversation> data) {
    // A null list means no data yet. With no sync result it keeps the progress bar showing, and
    // after a failure it shows the error. After a success it returns and leaves the current views
    // as they are.
    if (data == null) {
      if (mSyncState == SyncState.NONE) {
        showProgress();
      } else if (mSyncState == SyncState.FAILURE) {
        showErrorMessage();
      }
      return;
    } else if (data.size() > 0) {
      Log.d(LOG_TAG, "onLoadComplete(): " + data.size());
      // The count comes back later through UnreadCountLoadedEvent, so rendering continues without
      // waiting for it.
      mConversationManager.loadUnreadCount();
    } else {
      // An empty list resets the footer label to its plain form and shows the empty-inbox state.
      updateUnreadCount(0);
      showEmptyInboxMessage();
      return;
    }

    boolean anyConvosShown = false;

    // All rows and both dividers are hidden first, so rows from a longer earlier result do not
    // stay on screen.
    for (int j = 0; j < mConversationViews.length; j++) {
      mConversationViews[j].messageCard.setVisibility(View.GONE);
    }
    getActivity().findViewById(R.id.layout_message_divider_1).setVisibility(View.GONE);
    getActivity().findViewById(R.id.layout_message_divider_2).setVisibility(View.GONE);
    
    // i walks the data and j is the next free row. Null entries and user-action conversations are
    // skipped without using a row. For example, data [action, A, B, action, C, D] fills the rows
    // with A, B and C and stops, leaving D unshown.
    for (int i = 0, j= 0; i < data.size() && j < mConversationViews.length; i++) {
      final Conversation c = data.get(i);
      if (c != null && !c.isUserAction()) {
        anyConvosShown = true;
        ConversationViewHelper.bindConversation(getActivity(), c, mConversationViews[j]);
        mConversationViews[j].messageCard.setVisibility(View.VISIBLE);
        // Divider 1 is shown once row index 1 is filled, and divider 2 once index 2 is; a single
        // row shows neither.
        if (j == 1) {
          getActivity().findViewById(R.id.layout_message_divider_1).setVisibility(View.VISIBLE);
        } else if  (j == 2) {
          getActivity().findViewById(R.id.layout_message_divider_2).setVisibility(View.VISIBLE);
        }

        // The listener captures this row's conversation c, so each row opens the detail screen for
        // its own conversation.
        mConversationViews[j].container.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent detailIntent = new Intent(getActivity(), ConversationDetailActivity.class);
            detailIntent.putExtra("ARG_CONVERSATION_ID", c.getId());
            Log.d(mConfig.getTag(), "Starting ConversationDetailActivity for conversation #" + c.getId());
            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_MESSAGE_DETAILS);
            startActivityForResult(detailIntent, 0);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
          }
        });


        j++;
      }
    }

    // If every entry was null or a user action, no row is shown and the card falls back to the
    // empty-inbox state with the footer hidden.
    toggleFooter(anyConvosShown);

    if (anyConvosShown) {
      showConversations();
    } else {
      showEmptyInboxMessage();
    }
    
  }

  /**
   * A null or zero count shows the plain view-all label; a positive count, such as 4, is formatted
   * into label_view_all_messages_count.
   */
  protected void updateUnreadCount(Integer count) {
    TextView v = (TextView) mFooter.findViewById(R.id.label_view_all);
    if (count != null && count > 0) {
      v.setText(getString(R.string.label_view_all_messages_count, count));
    } else {
      v.setText(getString(R.string.label_view_all_messages));
    }
  }

  /**
   * Runs a sync and also reloads at once from the loader, so existing conversations appear without
   * waiting for the sync result.
   */
  public void onEvent(VerifySucceededEvent event) {
    sync();
    refresh();
  }

  public void onEventMainThread(SynchronizeFailedEvent event) {
    mSyncState = SyncState.FAILURE;
    refresh();
  }

  public void onEventMainThread(SynchronizeSucceededEvent event) {
    mSyncState = SyncState.SUCCESS;
    refresh();
  }

  /**
   * sync changes views through showProgress, so it is posted to the UI thread; nothing happens
   * when the fragment is detached.
   */
  public void onEvent(MessageArrivedEvent event) {
    // Start the sync on the UI thread.
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sync();
        }
      });
    }
  }

  public void onEventMainThread(ConversationsChangedEvent event) {
    refresh();
  }

  /**
   * Only a sync is started here; the reload follows from the success or failure handler.
   */
  public void onEvent(NewTransactionSavedEvent event) {
    sync();
  }

  public void onEvent(UnreadCountLoadedEvent ev) {
    mUnreadCount = ev.getCount();
    updateUnreadCount(mUnreadCount);
  }

  /**
   * Only the dashboard conversations id yields a loader, which covers all conversations; any other
   * id returns null.
   */
  @Override
  public AsyncTaskLoader<List<Conversation>> onCreateLoader(int id, Bundle args) {
    AsyncTaskLoader<List<Conversation>> loader = null;

    switch (id) {
      case Application.DASHBOARD_CONVERSATIONS_LOADER_ID:
        Log.d(LOG_TAG, "Initialized MessageItemFragment loader");
        loader = mConversationManager.createAllConversationsLoader();
      break;
    }

    return loader;
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // noop
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    if (Application.DASHBOARD_CONVERSATIONS_LOADER_ID == loader.getId()) {
      Log.d(LOG_TAG, "MessageItemFragment loader finished.");
      mConversations = (List<Conversation>) data;
      onLoadComplete(mConversations);
    }
  }

}
