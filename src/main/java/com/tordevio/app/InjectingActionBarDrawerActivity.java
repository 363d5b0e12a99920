/*
 * Base activity that builds a paged navigation drawer from the signed-in user's menu and keeps it
 * in step with authentication and resource events. setupNavigationDrawer builds the drawer only
 * when SessionManager reports an authentication. initNavigationDrawer wires the layout, pager and
 * toggle, and populateNavigationDrawer then installs an adapter whose page 0 is the top-level menu
 * and whose later pages are submenus. Event handlers call updateDrawer, which defers a refresh
 * while the drawer is visible. A click on an item may switch to a submenu page and may start the
 * item's intent, unless that would reopen this screen with identical extras.
 */
package com.tordevio.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.tordevio.app.action.ActionHelper;
import com.tordevio.app.action.DrawerItem;
import com.tordevio.app.action.DrawerListFragment;
import com.tordevio.app.action.DrawerPagerAdapter;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceLoadFailedEvent;
import com.tordevio.sdk.util.res.ResourceLoadSucceededEvent;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public abstract class InjectingActionBarDrawerActivity extends InjectingActionBarMotionActivity
		implements DrawerListFragment.Callbacks {

	protected static final String STATE_DRAWER_VISIBLE = "STATE_DRAWER_VISIBLE";
	protected static final String STATE_CURRENT_ITEM = "STATE_CURRENT_ITEM";

	protected ActionBarDrawerToggle mDrawerToggle;
	protected DrawerLayout mDrawerLayout;
	protected ViewPager mDrawerPager;

	/**
	 * Set when a refresh arrives while the drawer is visible; onDrawerClosed consumes it so the
	 * pages are not swapped under the user.
	 */
	protected boolean mNeedsUpdate = false;

	@Inject protected SessionManager mSessionManager;
	@Inject protected IConfig mConfig;
	@Inject protected EventBus mEventBus;
	@Inject protected ResourceManager mResourceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(mDrawerLayout != null){
			outState.putBoolean(STATE_DRAWER_VISIBLE, mDrawerLayout.isDrawerOpen(mDrawerPager));
			// The page index is kept only while the drawer is open, since closing it resets the
			// pager to page 0 anyway.
			if(mDrawerLayout.isDrawerOpen(mDrawerPager)) {
				outState.putInt(STATE_CURRENT_ITEM, mDrawerPager.getCurrentItem());
			}
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The drawer is rebuilt before the saved page is restored, because the pager needs its
		// adapter before setCurrentItem can reach a submenu page.
		setupNavigationDrawer();

		if (mDrawerPager != null) {
			if(savedInstanceState.getBoolean(STATE_DRAWER_VISIBLE, false)) {
				mDrawerPager.setCurrentItem(savedInstanceState.getInt(STATE_CURRENT_ITEM));
			}
		}
	}

	protected void initNavigationDrawer() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_drawable);

		mDrawerLayout = getDrawerLayoutView();
		mDrawerLayout.setFocusableInTouchMode(false);
		mDrawerPager = (ViewPager) mDrawerLayout.findViewById(R.id.pager_drawer);
		// Sets the navigation drawer width to the dimension specified.
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerPager.getLayoutParams();
		params.width = (int) getResources().getDimension(R.dimen.navigation_drawer_width);
		mDrawerPager.setLayoutParams(params);

		mDrawerToggle = new ActionBarDrawerToggle(
				this, mDrawerLayout, R.drawable.menu_icon_drawable,
				R.string.drawer_open, R.string.drawer_close){
			@Override
			public void onDrawerClosed(View drawerView) {
				// Closing returns to the top-level page and applies any refresh that updateDrawer
				// deferred while the drawer was visible.
				mDrawerPager.setCurrentItem(0, false);
				if(mNeedsUpdate) {
					populateNavigationDrawer();
					mNeedsUpdate = false;
				}
				super.onDrawerClosed(drawerView);
			}
		};
	}

	protected void populateNavigationDrawer() {
		mDrawerPager.setAdapter(getPagerAdapter());

		mConversationManager.loadUnreadCount();
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// The home button was disabled in initNavigationDrawer and becomes usable only now that
		// the pages exist.
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	protected void setupNavigationDrawer() {

		if (mSessionManager.getAuthentication() != null) {
			initNavigationDrawer();
			populateNavigationDrawer();
		}
	}

	protected abstract DrawerLayout getDrawerLayoutView();

	/**
	 * Makes sure the extra Navigation action is appended to the session menu at most once per
	 * activity instance, even though this method runs on every refresh.
	 */
	protected boolean addNavigation = false;
	protected DrawerPagerAdapter getPagerAdapter() {
		List<DrawerListFragment> fragments = new ArrayList<>();

		final List<List<Action>> menus = new ArrayList<>();
		if (mSessionManager.getAuthentication() != null) {
			menus.add(mSessionManager.getAuthentication().getMenu());

			// menus grows while this loop runs, because each submenu action found by the transform
			// appends its item list, so the size check keeps picking up new pages. Example: a root
			// menu holding one submenu action gives menus of size 2, with page 0 for the root and
			// page 1 for the submenu, and the submenu item gets submenuIndex 1.
			for (int i = 0; i < menus.size(); i++) {
				List<Action> menu = menus.get(i);
				if (Config.sClientKey.equals("reference") && !addNavigation) {
					Action a = new Action(Action.Type.NAVIGATION, "Navigation", null);
					menu.add(a);
					addNavigation = true;
				}

				// Lists.transform returns a lazy view, so apply runs when the filter below copies
				// it into an ArrayList, once per action. Reading the copy afterwards cannot run
				// apply again and append the same submenu twice.
				List<DrawerItem> drawerItems = Lists.transform(menu, new Function<Action, DrawerItem>() {
					@Override
					public @Nullable DrawerItem apply(@Nullable Action input) {
						DrawerItem d = new DrawerItem((Application) getApplication(), input);
						if (d.isSubmenu()) {
							menus.add(input.getItems());
							// The index equals the submenu's page number because fragments are
							// added in the same order as menus.
							d.setSubmenuIndex(menus.size() - 1);
						}

						// If the action wants to be submenu,
						// but has no items then don't display it
						if (d.isSubmenu() && input.getItems().size() == 0) {
							d = null;
						}

						return d;
					}
				});

				drawerItems = Lists.newArrayList(Iterables.filter(drawerItems, new Predicate<DrawerItem>() {
					@Override
					public boolean apply(@Nullable DrawerItem input) {
						return input != null && input.getType() != null;
					}
				}));

				fragments.add(DrawerListFragment.newInstance(drawerItems, i, mInMotionState));
			}
		}

		return new DrawerPagerAdapter(this, getSupportFragmentManager(), fragments);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button first so it can open or close the drawer; it is null
		// until the drawer is built.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mConversationManager.loadUnreadCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	protected boolean shouldCloseDrawerForScanFlow() {
		return false;
	}

	@SuppressWarnings("UnusedDeclaration")
	protected void logout() {
		EventBus.getDefault().post(new LogoutEvent());
	}

	@Override
	public void onItemClicked(ListView listView, int position, View view, DrawerItem item) {
		if (item == null || item.isDisabled()) {
			return;
		}

		final Intent intent = item.getIntent(InjectingActionBarDrawerActivity.this);
		if (item.isSubmenu()) {
			// A submenu item flips the pager to its page; if it also yields an intent, that intent
			// is still handled below.
			mDrawerPager.setCurrentItem(item.getSubmenuIndex());
		}

		if (intent != null) {
			// Scan-flow items leave the drawer open unless a subclass overrides
			// shouldCloseDrawerForScanFlow to return true.
			if (item.getType() != Action.Type.SCAN_FLOW || shouldCloseDrawerForScanFlow()) {
				mDrawerLayout.closeDrawers();
			}


			// Example: if this screen was started with extras {id=5}, an item for the same
			// component with {id=5} is dropped, while {id=6} or an extra key starts the activity
			// again. Missing extras count as an empty Bundle.
			if (getIntent().getComponent().equals(intent.getComponent())) {
				// If the activity is the same, check if this is a difference action
				// by diffing the extras, if it's the same drop the intent
				Bundle currentExtras = getIntent().getExtras(),
						nextExtras = intent.getExtras();

				if (currentExtras == null) currentExtras = new Bundle();
				if (nextExtras == null) nextExtras = new Bundle();

				// Lazy way of diffing map keys
				boolean equalExtras = true;
				Set<String> keys = new HashSet<>();
				keys.addAll(currentExtras.keySet());
				keys.addAll(nextExtras.keySet());
				for (String key : keys) {
					if (!currentExtras.containsKey(key) || !nextExtras.containsKey(key)) {
						equalExtras = false;
						break;
					}

					if (currentExtras.get(key) == null ? nextExtras.get(key) != null : !currentExtras.get(key).equals(nextExtras.get(key))) {
						equalExtras = false;
						break;
					}
				}

				if (!equalExtras) {
					Analytics.logMenuAction(item.getAction());
					startActivity(intent);
				}
			} else {
				Analytics.logMenuAction(item.getAction());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerPager)) {
			// Back first leaves a submenu page for the top-level page and closes the drawer only
			// when it is already on page 0.
			if (mDrawerPager.getCurrentItem() > 0) {
				mDrawerPager.setCurrentItem(0);
			} else {
				mDrawerLayout.closeDrawer(Gravity.START);
			}
		} else {
			super.onBackPressed();
		}
	}

	protected void updateDrawer() {
		// If there is no drawer yet, a full build is attempted, which still needs an
		// authentication. A visible drawer defers the refresh to onDrawerClosed, and a hidden one
		// is repopulated at once.
		if(mDrawerLayout == null) {
			setupNavigationDrawer();
		} else if(mDrawerLayout.isDrawerVisible(mDrawerPager)) {
			mNeedsUpdate = true;
		} else {
			populateNavigationDrawer();
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEvent(VerifySucceededEvent e) {
		updateDrawer();
		ActionHelper.loadResources(this, mResourceManager, e.getAuthentication());
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEvent(VerifyFailedEvent e) {
		updateDrawer();
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(ResourceLoadSucceededEvent e){
		updateDrawer();
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(ResourceLoadFailedEvent e){
		updateDrawer();
	}

}
