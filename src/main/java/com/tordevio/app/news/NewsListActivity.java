/*
 * Lists the news items of one feed, taken from the intent's feed slug, inside a navigation drawer
 * layout. Each resume restarts loader 8, whose data goes into mNewsItems and is rendered by
 * onLoadComplete. Sync success and failure events set mSyncState and take the same path, so the
 * empty text shows whether a sync has happened. A read-all dialog, kept across recreation through
 * mDialogShowing, stamps unread items locally, redraws, then asks the conversation manager to mark
 * them read and sync.
 */
package com.tordevio.app.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.event.MarkedAsReadNewsCompletedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.NewsItem;
import com.tordevio.sdk.util.IConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class NewsListActivity extends InjectingActionBarDrawerActivity implements
		LoaderManager.LoaderCallbacks {

	public static final String ARG_NEWS_TITLE = "ARG_NEWS_TITLE";
	public static final String ARG_NEWS_FEED_SLUG = "ARG_NEWS_FEED_SLUG";
	protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
	public static final String TAG_NEWS_LIST_FRAGMENT = "TAG_NEWS_LIST_FRAGMENT";
	public static final String READ_ALL_DIALOG_KEY = "READ_ALL_DIALOG_KEY";

	private static final String LOG_TAG = NewsListActivity.class.getCanonicalName();

	@Inject
	protected IConfig mConfig;
	
	/**
	 * Stays null when the intent has no slug, and is still passed to the loader and the adapter.
	 */
	private String mNewsFeedSlug;	
	/**
	 * Null until the first load finishes; onLoadComplete handles null and empty differently.
	 */
	protected List<NewsItem> mNewsItems;
	public static final int MAX_NEWS_ITEMS = 100;
	/**
	 * Saved under READ_ALL_DIALOG_KEY so the dialog reopens after the activity is recreated.
	 */
	protected boolean mDialogShowing;
	/**
	 * Starts as NONE so that a first null load starts a sync instead of showing an empty message.
	 */
	protected SyncState mSyncState = SyncState.NONE;
	
	public enum SyncState { SUCCESS, FAILURE, NONE };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news_list);
		
		if ( getIntent().hasExtra(ARG_NEWS_FEED_SLUG) ) {
			mNewsFeedSlug = getIntent().getStringExtra(ARG_NEWS_FEED_SLUG);
		} 
		
		if ( getIntent().hasExtra(ARG_NEWS_TITLE) ) {
			String title = getIntent().getStringExtra(ARG_NEWS_TITLE);
			getSupportActionBar().setTitle(title);	
		} 

		// Only on first creation; on recreation the fragment manager restores the existing list
		// fragment, and no new sync is started.
		if (savedInstanceState == null) {
			setupNavigationDrawer();
		
			NewsListFragment fragment = new NewsListFragment();		
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.news_container, fragment, TAG_NEWS_LIST_FRAGMENT)
					.commit();
			
			mConversationManager.sync(false);
		}	
	}
	
	protected void refresh() {
		Log.d(LOG_TAG, "Starting news database loader " + 8);
        // restartLoader drops any earlier result of loader 8, so each call runs a fresh load.
        getSupportLoaderManager().restartLoader(8, null, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean(READ_ALL_DIALOG_KEY, mDialogShowing);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mDialogShowing = savedInstanceState.getBoolean(READ_ALL_DIALOG_KEY);
		if(mDialogShowing)
			showReadAllDialog();
	}
	
	@Override
	protected DrawerLayout getDrawerLayoutView() {
		return (DrawerLayout) findViewById(R.id.drawer_layout);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news_list, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the read-all action when there is nothing to mark; onLoadComplete calls
		// invalidateOptionsMenu so this check runs again after each load.
		boolean containsNews = (mNewsItems != null) && !mNewsItems.isEmpty();
		menu.findItem(R.id.menu_action_edit).setVisible(containsNews);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_action_edit) {
			showReadAllDialog();
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void showReadAllDialog() {
		mDialogShowing = true;
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.read_all_dialog_title))
	    	.setPositiveButton(getString(R.string.read_all_dialog_positive), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) { 
	    			mDialogShowing = false;
	    			if (mNewsItems == null) {
	    				return;
	    			}
	    			// Collects only items with no read time, so items already read are not sent
	    			// again. For example, with 5 items of which 2 are read, 3 are stamped with the
	    			// current time and sent.
	    			List<NewsItem> readNewsItems = new ArrayList<NewsItem>();
	    			for(NewsItem newsItem : mNewsItems) {
	    				if(newsItem.getReadAt() == null) {
	    					readNewsItems.add(newsItem);
	    					newsItem.setReadAt(new Date());
	    				}
	    			}
	    			// update the UI before marking the items as read
	    			onLoadComplete();
		    		// The local stamps already make the list look read; marking and syncing then
		    		// push the change. This sync passes true, where onCreate and onLoadComplete
		    		// pass false.
		    		mConversationManager.markNewsAsRead(readNewsItems, mNewsFeedSlug);
					mConversationManager.sync(true);
	    		}
	    	})
	    	.setNegativeButton(getString(R.string.read_all_dialog_negative), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			mDialogShowing = false;
	    		}
	    	})
	    	.setCancelable(false)
	    	.show();
	}
	
	protected NewsListFragment getListFragment() {
		return (NewsListFragment) getSupportFragmentManager().findFragmentByTag(TAG_NEWS_LIST_FRAGMENT);		
	}	
	
	private void onLoadComplete() {
		String emptyText = "";
		
		if(mNewsItems == null) {
			Log.d(LOG_TAG, "News list is null: " + mSyncState);
			
			// With no list yet, NONE means no sync has finished, so a sync is started and the
			// fragment is left as it is until a result event arrives.
			switch(mSyncState) {
				case NONE:
					mConversationManager.sync(false);
					return;
				case FAILURE:
					emptyText = getString(R.string.news_feed_error);
					break;
				case SUCCESS:
					emptyText = getString(R.string.dashboard_news_empty);
					break;
			}
			// Reached only for FAILURE or SUCCESS; shows the list area so that the empty text is
			// visible.
			getListFragment().setListShown(true);
		} 
		else if(mNewsItems.isEmpty()) {
			Log.d(LOG_TAG, "News list is empty");
			// An empty list still gets an adapter so the fragment shows its empty text.
			getListFragment().setListAdapter( new NewsListAdapter(this, mConfig.getClientKey(), mNewsItems, mNewsFeedSlug) );
			emptyText = getString(R.string.news_feed_empty);
		} 
		else {
			getListFragment().setListAdapter( new NewsListAdapter(this, mConfig.getClientKey(), mNewsItems, mNewsFeedSlug) );
		}
		
		getListFragment().setEmptyText(emptyText);
		
		// controls if the menu is shown in the Action Bar
		invalidateOptionsMenu();
	}	
	
	public void onEvent(MarkedAsReadNewsCompletedEvent e) {
		// Reloads so that the list shows the stored state after marking.
		refresh();
	}
	
	public void onEventMainThread(SynchronizeSucceededEvent e) {
		mSyncState = SyncState.SUCCESS;
		refresh();
	}
	
	/**
	 * On failure there is no reload; current data is rendered again, and with no list loaded this
	 * shows the feed error text.
	 */
	public void onEventMainThread(SynchronizeFailedEvent e) {
		Log.d(LOG_TAG, "Sync failed.");
		mSyncState = SyncState.FAILURE;
		onLoadComplete();
	}
	
	/**
	 * Only id 8 yields a loader, capped at MAX_NEWS_ITEMS for the current feed slug; any other id
	 * returns null.
	 */
	public AsyncTaskLoader<List<NewsItem>> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<List<NewsItem>> loader = null;

		switch ( id ) {
		case 8:
			Log.d(mConfig.getTag(), "Initialized NewsListActivity loader");
			loader = mConversationManager.createNewsItemLoader(MAX_NEWS_ITEMS, mNewsFeedSlug);
	        break;
		}		
		
		return loader;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		if ( 8 == loader.getId() ) {
			Log.d(LOG_TAG, "NewsListActivity loader finished; data=" + data);
			mNewsItems = (List<NewsItem>) data;
			onLoadComplete();
		}
	}	

}
