package com.tordevio.app.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.geotab.HOSServiceEndedEvent;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.MessageNotificationService;
import com.tordevio.app.messaging.task.AllConversationsTaskFragment;
import com.tordevio.app.todo.LoadTodosTaskFragment;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.VideoEvent;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.push.event.RegistrationFailedEvent;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IConfig;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonObject;
import com.kopfgeldjaeger.ratememaybe.RateMeMaybe;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class DashboardActivity extends InjectingActionBarDrawerActivity implements
    AllConversationsTaskFragment.Callbacks, LoadTodosTaskFragment.Callbacks
{
	private static final String LOG_TAG = DashboardActivity.class.getCanonicalName();

	/**
	 * Request code handed to the Play Services error dialog in onEvent(RegistrationFailedEvent).
	 */
	protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	protected static final String TAG_CONVERSATIONS_TASK_FRAGMENT = "TAG_CONVERSATIONS_TASK_FRAGMENT";

	/**
	 * Fragment tags for the dashboard cards, one per card type, so two items of the same type
	 * share a tag and a tag lookup returns only one of them.
	 */
	private static final String TAG_TODO_ITEM = "TAG_TODO_ITEM";
	private static final String TAG_LOADS_ITEM = "TAG_LOADS_ITEM";
	private static final String TAG_MESSAGES_ITEM = "TAG_MESSAGES_ITEM";
	private static final String TAG_NEWS_ITEM = "TAG_NEWS_ITEM";
	private static final String TAG_PAYROLL_ITEM = "TAG_PAYROLL_ITEM";
	private static final String TAG_HOS_ITEM = "TAG_HOS_ITEM";
	private static final String TAG_MY_TRUCK_ITEM = "TAG_MY_TRUCK_ITEM";
	private static final String TAG_INFO_ITEM = "TAG_INFO_ITEM";
	/**
	 * Key in the identity's custom JSON that holds the rating prompt settings read by setupRating.
	 */
	private static final String RATING_PROMPT = "rating_prompt";

	@Inject protected SessionManager mSessionManager;
	@Inject protected IConfig mConfig;
	@Inject protected AuthManager mAuth;
	@Inject protected MessageSubscriptionManager mMessageSubscriptionManager;

	private ScrollView mScrollView;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Log.d( LOG_TAG, "onCreate()" );

		setContentView( R.layout.activity_dashboard );
        if(savedInstanceState == null) {
            setupNavigationDrawer();
        }

		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = li.inflate(R.layout.action_bar_dashboard, null);

		getSupportActionBar().setCustomView(v);
		// Widens the custom action bar view to the full bar width after it has been attached.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		v.setLayoutParams(lp);

		mScrollView = (ScrollView) findViewById( R.id.dashboard_scroll_view );

		ImageView image = (ImageView) this.findViewById(R.id.toolbar_logo);
		// Uses the authentication's logo URL chosen for the screen density when there is one;
		// otherwise falls back to a drawable named dashboard_logo, looked up by name because
		// getIdentifier returns 0 when no such resource exists.
		if (mSessionManager.getAuthentication() != null && mSessionManager.getAuthentication().getLogo() != null) {
			int densityDpi = getResources().getDisplayMetrics().densityDpi;
			String iconUrl = mSessionManager.getAuthentication().getLogo().forBestDensity(densityDpi);
			Picasso.with(this).load(iconUrl).into(image);
		} else {
			int dashboard_logo_id = getResources().getIdentifier("dashboard_logo", "drawable", getPackageName());
			if (dashboard_logo_id != 0) {
				image.setImageResource(dashboard_logo_id );
			} else {
				Log.i(LOG_TAG, "No dashboard logo found.");
			}
		}

        // Without a stored identity no cards are added and the login screen is started on top;
        // this activity is not finished.
        if( Prefs.hasIdentity(this) ) {
            // Only on a fresh start: after recreation the fragment manager restores the card
            // fragments itself, and adding them again would duplicate every card.
            if(savedInstanceState == null) {
                setupFragments();
            }
            
			this.startService(new Intent(this, UploadService.class));
			this.setupRating();

			// The task fragment is added with no container and is found only by its tag; the null
			// check stops a restored instance from getting a second copy.
			if( getConversationsTaskFragment() == null ) {
				AllConversationsTaskFragment allConversationsTaskFragment = new AllConversationsTaskFragment();
				getSupportFragmentManager()
				        .beginTransaction()
				        .add( allConversationsTaskFragment, TAG_CONVERSATIONS_TASK_FRAGMENT )
				        .commit();
			}
		} else {
			Intent intent = new Intent( this, LoginActivity.class );
			startActivity( intent );
			overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
		}
	}

	@Override
	protected void onResume(){
		super.onResume();

		Log.d(LOG_TAG, "onResume()");

		// Verification runs on every resume, not just on create, while the notification service is
		// started even when no identity is stored.
		if( Prefs.hasIdentity(this) ) {
			this.verify();
		}
		this.startMessageNotificationService();
	}



	@Override
	protected DrawerLayout getDrawerLayoutView() {
		return (DrawerLayout) findViewById(R.id.drawer_layout);
	}

	public void viewLoadList( View v ) {
		Intent intent = new Intent( this, LoadListActivity.class );
		startActivity( intent );
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left );
	}

	public void viewMessages( View v ) {
		Intent intent = new Intent( this, ConversationListActivity.class );
		Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_MESSAGE_LIST);
		startActivity( intent );
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left );
	}


	protected void setupFragments() {
		List<DashboardItem> items = mSessionManager.getAuthentication().getDashboard();
		if( items != null ) {
			Log.d( LOG_TAG, "Found dashboard: " + items.size() );
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			
			for( DashboardItem item : items ) {
				if( item.getType() != null ) {
					Fragment fragment;
					
					switch( item.getType() ) {
					case LOADS:
						fragment = LoadItemFragment.newInstance( item );
						ft.add( R.id.dashboard_container, fragment, TAG_LOADS_ITEM );
						break;
						
					case MESSAGES:
						fragment = MessageItemFragment.newInstance( item );
						ft.add( R.id.dashboard_container, fragment, TAG_MESSAGES_ITEM );
						break;
						
					case NEWS:
						fragment = NewsItemFragment.newInstance( item );
						ft.add( R.id.dashboard_container, fragment, TAG_NEWS_ITEM );
						break;
						
					case TODOS:
						fragment = TodoItemFragment.newInstance( item );
						ft.add( R.id.dashboard_container, fragment, TAG_TODO_ITEM );
						break;

					case PAYROLL:
						fragment = PayrollFragment.newInstance( item );
						ft.add( R.id.dashboard_container, fragment, TAG_PAYROLL_ITEM );
						break;
						
					case HOS:
						fragment = HOSFragment.newInstance( item );
						ft.add( R.id.dashboard_container, fragment, TAG_HOS_ITEM );
						break;
						
					case MY_TRUCK:
						fragment = MyTruckFragment.newInstance( item );
						ft.add( R.id.dashboard_container, fragment, TAG_MY_TRUCK_ITEM );
						break;
						
					case INFO:
						fragment = InfoCardFragment.newInstance( item );
						ft.add( R.id.dashboard_container, fragment, TAG_INFO_ITEM );
						break;
						
					default:
						Log.w( LOG_TAG, "Unknown DashboardItem type: " + item.getType() );
						break;
					}
				}
			}
			
			ft.commit();
		} else {
			Log.w( LOG_TAG, "No dashboard found. :(" );
		}
	}
	
	/**
	 * Reads the rating_prompt object from the identity's custom JSON and, when its enabled flag is
	 * true, passes its four minimums and four dialog texts to RateMeMaybe and runs it. A missing
	 * key or wrong value type throws; the catch logs it and no prompt is shown, and the dashboard
	 * still loads.
	 */
	protected void setupRating() {
		try {
			Authentication auth = Prefs.getIdentity(this);
			JsonObject custom = auth.getCustom();
			if( custom != null && custom.has(RATING_PROMPT) ) {
				JsonObject ratingOpts = custom.get( RATING_PROMPT ).getAsJsonObject();
				if( ratingOpts.get("enabled").getAsBoolean() ) {
					RateMeMaybe rmm = new RateMeMaybe( this );		
					rmm.setPromptMinimums(
							ratingOpts.get("uses_before_prompting").getAsInt(),
							ratingOpts.get("days_before_prompting").getAsInt(),
							ratingOpts.get("uses_before_reminding").getAsInt(),
							ratingOpts.get("days_before_reminding").getAsInt()
							);
					rmm.setDialogTitle( ratingOpts.get("alert_title").getAsString() );
					rmm.setDialogMessage( ratingOpts.get("alert_message").getAsString() );
					rmm.setPositiveBtn( ratingOpts.get("alert_positive_label").getAsString() );
					rmm.setNegativeBtn( ratingOpts.get("alert_negative_label").getAsString() );
					rmm.run();
				}
			}
		} catch( Exception ex ) {
			Log.e( LOG_TAG, "Error in setupRate()", ex );
		}
	}

	/**
	 * Sends the stored identity to AuthManager.verify, adding the push registration id under
	 * gcm_registration_id when one exists. Without an id it starts registration and verifies with
	 * an empty map.
	 */
	protected void verify() {
		String gcmId = mMessageSubscriptionManager.getRegistrationId();
		HashMap<String, String> map = new HashMap<String, String>();

		if (null != gcmId) {
			map.put("gcm_registration_id", gcmId);
		} else {
			// They don't have a registration ID yet.  Try to register.
			mMessageSubscriptionManager.register();
		}

		mAuth.verify( Prefs.getIdentity( this ), map );
	}

	protected void startMessageNotificationService() {
		Intent intent = new Intent( this, MessageNotificationService.class );
		startService( intent );
	}

	/**
	 * Tag lookups here return null when that fragment was never added, for example when the
	 * dashboard list has no item of that type.
	 */
	protected AllConversationsTaskFragment getConversationsTaskFragment() {
		return (AllConversationsTaskFragment) getSupportFragmentManager()
				.findFragmentByTag( TAG_CONVERSATIONS_TASK_FRAGMENT );
	}

	protected MessageItemFragment getMessageItemFragment() {
		return (MessageItemFragment) getSupportFragmentManager().findFragmentByTag( TAG_MESSAGES_ITEM );  
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode,	Intent data ) {
		Log.d( LOG_TAG, "onActivityResult(): " + requestCode + ", " + resultCode );
		if( resultCode == Activity.RESULT_CANCELED ) {
			// A cancelled result leaves the page list restart flag behind; drop it.
			if( this.getIntent().hasExtra( "ARG_RESTART_PAGE_LIST" ) ) {
				Log.d( LOG_TAG, "Ditching ARG_RESTART_PAGE_LIST after exiting scan" );
				this.getIntent().removeExtra( "ARG_RESTART_PAGE_LIST" );
			}
		}

		if (resultCode != Activity.RESULT_CANCELED && data != null) {
			String handle = data.getStringExtra( "ARG_TODO_HANDLE" );
			if( data.hasExtra("COMPLETION_EXTRA") ) {
				String result = data.getStringExtra("COMPLETION_EXTRA");
				Log.d( LOG_TAG, "Completion result: " + result );

				long id = data.getLongExtra("VIDEO_ID", 0L);

				VideoEvent.Type type;
				if("COMPLETE".equals(result)){
					type = VideoEvent.Type.COMPLETE;
				} else {
					type = VideoEvent.Type.PARTIAL;
				}

				if(type == VideoEvent.Type.COMPLETE){
					completeTodo( handle );
				} else {
					Log.d( LOG_TAG, "Video not finished, do not complete TODO.");
				} 

				mConversationManager.saveVideoEvent(id, type);     
			} else {
				completeTodo( handle );
			}
		}
	}

	private void completeTodo( String handle ) {
		if( handle != null ) {
			mConversationManager.markTodoAsComplete(handle);

			TodoItemFragment todoFragment = (TodoItemFragment) getSupportFragmentManager().findFragmentByTag( TAG_TODO_ITEM );
			todoFragment.setCompleting(true);
		}
		else {
			Log.w(LOG_TAG, "Unable to find handle, so cannot mark TODO as complete.");
		}
	}

	/**
	 * Recoverable Play Services errors show Google's resolution dialog under
	 * PLAY_SERVICES_RESOLUTION_REQUEST. Unrecoverable Play Services errors are logged only. Every
	 * other failure retries registration immediately.
	 */
	public void onEvent( RegistrationFailedEvent event ) {
		if ( event.isDueToGooglePlayServices() ) {
			if ( GooglePlayServicesUtil.isUserRecoverableError( event.getGooglePlayResultCode() ) ) {
				Dialog dialog = GooglePlayServicesUtil
						.getErrorDialog( event.getGooglePlayResultCode(), this,	PLAY_SERVICES_RESOLUTION_REQUEST );
				dialog.show();
			}
			else {
				// The user can't fix Google Play Services, and a retry would fail the same way.
				Log.w( LOG_TAG, "Google Play Services unavailable: " + event.getGooglePlayResultCode() );
			}
		} else {
			// Not a Google Play Services problem; retry registering.
			mMessageSubscriptionManager.register();
		}
	}

	@Override
	public void onEvent(VerifySucceededEvent event) {
		// Sync conversations only when there is no messages item on the dashboard.
		if (getMessageItemFragment() == null) {
			getConversationsTaskFragment().sync();
		}
	}

	@Override
	public void onLoadComplete( List<Conversation> conversations ) {
		// nothing to do here
	}

	@Override
	public void onLoadComplete() {
		// nothing to do here
	}

	private TodoItemFragment getTodoFragment() {
		return (TodoItemFragment) getSupportFragmentManager().findFragmentByTag( TAG_TODO_ITEM );
	}
	
	private HOSFragment getHOSFragment() {
		return (HOSFragment) getSupportFragmentManager().findFragmentByTag( TAG_HOS_ITEM );
	}

	@Override
	public void onLoadTodosComplete(List<Todo> todos) {
		TodoItemFragment fragment = getTodoFragment();
		if (fragment != null) {
			fragment.onLoadComplete( todos );
		}
	}

	@Override
	public void onSynchronizeStarted() {
		Log.d(LOG_TAG, "Synchronize started.");

	}

	@Override
	public void onSynchronizeSucceeded() {
		Log.d(LOG_TAG, "Synchronize succeeded.");
		TodoItemFragment fragment = getTodoFragment();
		if (fragment != null) {
			fragment.refresh();
		}
	}

	@Override
	public void onSynchronizeFailed() {
		Log.d(LOG_TAG, "Synchronize failed.");
		TodoItemFragment fragment = getTodoFragment();
		if (fragment != null) {
			fragment.failed();
		}
	}
	
	/**
	 * Lets the HOS card react to the service ending; the event is ignored when the dashboard has
	 * no HOS item.
	 */
	public void onEvent(HOSServiceEndedEvent event) {
		Log.d(LOG_TAG, "HOSServiceEndedEvent!!!");
		HOSFragment fragment = getHOSFragment();
		if (fragment != null) {
			fragment.serviceEnded();
		}		
	}

}
