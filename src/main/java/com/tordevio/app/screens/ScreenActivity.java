/*
 * Shows a screen made of cards: it reads a screen code, a label and JSON data from the launching
 * intent, adds a retained ScreenTaskFragment under a tag to load the Screen, and pushes the
 * Screen's cards into the ScreenFragment with id R.id.screen. Results come back through the task
 * fragment's Callbacks. A complete load sets the cards and the title. A failed load or sync clears
 * the list and shows a message instead. onResume reuses a Screen the task fragment already holds,
 * and otherwise starts a sync and a load. Card clicks arrive in onActionClick, which launches an
 * intent built from the card's action.
 */
package com.tordevio.app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionHelper;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.Screen;
import com.tordevio.sdk.messaging.forms.Screen.Card;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ScreenActivity extends InjectingActionBarDrawerActivity implements ScreenFragment.OnFragmentInteractionListener,
    ScreenTaskFragment.Callbacks {

  public enum SyncState {
    SUCCESS, FAILURE, NONE
  };

  public static final String ARG_SCREEN_CODE = "ARG_SCREEN_CODE";
  public static final String ARG_SCREEN_LABEL = "ARG_SCREEN_LABEL";
  public static final String ARG_SCREEN_JSON = "ARG_SCREEN_JSON";

  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

  @Inject protected ConversationManager mConversationManager;
  @Inject protected IConfig mConfig;

  protected String mScreenCode;
  protected String mLabel;
  /**
   * Passed to Screen.getCards to build the cards; it stays null when the intent has no
   * ARG_SCREEN_JSON extra.
   */
  protected JsonObject mData;

  protected SyncState mSyncState = SyncState.NONE;

  /**
   * Last Screen delivered to onLoadComplete, which may be null.
   */
  protected Screen mScreen;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_screen);

    if (getIntent().hasExtra(ARG_SCREEN_CODE)) {
      mScreenCode = getIntent().getStringExtra(ARG_SCREEN_CODE);
    }

    if (getIntent().hasExtra(ARG_SCREEN_LABEL)) {
      mLabel = getIntent().getStringExtra(ARG_SCREEN_LABEL);
    }

    if (getIntent().hasExtra(ARG_SCREEN_JSON)) {
      String json = getIntent().getStringExtra(ARG_SCREEN_JSON);
      // Gson parses the whole extra into one JsonObject, so the extra must hold a JSON object
      // rather than an array or a bare value.
      mData = new Gson().fromJson(json, JsonObject.class);
    }

    // The drawer is set up only on first creation; when the activity is recreated with saved state
    // this step is skipped.
    if (savedInstanceState == null) {
      setupNavigationDrawer();
    }

    // The fragment's title, stored by onLoadComplete from the loaded Screen, wins over the intent
    // label. ScreenFragment is retained, so after recreation the loaded title is kept instead of
    // falling back to the label.
    if (getFragment() != null && getFragment().getTitle() != null) {
      getSupportActionBar().setTitle(getFragment().getTitle());
    } else if (mLabel != null) {
      getSupportActionBar().setTitle(mLabel);
    }

    // The task fragment is retained and found again by tag after recreation, so it is added only
    // once. onResume and the other getTaskFragment callers depend on it being registered under
    // TAG_TASK_FRAGMENT.
    if (getTaskFragment() == null) {
      ScreenTaskFragment fragment = ScreenTaskFragment.newInstance(mScreenCode);
      getSupportFragmentManager().beginTransaction().add(fragment, TAG_TASK_FRAGMENT).commit();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // With no Screen yet, a sync starts and the loader runs right away. A later successful sync
    // reloads through the task fragment's event handler. Otherwise the cached Screen is rebuilt
    // against mData.
    if (getTaskFragment().getScreen() == null) {
      getTaskFragment().sync();
      getTaskFragment().refresh();
    } else {
      // A null card list from getCards is treated as an error and shown as a message rather than
      // an empty list.
      List<Card> cards = getTaskFragment().getScreen().getCards(mData);
      if (cards != null) {
        getFragment().setCards(cards);
      } else {
        handleCardsError();
      }
    }
  }

  @Override
  protected DrawerLayout getDrawerLayoutView() {
    // noinspection ConstantConditions
    return (DrawerLayout)findViewById(R.id.drawer_layout);
  }

  protected ScreenFragment getFragment() {
    return (ScreenFragment)getSupportFragmentManager().findFragmentById(R.id.screen);
  }

  protected ScreenTaskFragment getTaskFragment() {
    return
        (ScreenTaskFragment)getSupportFragmentManager().
        findFragmentByTag(TAG_TASK_FRAGMENT);
  }

  @Override
  public void onActionClick(Action action) {
    // The instanceof test is false only for a null action, so a null action is ignored.
    if (action instanceof Action) {
      Intent intent = ActionHelper.buildIntentForAction(this, action, null);

      // When no intent can be built for the action, nothing is logged and nothing is started.
      if (intent != null) {
        Map<String, String> params = new HashMap<>();
        params.put("SCREEN_ACTION_TYPE", action.getType().name());
        Analytics.logEvent(Analytics.ScreenEvent.SCREEN_ACTION, params);
        startActivity(intent);
      }
    }
  }

  @Override
  public void onLoadComplete(Screen screen) {
    mScreen = screen;
    if (mScreen != null) {
      // An unsupported screen gets an empty list so that the unsupported-feature message shows as
      // the list's empty text, and its title is left unset. A null screen leaves the current list
      // unchanged.
      if (!mScreen.isSupported()) {
        getFragment().setCards(new ArrayList<Card>());
        getFragment().setMessage(getString(R.string.message_unsupported_feature));
      } else {
        List<Card> cards = mScreen.getCards(mData);
        if (cards != null) {
          getFragment().setCards(cards);
        } else {
          handleCardsError();
        }
        // The title is stored in the fragment as well as the action bar so that onCreate can
        // restore it after recreation.
        getFragment().setTitle(mScreen.getTitle());
        getSupportActionBar().setTitle(mScreen.getTitle());
      }
    }
  }

  /**
   * These failure handlers all clear the list with an empty card list so the message appears as
   * empty text; they differ only in the string shown.
   */
  @Override
  public void onLoadFailure() {
    getFragment().setCards(new ArrayList<Card>());
    getFragment().setMessage(getString(R.string.label_unsupported_screen));
  }

  @Override
  public void onSyncFailure() {
    getFragment().setCards(new ArrayList<Card>());
    getFragment().setMessage(getString(R.string.feature_error));
  }

  private void handleCardsError() {
    getFragment().setCards(new ArrayList<Card>());
    getFragment().setMessage(getString(R.string.error_screen_function));
  }
}
