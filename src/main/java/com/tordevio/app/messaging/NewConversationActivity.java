/*
 * Lets the user start a new conversation: it shows a list of form versions, an inline chat form
 * and an optional recipient picker, then either opens the form screen for a picked form or saves a
 * chat message directly. Three fragments are added once and found again by tag, so after
 * recreation the fragment manager's copies are reused. Form versions and contacts report through
 * separate load callbacks. The ViewSwitcher advances only after both have reported while no first
 * sync is pending, and a SynchronizeEndedEvent clears that pending state and refreshes both. A
 * saved transaction, here or on the form screen, ends this screen with RESULT_NEW_CONVERSATION.
 */
package com.tordevio.app.messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.messaging.task.LoadContactsTaskFragment;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.forms.Contact;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

public class NewConversationActivity extends InjectingActionBarMotionActivity
  implements NewConversationFormVersionListFragment.Callbacks, LoadContactsTaskFragment.Callbacks,
    ChatFormFragment.OnFragmentInteractionListener {

  /**
   * Result code for a saved transaction; the form screen sets the same value, and onActivityResult
   * forwards it.
   */
  public static final int RESULT_NEW_CONVERSATION = 1;
  public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
  public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";
  public static final String ARG_FORM_CODES = "ARG_FORM_CODES";
  public static final String ARG_FIELD_JSON = "ARG_FIELD_JSON";
  protected static final String TAG_FRAGMENT = "TAG_FRAGMENT";
  protected static final String TAG_CHAT_FRAGMENT = "TAG_CHAT_FRAGMENT";
  protected static final String TAG_CONTACTS_TASK_FRAGMENT = "TAG_CONTACTS_TASK_FRAGMENT";
  /**
   * Bundle key under which the selected contact code survives recreation; onLoadComplete uses the
   * restored code to reselect that contact.
   */
  private static final String KEY_CONTACT_FIELD = "KEY_CONTACT_FIELD";

  @Inject protected ConversationManager mConversationManager;
  @Inject protected EventBus mEventBus;

  /**
   * Holds the chosen Contact as its view tag, which onFragmentInteraction(String) reads as the
   * chat recipient; empty text here means nobody is selected yet.
   */
  protected TextView mContactsPicker;
  protected View mContactsLayout;
  protected String mSelectedContactCode;
  protected ViewSwitcher mViewSwitcher;

  /**
   * Set only when the intent carries ARG_LOAD_ORDER_NUMBER; the order number then goes to the form
   * screen and to saved chats.
   */
  private String mLoadOrderNumber = null, mLoadDisplayId;

  /**
   * Each flag turns true only when its load callback arrives while mIsSynchronizing is false;
   * updateSpinner needs both.
   */
  protected boolean mFormVersionsLoaded = false;
  protected boolean mContactsLoaded = false;
  protected String mFieldJson = null;
  protected FormVersion mChatForm;

  /**
   * True until a synchronization has completed once; load results that arrive meanwhile are not
   * counted, and onEventMainThread clears it.
   */
  protected boolean mIsSynchronizing = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_new_conversation);
    removeActionBarSpace();

    // On a first run the switcher stays where it is until SynchronizeEndedEvent arrives.
    if (!ConversationService.hasEverSynced(this, mConfig)) {
      mIsSynchronizing = true;
    }

    if (getIntent().hasExtra(ARG_LOAD_ORDER_NUMBER)) {
      mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
      mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
    } else {
      Log.d("NewConversationActivity", "No loadReference found.");
    }

    // Form-code filter handed to the list fragment; stays empty when the intent carries no codes.
    Bundle arguments = new Bundle();
    if (getIntent().hasExtra(ARG_FORM_CODES)) {
      String[] formCodes = getIntent().getStringArrayExtra(ARG_FORM_CODES);
      arguments.putStringArray(ARG_FORM_CODES, formCodes);
    }

    if (getIntent().hasExtra(ARG_FIELD_JSON)) {
      mFieldJson = getIntent().getStringExtra(ARG_FIELD_JSON);
    }

    // Fragments are created only when none with TAG_FRAGMENT exists, so on recreation the restored
    // fragments are kept and the chat fragment is not hidden again.
    if (getFragment() == null) {
      NewConversationFormVersionListFragment fragment =
        new NewConversationFormVersionListFragment();
      fragment.setArguments(arguments);

      ChatFormFragment chatFragment = new ChatFormFragment();
      chatFragment.hide();

      LoadContactsTaskFragment contactsFragment = new LoadContactsTaskFragment();

      getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_form_list, fragment, TAG_FRAGMENT)
        .replace(R.id.fragment_chat, chatFragment, TAG_CHAT_FRAGMENT)
        .add(R.id.container, contactsFragment, TAG_CONTACTS_TASK_FRAGMENT)
        .commit();
    }

    mContactsPicker = (TextView) findViewById(R.id.input_contact);
    mContactsLayout = findViewById(R.id.layout_contact);
    mViewSwitcher = (ViewSwitcher) findViewById(R.id.layout_switcher);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads form versions and contacts every time the screen returns to the foreground.
    getFragment().refresh();

    getContactsTaskFragment().refresh();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onFragmentInteraction(FormVersion formVersion) {
    // Opens the form screen for the picked version, forwarding the load reference and field JSON;
    // the result comes back through onActivityResult.
    Intent intent = new Intent(this, NewConversationFormActivity.class);
    intent.putExtra(NewConversationFormActivity.ARG_FORM_VERSION_ID, formVersion.getId());

    // Carry over the loadReference if it exists
    if (mLoadOrderNumber != null) {
      intent.putExtra(NewConversationFormActivity.ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
      intent.putExtra(NewConversationFormActivity.ARG_LOAD_DISPLAY_ID, mLoadDisplayId);
    }

    // Carry over any field json
    if (mFieldJson != null) {
      intent.putExtra(NewConversationFormActivity.ARG_FIELD_JSON, mFieldJson);
    }

    // You've selected a form; log it
    Analytics.logEvent(Analytics.MessageEvent.MESSAGE_NEW_FORM);

    startActivityForResult(intent, 0);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any code but RESULT_CANCELED, such as RESULT_NEW_CONVERSATION (1) from the form
    // screen, is passed up and closes this screen too.
    if (resultCode != RESULT_CANCELED) {
      setResult(resultCode);
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Only a chosen contact is saved; when none was, the restore below reads back null.
    if (mSelectedContactCode != null) {
      savedInstanceState.putString(KEY_CONTACT_FIELD, mSelectedContactCode);
    }

    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    mSelectedContactCode = savedInstanceState.getString(KEY_CONTACT_FIELD);
  }

  /**
   * Saving a chat here ends the screen with the same result the form screen reports.
   */
  public void onEvent(NewTransactionSavedEvent event) {
    setResult(RESULT_NEW_CONVERSATION);
    finish();
  }

  protected NewConversationFormVersionListFragment getFragment() {
    return (NewConversationFormVersionListFragment)
      getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
  }

  protected ChatFormFragment getChatFragment() {
    return (ChatFormFragment)
      getSupportFragmentManager().findFragmentByTag(TAG_CHAT_FRAGMENT);
  }

  protected LoadContactsTaskFragment getContactsTaskFragment() {
    return (LoadContactsTaskFragment)
      getSupportFragmentManager().findFragmentByTag(TAG_CONTACTS_TASK_FRAGMENT);
  }

  /**
   * Lists contacts by name; the clicked index maps back through the adapter to the Contact, which
   * becomes the recipient.
   */
  protected void showDialog(final List<Contact> contacts) {
    final OptionAdapter adapter = new OptionAdapter(this, contacts);

    AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle("Select a recipient")
            .setAdapter(adapter, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                setContact(adapter.getItem(which));
                dialog.dismiss();
              }
            });

    builder.create().show();
  }

  /**
   * Advances the switcher once both loads have reported; during a first sync it does nothing, so
   * the current child stays shown.
   */
  protected void updateSpinner() {
    if (!mIsSynchronizing) {
      if (mFormVersionsLoaded && mContactsLoaded) {
        mViewSwitcher.showNext();
      }
    }
  }

  /**
   * Stores the contact in the picker's tag for sending, keeps its code for state saving, and
   * enables sending.
   */
  protected void setContact(Contact contact) {
    mContactsPicker.setTag(contact);
    mContactsPicker.setText(contact.getName());
    mSelectedContactCode = contact.getCode();
    getChatFragment().setSendEnabled(true);
  }

  @Override
  public void onLoadComplete(final List<Contact> contacts) {
    // With no contacts the picker is hidden and sending is allowed without a recipient, so a chat
    // is then saved with a null contact.
    if (contacts.size() > 0) {
      mContactsPicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            showDialog(contacts);
          }
        }
      });

      // A restored selection takes precedence over Contact.CODE_DEFAULT. For example, a saved code
      // whose contact has getDisplayWhenSending true is reselected, while a match with that flag
      // false is skipped and find returns null.
      final String code = mSelectedContactCode == null ? Contact.CODE_DEFAULT : mSelectedContactCode;
      // Find the default contact if it exists
      Contact defaultContact = Iterables.find(contacts, new Predicate<Contact>() {
        @Override
        public boolean apply(Contact input) {
          return input.getCode().equals(code) && input.getDisplayWhenSending();
        }
      }, null);

      mContactsPicker.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showDialog(contacts);
        }
      });
      mContactsLayout.setVisibility(View.VISIBLE);

      // Sending stays disabled until a recipient is chosen
      if (mContactsPicker.getText().length() == 0) {
        getChatFragment().setSendEnabled(false);
      }

      // This runs after the disable above, so a found default turns sending back on through
      // setContact.
      if (defaultContact != null) {
        setContact(defaultContact);
      }
    } else {
      mContactsLayout.setVisibility(View.GONE);
      getChatFragment().setSendEnabled(true);
    }

    // Contact results received during a first sync still update the picker but are not counted as
    // loaded.
    if (!mIsSynchronizing) {
      mContactsLoaded = true;
      updateSpinner();
    }
  }

  @Override
  public void onFragmentInteraction(String message) {
    // Without a chat form the message is dropped; the contact is null when none was picked or the
    // picker is hidden.
    if (mChatForm != null) {
      Contact contact = null;
      if (mContactsPicker.getTag() != null) {
        contact = (Contact) mContactsPicker.getTag();
      }

      mConversationManager.saveNewChat(message, mChatForm, mLoadOrderNumber, contact);
      Analytics.logEvent(Analytics.MessageEvent.MESSAGE_NEW_CHAT);
    }
  }

  @Override
  public void setChatForm(FormVersion chatForm) {
    mChatForm = chatForm;

    // A null form hides the chat fragment, and onFragmentInteraction then ignores messages.
    if (mChatForm != null) {
      getChatFragment().show(chatForm);
    } else {
      getChatFragment().hide();
    }
  }

  @Override
  public void onLoadComplete() {
    if (!mIsSynchronizing) {
      mFormVersionsLoaded = true;
      updateSpinner();
    }
  }

  /**
   * Shows each contact by its name rather than by the item's toString, in the dropdown row layout.
   */
  protected static class OptionAdapter extends ArrayAdapter<Contact> {
    public OptionAdapter(Context context, List<Contact> data) {
      super(context, R.layout.support_simple_spinner_dropdown_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses a recycled row when one is offered and inflates a new one otherwise.
      if (convertView == null) {
        LayoutInflater inflater =
          (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.support_simple_spinner_dropdown_item, parent,
          false);
      }

      TextView v = (TextView) convertView.findViewById(android.R.id.text1);
      v.setText(getLabel(position));

      return convertView;
    }

    public String getLabel(int position) {
      return getItem(position).getName();
    }
  }

  // Once the synchronization has finished, reload the form versions and contacts.
  public void onEventMainThread(SynchronizeEndedEvent event) {
    Log.d(mConfig.getTag(), "NewConversationActivity - Synchronize finished.");

    // The flag is cleared before refreshing so that load results reported from now on set the
    // loaded flags and can advance the switcher.
    mIsSynchronizing = false;
    getFragment().refresh();
    getContactsTaskFragment().refresh();
  }
}
