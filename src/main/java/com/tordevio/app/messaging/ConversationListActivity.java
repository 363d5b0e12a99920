/*
 * Shows the conversation list, optionally narrowed to conversations whose transactions reference
 * one load order passed in the launching intent, and drives synchronization and multi-select
 * actions on it. Three fragments cooperate, looked up by tag: a list fragment that displays rows,
 * a task fragment without a view that syncs and loads conversations, and another that loads form
 * versions. Sync progress arrives as bus events, and loaded data arrives through the task
 * fragments' callbacks; both update the flags mIsLoading, mIsSynchronizing, isFormsLoading and
 * mHaveForms, which in turn enable or disable menu items. A long-press or the edit item enters a
 * contextual action mode for selecting, deleting and marking conversations read.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.app.messaging.task.AllConversationsTaskFragment;
import com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.SyncState;
import com.tordevio.sdk.messaging.event.MarkedAsDeletedCompletedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsReadCompletedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeStartedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.util.IConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class ConversationListActivity extends InjectingActionBarDrawerActivity implements 
    ConversationListFragment.Callbacks, AllConversationsTaskFragment.Callbacks,
		NewConversationFormVersionsTaskFragment.Callbacks, ActionMode.Callback
		{
	@Inject protected IConfig mConfig;
	/**
	 * Receives markAsDeleted and markAsRead for the conversations checked in action mode; the
	 * completion events it causes come back to the onEvent handlers below.
	 */
	@Inject protected ConversationManager mConversationManager;
	/**
	 * Set only from the launching intent. When non-null, loaded conversations are filtered to this
	 * order and it is forwarded to the new-message and detail screens.
	 */
	protected String mLoadOrderNumber;
	protected String mLoadDisplayId;
	public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
	public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";

	/**
	 * Set in sync() and cleared by SynchronizeEndedEvent or SynchronizeFailedEvent. While true,
	 * the edit item is disabled and an empty load result is not shown.
	 */
	protected boolean mIsSynchronizing = false;
	/**
	 * Set together with mIsSynchronizing in sync() and cleared by either onLoadComplete callback,
	 * so the edit item stays disabled until both the load and the sync have finished.
	 */
	protected boolean mIsLoading = false;
	/**
	 * Computed by updateHaveForms; gates the new-message menu item.
	 */
	protected boolean mHaveForms = false;
	protected boolean isFormsLoading = false;
	
	protected static final String TAG_CONVERSATION_LIST_FRAGMENT = "TAG_CONVERSATION_LIST_FRAGMENT";
	protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
	protected static final String TAG_FORM_VERSION_TASK_FRAGMENT = "TAG_FORM_VERSION_TASK_FRAGMENT";
	private static final String LOG_TAG = ConversationListActivity.class.getCanonicalName();

	private static final String LIST_STATE = "listState";
	private static final String SYNC_STATE = "syncState";
	private TextView mUpdateTime;
	protected ActionMode mActionMode;
	protected int mSelectedCount;
	/**
	 * Starts at NONE so that the first onResume triggers a sync. It is carried across recreation
	 * under SYNC_STATE and set to SUCCESS or FAILURE by the sync result events.
	 */
	protected SyncState mSyncState = SyncState.NONE;
	/**
	 * List scroll state saved before recreation. It is held until the next onLoadComplete that
	 * receives a list, applied once there, and then cleared so later loads don't jump back.
	 */
	private Parcelable mListState = null;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_conversation_list);
		mUpdateTime = (TextView) findViewById(R.id.update_time);
		
		Intent intent = getIntent();
		if (intent.hasExtra(ARG_LOAD_ORDER_NUMBER)) {
			mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
			mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
			setTitle("Order #" + mLoadDisplayId);
		}

		// After recreation the fragment manager restores fragments under their tags, so each is
		// created only when absent; otherwise duplicates would be added.
		if (getFragment() == null) {
			ConversationListFragment fragment = new ConversationListFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.conversation_container, fragment, TAG_CONVERSATION_LIST_FRAGMENT).commit();
		}

		if (getTaskFragment() == null) {
			AllConversationsTaskFragment fragment = new AllConversationsTaskFragment();
			// Added with a tag but no container, so this fragment has no view and is reached only
			// through getTaskFragment().
			getSupportFragmentManager().beginTransaction().add(fragment, TAG_TASK_FRAGMENT).commit();
		}

		if (getFormVersionsTaskFragment() == null) {
			NewConversationFormVersionsTaskFragment fragment = new NewConversationFormVersionsTaskFragment();
			getSupportFragmentManager().beginTransaction().add(fragment, TAG_FORM_VERSION_TASK_FRAGMENT).commit();
		}
		
		// The navigation drawer is set up only on a fresh start, not when the activity is rebuilt
		// from saved state.
		if(savedInstanceState == null) {
			setupNavigationDrawer();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Syncs when no sync result has been recorded yet or the task fragment holds no
		// conversations; both branches refresh the task fragment.
		if (mSyncState == SyncState.NONE || getTaskFragment().getConversations() == null) {
			this.sync();
			getTaskFragment().refresh();
		} else {
			getTaskFragment().refresh();
		}
		// Form versions are fetched only when the task fragment has none. Otherwise the loading
		// flag and menu are updated from what it already holds.
		if (getFormVersionsTaskFragment().getFormVersions() == null) {
			refreshFormVersions();
		} else {
			isFormsLoading = false;
			updateActionBarSpinner();
			updateHaveForms();
		}
	}

	@Override 
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mListState = savedInstanceState.getParcelable(LIST_STATE);
		mSyncState = SyncState.create(savedInstanceState.getString(SYNC_STATE));
	}
	
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Captures the list view's scroll state so that onLoadComplete can reapply it once data
		// arrives; the sync state is stored by its enum name.
		mListState = getFragment().getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(LIST_STATE, mListState);
		savedInstanceState.putString(SYNC_STATE, mSyncState.name());
	}

	protected void updateHaveForms() {
		// True only for a non-null, non-empty list. Invalidating the menu re-runs
		// onPrepareOptionsMenu so the new-message item picks up the change.
		mHaveForms = getFormVersionsTaskFragment().getFormVersions() != null && !getFormVersionsTaskFragment().getFormVersions().isEmpty();
		this.supportInvalidateOptionsMenu();
	}

	@Override
	protected DrawerLayout getDrawerLayoutView() {
		return (DrawerLayout) findViewById(R.id.drawer_layout);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.conversation_list, menu);
		menu.findItem(R.id.menu_action_edit).setEnabled(!mIsLoading && !mIsSynchronizing);
		menu.findItem(R.id.menu_action_new_message).setEnabled(mHaveForms);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Creating a message is blocked whenever the in-motion state is anything other than
		// UNLOCKED, whether or not forms are available.
		if (this.getInMotionState() != InMotionState.UNLOCKED) {
			menu.findItem(R.id.menu_action_new_message).setEnabled(false);
		} else {
			menu.findItem(R.id.menu_action_new_message).setEnabled(mHaveForms);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.menu_action_new_message) {
			Intent newMessageIntent = new Intent(this, NewConversationActivity.class);
			// Keeps the order filter for the new conversation so that it can be tied to the same
			// load.
			if (mLoadOrderNumber != null) {
				newMessageIntent.putExtra(ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
				newMessageIntent.putExtra(ARG_LOAD_DISPLAY_ID, mLoadDisplayId);
			}
			Analytics.logEvent(Analytics.MessageEvent.MESSAGE_LIST_NEW);
			// Request code 0; the result is handled in onActivityResult, which refreshes and
			// resyncs.
			startActivityForResult(newMessageIntent, 0);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		} else if (id == R.id.menu_action_edit) {
			enableActionMode();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Refresh the conversation list and resync when a conversation was created,
		// or whenever the list is filtered by an order.
		if (resultCode == 1 || resultCode == 1 || mLoadOrderNumber != null) {
			getTaskFragment().refresh();
			sync();
		}
	}
	
	@Override
	public void sync() {
		Log.d(LOG_TAG, "Starting sync.");
		if (getFragment() != null && getFragment().hasConversations()) {
			updateActionBarSpinner();
		}
		// Does nothing while the task fragment is absent. Otherwise it sets both flags and
		// invalidates the menu so that the edit item is disabled until the load and the sync both
		// report back.
		if (getTaskFragment() != null) {
			getTaskFragment().sync();
			mIsLoading = true;
			mIsSynchronizing = true;
			supportInvalidateOptionsMenu();
			updateActionBarSpinner();
		}
	}

	protected void finishSync() {
		Log.d(LOG_TAG, "Finishing sync.");

	}
	
	protected boolean enableActionMode() {
		// return true if an action mode wasn't already active so callee
		// (onLongClick event for example) can
		// set appropriate flags
		final boolean actionModeWasNull = mActionMode == null;
		if (actionModeWasNull) {
			// Passing this makes the activity the mode's callback. The list switches to
			// activate-on-click so that taps toggle selection instead of opening a conversation.
			mActionMode = startSupportActionMode(this);
			getFragment().setActivateOnItemClick(true);
		}
		return actionModeWasNull;
	}

	protected void updateActionBarSpinner() {

	}

	protected boolean shouldShowActionBarSpinner() {
		// For example, once onLoadComplete clears mIsLoading while a sync is still running, this
		// returns true; while the load is pending it returns false, whatever the other flags are.
		return !mIsLoading && (mIsSynchronizing || isFormsLoading);
	}

	protected void refreshFormVersions() {
		this.isFormsLoading = true;
		this.updateActionBarSpinner();
		getFormVersionsTaskFragment().refresh();
	}

	/**
	 * Can return null before the transaction committed in onCreate has run, because commit() is
	 * asynchronous.
	 */
	protected ConversationListFragment getFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return (ConversationListFragment)fm.findFragmentByTag(TAG_CONVERSATION_LIST_FRAGMENT);
	}

	protected AllConversationsTaskFragment getTaskFragment() {
		return (AllConversationsTaskFragment)getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
	}

	protected NewConversationFormVersionsTaskFragment getFormVersionsTaskFragment() {
		return (NewConversationFormVersionsTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_FORM_VERSION_TASK_FRAGMENT);
	}

	private void updateTime() {
		final SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, h:mm aaa");
		final Date synced = ConversationService.getLastSynced(this, mConfig);
		String message = null;
		// NONE shows the updating text, SUCCESS formats the last-synced time, and FAILURE includes
		// that time only when one has been recorded.
		switch(mSyncState) {
		case NONE:
			message = getString(R.string.updating);
			break;
		case SUCCESS:
			String lastSynced = sdf.format(synced);
			message = getString(R.string.updated_at, lastSynced);
			break;
		case FAILURE:
			if(synced == null) {
				message = getString(R.string.message_sync_error);
			} else {
				lastSynced = sdf.format(synced);
				message = getString(R.string.message_sync_error_with_time, lastSynced);
			}
			break;
		}
		Log.d(LOG_TAG, "updateTime: " + message);
		mUpdateTime.setText(message);
	}
	
	public void onEvent(final DriveAxleAuthSucceededEvent event) {
		// Starts a task-fragment sync directly, without the flag and menu updates that sync()
		// performs.
		getTaskFragment().sync();
	}
	
	@Override
	public void onEvent(final VerifyFailedEvent event) {
	}
	
	public void onEventMainThread(final SynchronizeStartedEvent event) {
		mUpdateTime.setText(getString(R.string.updating));
	}

	public void onEventMainThread(final SynchronizeEndedEvent event) {
		Log.d(LOG_TAG, "Synchronize finished.");
		// Clears only the synchronizing flag; mIsLoading stays set until a load callback arrives.
		mIsSynchronizing = false;
		supportInvalidateOptionsMenu();
		updateActionBarSpinner();
	}

	public void onEventMainThread(final SynchronizeFailedEvent event) {
		Log.d(LOG_TAG, "Synchronize failed.");
		mIsSynchronizing = false;
		// FAILURE is recorded before updateTime so that the error text, with the last successful
		// time if there is one, is shown; the refresh then displays whatever conversations are
		// held.
		mSyncState = SyncState.FAILURE;
		updateTime();
		getTaskFragment().refresh();
		supportInvalidateOptionsMenu();
		updateActionBarSpinner();
	}

	public void onEventMainThread(final SynchronizeSucceededEvent event) {
		// Success does not clear mIsSynchronizing, which is left to SynchronizeEndedEvent. Form
		// versions are fetched again after each successful sync.
		mSyncState = SyncState.SUCCESS;
		getFragment().hideHeader();
		refreshFormVersions();
		updateTime();
		getTaskFragment().refresh();
	}
	
	public void onEvent(final MarkedAsDeletedCompletedEvent event) {
		// Once a delete or read mark finishes, the list is reloaded and a new sync is started.
		getTaskFragment().refresh();
		sync();
	}

	public void onEvent(final MarkedAsReadCompletedEvent event) {
		getTaskFragment().refresh();
		sync();
	}

	public void onEvent(final MessageArrivedEvent event) {
		Log.d(LOG_TAG, "ConversationListActivity::MessageArrivedEvent => sync()");
		// sync() updates the menu and views, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sync();
			}
		});
		
	}
	
	public void onEvent(final NewTransactionSavedEvent event) {
		sync();
	}
	
	/**
	 * Callback method from {@link ConversationListFragment.Callbacks} indicating that the given
	 * conversation was clicked.
	 */
	@Override
	public void onItemClicked(final ListView listView, final int position, final View view, final Conversation conversation) {
		// Outside action mode a click opens the conversation. Inside it, activate-on-click checks
		// the row, and invalidating the mode refreshes its title and menu through
		// updateActionModeMenu.
		if (mActionMode == null) {
			// A null conversation is rendered as a bare message row, and clicks on it are ignored.
			if (conversation != null) {
				final Intent detailIntent = new Intent(this, ConversationDetailActivity.class);
				detailIntent.putExtra("ARG_CONVERSATION_ID", conversation.getId());
				if (mLoadOrderNumber != null) {
					detailIntent.putExtra(ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
					detailIntent.putExtra(ARG_LOAD_DISPLAY_ID, mLoadDisplayId);
				}
				Log.d(LOG_TAG, "Starting ConversationDetailActivity for conversation #" + conversation.getId());
				Analytics.logEvent(Analytics.MessageEvent.MESSAGE_LIST_DETAIL);
				startActivityForResult(detailIntent, 0);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		} else {
			mActionMode.invalidate();
		}
	}

	@Override
	public boolean onItemLongClicked(final ListView listView, final int position, final View view, final Conversation item) {
		// Only the long-press that starts action mode checks its row and consumes the event; while
		// a mode is already active it returns false.
		boolean actionModeEnabled = enableActionMode();
		if (actionModeEnabled) {
			listView.setItemChecked(position, true);
			mActionMode.invalidate();
		}
		return actionModeEnabled;
	}

	@Override
	public void onLoadComplete(final List<Conversation> conversations) {
		Log.d(LOG_TAG, "Loaded " + (conversations == null ? 0 : conversations.size()) + " conversations");
		mIsLoading = false;
		getFragment().setRefreshing(false);
		updateTime();
		if (conversations != null && getFragment() != null) {
			// While a sync is still running, an empty result is skipped so that the empty text
			// doesn't appear before synced data arrives. For example, an empty list with
			// mIsSynchronizing true leaves the display unchanged.
			if (!conversations.isEmpty() || !mIsSynchronizing) {
				List<Conversation> newConversations = conversations;
				if (mLoadOrderNumber != null) {
					newConversations = filterConversations(conversations);
				}
				getFragment().setConversations(newConversations);
				if (newConversations.isEmpty()) {
					getFragment().setEmptyText(getString(R.string.empty_messages));
				} else {
					getFragment().setEmptyText("");
				}
				// Scroll state saved before recreation is applied after the data is set, so that
				// the rows it refers to exist.
				if (mListState != null) {
					getFragment().getListView().onRestoreInstanceState(mListState);
				}
				mListState = null;
				this.supportInvalidateOptionsMenu();
				updateActionBarSpinner();
			}
		}
	}
	
	@Override
	public void onLoadComplete() {
		Log.d(LOG_TAG, "Load complete, no conversations changed");
		getFragment().setRefreshing(false);
		mIsLoading = false;
		// Reuses the fragment's current list because nothing changed. Filtering it again keeps the
		// same rows, since an already filtered list holds only matching conversations.
		List<Conversation> conversations = getFragment().mConversations;
		if (mLoadOrderNumber != null && conversations != null) {
			conversations = filterConversations(conversations);
			getFragment().setConversations(conversations);
		}
		updateTime();
		// A null list is replaced by an empty one, so the fragment holds a list and shows the
		// empty text.
		if (conversations == null || conversations.isEmpty()) {
			getFragment().setConversations(new ArrayList<Conversation>());
			getFragment().setEmptyText(getString(R.string.empty_messages));
		} else {
			getFragment().setEmptyText("");
		}
		this.supportInvalidateOptionsMenu();
		updateActionBarSpinner();
	}
	
	/**
	 * Keeps a conversation when any of its transactions has a load reference equal to
	 * mLoadOrderNumber, which must be non-null. Input order is preserved. For example, with order
	 * "123", a conversation whose transactions reference "99" and "123" is kept, and one with no
	 * transactions is dropped.
	 */
	private List<Conversation> filterConversations(List<Conversation> conversations) {
		List<Conversation> newConversations = new ArrayList<Conversation>();
		for (Conversation conv : conversations) {
			boolean matched = false;
			for (Tx tx : conv.getTransactions()) {
				if (mLoadOrderNumber.equals(tx.getLoadReference())) {
					matched = true;
					break;
				}
			}
			if (matched) {
				Log.d(LOG_TAG, "Found transaction matching load number");
				newConversations.add(conv);
			}
		}
		return newConversations;
	}

	protected void updateActionModeMenu(final ActionMode mode, final Menu menu) {
		// For example, with 3 of 5 rows checked the title is "3 selected" and all four items are
		// enabled; with 0 checked only select-all is enabled, and only if the list has rows.
		final int checkedItemCount = getFragment().getCheckedItemCount();
		mode.setTitle(checkedItemCount + " selected");
		menu.findItem(R.id.menu_action_select_all).setEnabled(checkedItemCount < getFragment().getItemCount());
		menu.findItem(R.id.menu_action_select_none).setEnabled(checkedItemCount > 0);
		menu.findItem(R.id.menu_action_delete).setEnabled(checkedItemCount > 0);
		menu.findItem(R.id.menu_action_mark_read).setEnabled(checkedItemCount > 0);
	}

	@Override
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		mode.getMenuInflater().inflate(R.menu.conversation_list_context_menu, menu);
		updateActionModeMenu(mode, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		updateActionModeMenu(mode, menu);
		return true;
	}
	
	@Override
	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.menu_action_select_all:
			getFragment().checkAll();
			mode.invalidate();
			break;
		case R.id.menu_action_select_none:
			getFragment().uncheckAll();
			mode.invalidate();
			break;
		case R.id.menu_action_delete:
			// The markAsDeleted and markAsRead completion events trigger the reload and resync.
			// Here the selection is cleared and the mode is finished, which calls
			// onDestroyActionMode.
			final List<Conversation> toDelete = getFragment().getCheckedConversations();
			mConversationManager.markAsDeleted(toDelete);
			Analytics.logEvent(Analytics.MessageEvent.MESSAGE_LIST_DELETE);
			getFragment().uncheckAll();
			mode.finish();
			break;
		case R.id.menu_action_mark_read:
			final List<Conversation> toRead = getFragment().getCheckedConversations();
			mConversationManager.markAsRead(toRead);
			Analytics.logEvent(Analytics.MessageEvent.MESSAGE_LIST_MARK_READ);
			getFragment().uncheckAll();
			mode.finish();
			break;
		default:
			// Returning false reports that the item was not handled here.
			retVal = false;
			break;
		}
		return retVal;
	}

	@Override
	public void onDestroyActionMode(final ActionMode mode) {
		getFragment().uncheckAll();
		getFragment().setActivateOnItemClick(false);
		// Clearing mActionMode lets the next click open a conversation and the next long-press
		// start a new mode.
		mActionMode = null;
	}

	@Override
	public void onFormVersionsLoadComplete(final List<FormVersion> formVersions) {
		// The passed list is not read; updateHaveForms reads the form versions from the task
		// fragment instead.
		isFormsLoading = false;
		updateActionBarSpinner();
		updateHaveForms();
	}

}
