/*
 * Hosts one form for a new conversation, chosen by version id or form code and optionally given
 * field JSON, and saves it as a transaction. Sending first recomputes field visibility and then
 * validates; onValidated either saves and syncs or scrolls to the first error. In auto-submit mode
 * an overlay covers the form and validation starts as soon as a FormVisibilityComputedEvent
 * arrives. A NewTransactionSavedEvent returns RESULT_NEW_CONVERSATION with the transaction id,
 * which the launching screen passes up.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.FormVisibilityComputedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class NewConversationFormActivity extends InjectingActionBarMotionActivity
  implements FormFragment.Callbacks {

  /**
   * Result extra carrying the saved transaction's id.
   */
  public static final String RESULT_TRANSACTION_ID = "RESULT_TRANSACTION_ID";
  public static final String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
  public static final String ARG_FIELD_JSON = "ARG_FIELD_JSON";
  public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
  public static final String ARG_AUTO_SUBMIT = "ARG_AUTO_SUBMIT";
  public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
  public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";
  protected static final String TAG_FORM_FRAGMENT = "TAG_FORM_FRAGMENT";

  protected long mFormVersionId;
  protected String mFormCode;

  @Inject protected ConversationManager mConversationManager;
  @Inject protected EventBus mEventBus;
  @Inject protected IConfig mConfig;
  protected FrameLayout mOverlay;

  protected MenuItem mSendMenuItem;

  protected String mLoadOrderNumber = null, mLoadDisplayId;
  protected boolean mAutoSubmit;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, so this call comes before the
    // layout is set.
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    setContentView(R.layout.activity_new_conversation_form);

    mOverlay = (FrameLayout) findViewById(R.id.frame_overlay);

    // Form extras are read and the fragment added only on first creation; afterwards the fragment
    // manager restores the fragment by tag.
    if (savedInstanceState == null) {
      // -1 means no version id was given; a version id wins over the form code when both are
      // present.
      mFormVersionId = getIntent().getLongExtra(ARG_FORM_VERSION_ID, -1L);
      mFormCode = getIntent().getStringExtra(ARG_FORM_CODE);

      // With neither identifier no fragment is added, and the send item stays disabled because
      // getFormFragment returns null.
      if (mFormVersionId != -1L || mFormCode != null) {
        JsonObject fieldCodes = null;
        if (getIntent().hasExtra(ARG_FIELD_JSON)) {
          String fieldJson = getIntent().getStringExtra(ARG_FIELD_JSON);
          // Parsed into a JsonObject and passed to the fragment as its field codes; without the
          // extra it stays null.
          fieldCodes = new Gson().fromJson(fieldJson, JsonObject.class);
        }

        FormFragment fragment;
        if (mFormVersionId != -1L) {
          fragment = FormFragment.newInstance(mFormVersionId, fieldCodes);
        } else {
          fragment = FormFragment.newInstance(mFormCode, fieldCodes);
        }

        getSupportFragmentManager().beginTransaction()
          .add(R.id.container, fragment, TAG_FORM_FRAGMENT)
          .commit();
      }

    }

    if (getIntent().hasExtra(ARG_LOAD_ORDER_NUMBER)) {
      mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
      mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
    }

    // Auto-submitted forms run without the action bar
    if (getIntent().hasExtra(ARG_AUTO_SUBMIT)) {
      mAutoSubmit = getIntent().getBooleanExtra(ARG_AUTO_SUBMIT, false);
      if (mAutoSubmit) {
        mOverlay.setVisibility(View.VISIBLE);
      }
      // The action bar is hidden whenever the extra is present, even if its value is false.
      getSupportActionBar().hide();
    }

    removeActionBarSpace();
    setSupportProgressBarIndeterminateVisibility(false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.new_conversation_form, menu);

    mSendMenuItem = menu.findItem(R.id.action_send);
    // Covers the menu being built before the form version loads; onFormVersionLoaded covers the
    // opposite order.
    if (getFormFragment() == null || getFormFragment().getFormVersion() == null) {
      mSendMenuItem.setEnabled(false);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean superHandled;
    if (item.getItemId() == R.id.action_send) {

      // We'll turn this on once it's good
      item.setEnabled(false);
      final FormFragment fragment = getFormFragment();

      // Validation starts only in the completion callback, after visibility has been determined;
      // its result arrives in onValidated, which re-enables the item and hides the progress
      // indicator.
      fragment.determineAndToggleVisibility(new FormFragment.IVisibilityComputationCallbacks() {
        @Override
        public void onComplete() {
          fragment.validate();
        }
      });
      setSupportProgressBarIndeterminateVisibility(true);

      superHandled = true;
    } else {
      superHandled = super.onOptionsItemSelected(item);
    }

    return superHandled;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  private FormFragment getFormFragment() {
    return (FormFragment)
      getSupportFragmentManager().findFragmentByTag(TAG_FORM_FRAGMENT);
  }

  @Override
  public void onValidated(boolean valid) {
    // Runs for both outcomes, so a failed validation leaves the send item usable again.
    mSendMenuItem.setEnabled(true);
    setSupportProgressBarIndeterminateVisibility(false);

    if (valid) {
      FormFragment frag = (FormFragment) getSupportFragmentManager()
        .findFragmentByTag(TAG_FORM_FRAGMENT);

      // Saving and syncing do not finish the screen; that happens when NewTransactionSavedEvent
      // arrives.
      mConversationManager.saveNewConversation(frag, mLoadOrderNumber);
      mConversationManager.sync(true);
    } else {
      // Removes the auto-submit overlay so the errors become reachable.
      if (mAutoSubmit) {
        mOverlay.setVisibility(View.GONE);
      }

      getFormFragment().scrollToFirstError();

      Toast.makeText(this, getString(R.string.message_fix_invalid_items),
        Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onNoSuchFormVersion() {
    finish();
  }

  @Override
  public void onFormVersionLoaded(FormVersion formVersion) {
    // The menu may not exist yet when the version loads.
    if (mSendMenuItem != null) {
      mSendMenuItem.setEnabled(true);
    }
  }

  public void onEvent(FormVisibilityComputedEvent event) {
    Log.d(mConfig.getTag(), "FormVisibilityEvent: ");
    // Only auto-submit validates here; a user-started send validates from the visibility callback
    // instead.
    if (mAutoSubmit) {
      FormFragment fragment = getFormFragment();
      Log.d(mConfig.getTag(), "Autosubmit: " + mAutoSubmit);
      fragment.validate();
    }
  }

  public void onEvent(NewTransactionSavedEvent event) {
    Intent intent = new Intent();
    intent.putExtra(RESULT_TRANSACTION_ID, event.getTransaction().getId());

    // Pass along the ARG_TODO_HANDLE, if present
    String todoHandle = getIntent().getStringExtra("ARG_TODO_HANDLE");
    if (todoHandle != null) {
      intent.putExtra("ARG_TODO_HANDLE", todoHandle);
    }

    // The launcher's onActivityResult sees this non-cancel code and finishes as well.
    setResult(NewConversationActivity.RESULT_NEW_CONVERSATION, intent);

    finish();
  }
}
