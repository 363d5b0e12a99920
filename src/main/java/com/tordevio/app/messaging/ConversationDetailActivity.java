/*
 * Shows one conversation, found by a conversation id or a transaction UUID taken from the
 * launching intent. It hosts a transaction list fragment, a chat form fragment and a task fragment
 * without a view that does the loading. The task fragment reports back through onLoadComplete or
 * onLoadFailure. onLoadComplete stores the conversation, sets the title, and splits the supported
 * response forms into one chat form and the other reply forms. It then updates the list, the chat
 * input and the menu. The onEventMainThread methods react to sync results, read markings, saved
 * transactions and arriving messages by reloading and syncing again. The load order number and
 * display id from the intent are passed on to the parent, list and reply screens.
 */
package com.tordevio.app.messaging;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.app.messaging.task.OneConversationTaskFragment;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.MarkedAsReadCompletedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class ConversationDetailActivity extends InjectingActionBarMotionActivity implements
        ConversationDetailFragment.Callbacks, ChatFormFragment.OnFragmentInteractionListener,
        OneConversationTaskFragment.Callbacks {
    /**
     * These two extras are read from the intent and forwarded on every navigation. The display id
     * is only forwarded together with the order number.
     */
    public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
    public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";
    public static final int RESULT_NEW_REPLY = 1;

    protected static final String TAG_FRAGMENT = "TAG_FRAGMENT";
    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    /**
     * -1 means no id was supplied, so onCreate builds the task fragment from mTransactionUuid
     * instead.
     */
    protected long mConversationId = -1;
    protected String mTransactionUuid;
    protected String mLoadOrderNumber;
    protected String mLoadDisplayId;
    protected AlertDialog mDialog;
    protected Conversation mConversation;
    protected List<FormVersion> mResponseForms;
    protected FormVersion mChatForm;
    /**
     * Makes a failed load trigger at most one sync before onLoadFailure gives up.
     */
    protected boolean mSyncedAfterFailedLoad = false;

    @Inject
    protected ConversationManager mConversationManager;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected EventBus mEventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_conversation_detail);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start. After recreation the fragment manager restores the fragments that
        // were added, so the ids are not read again here.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // A conversation id takes precedence over a transaction UUID. With neither present,
            // the activity refuses to start.
            if (getIntent().hasExtra("ARG_CONVERSATION_ID")) {
                mConversationId = getIntent().getLongExtra(
                        "ARG_CONVERSATION_ID", -1);
                arguments.putLong("ARG_CONVERSATION_ID", mConversationId);
            } else if (getIntent().hasExtra("ARG_TRANSACTION_UUID")) {
                mTransactionUuid = getIntent().getStringExtra(
                        "ARG_TRANSACTION_UUID");
                arguments.putString("ARG_TRANSACTION_UUID",
                        mTransactionUuid);
            } else {
                throw new IllegalArgumentException("No ARG_CONVERSATION_ID specified.");
            }

            final ConversationDetailFragment fragment = new ConversationDetailFragment();
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_transaction_list, fragment, TAG_FRAGMENT).commit();
        }

        if (getIntent().hasExtra(ARG_LOAD_ORDER_NUMBER)) {
            mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
            mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
        }

        // Skips adding a task fragment when one was restored under TAG_TASK_FRAGMENT, so two
        // fragments never load at once.
        if (getTaskFragment() == null) {
            OneConversationTaskFragment fragment;
            if (mConversationId != -1) {
                fragment = OneConversationTaskFragment.newInstance(mConversationId);
            } else {
                fragment = OneConversationTaskFragment.newInstance(mTransactionUuid);
            }

            getSupportFragmentManager().beginTransaction()
                    .add(fragment, TAG_TASK_FRAGMENT)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads and starts the spinner. It is stopped by onLoadComplete or by the
        // sync ended and sync failed handlers.
        getTaskFragment().refresh();
        setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.conversation_detail, menu);

        // Reply stays hidden until onLoadComplete finds at least one supported non-chat form. It
        // then calls supportInvalidateOptionsMenu, which runs this again.
        if (mResponseForms == null || mResponseForms.size() == 0) {
            menu.findItem(R.id.menu_action_reply).setVisible(false);
        }

        // Delete starts disabled until a conversation is loaded. onPrepareOptionsMenu enables it
        // afterwards.
        if (mConversation == null) {
            menu.findItem(R.id.menu_action_delete).setEnabled(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mConversation != null) {
            MenuItem deleteItem = menu.findItem(R.id.menu_action_delete);
            deleteItem.setEnabled(true);
        }

        // Reply is blocked only in the LOCKED in-motion state, while the chat input in refresh()
        // requires UNLOCKED.
        if (getInMotionState() == InMotionState.LOCKED) {
            menu.findItem(R.id.menu_action_reply).setEnabled(false);
        } else {
            menu.findItem(R.id.menu_action_reply).setEnabled(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. Go back to the parent
            // activity, carrying the load info along.
            Intent intent = NavUtils.getParentActivityIntent(this);
            // CLEAR_TOP brings back an existing parent activity instead of stacking a new one
            // above this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (mLoadOrderNumber != null) {
                intent.putExtra(ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
                intent.putExtra(ARG_LOAD_DISPLAY_ID, mLoadDisplayId);
            }
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
            return true;
        } else if (id == R.id.menu_action_reply) {
            // The item is only visible once mResponseForms holds a form. With exactly one form the
            // reply opens straight away, and with several the chooser built in onLoadComplete is
            // shown.
            if (mResponseForms.size() == 1) {
                startReplyActivity(mResponseForms.get(0).getId());
            } else if (mResponseForms.size() > 1) {
                mDialog.show();
            }
        } else if (id == R.id.menu_action_delete) {
            if (mConversation != null) {
                List<Conversation> convos = new ArrayList<Conversation>();
                convos.add(mConversation);
                // markAsDeleted takes a list, so the single conversation is wrapped in one. The
                // user is then sent up to the list, carrying the load info.
                mConversationManager.markAsDeleted(convos);
                Analytics.logEvent(Analytics.MessageEvent.MESSAGE_DETAIL_DELETE);

                Intent intent = new Intent(this, ConversationListActivity.class);
                if (mLoadOrderNumber != null) {
                    intent.putExtra(ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
                    intent.putExtra(ARG_LOAD_DISPLAY_ID, mLoadDisplayId);
                }
                NavUtils.navigateUpTo(this, intent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(Tx transaction) {}

    @Override
    public void onFragmentInteraction(String message) {
        if (mChatForm != null) {
            // Chat text is saved only when a chat form was found. The NewTransactionSavedEvent
            // handler is what clears the input field.
            mConversationManager.saveChatReply(message, mChatForm, mConversation.getId());
        }
    }

    /**
     * The chat input is shown only when a conversation is loaded, it has a chat form, and the
     * in-motion state is UNLOCKED. Every other case hides it.
     */
    protected void refresh() {
        if (mConversation != null) {
            final ChatFormFragment fragment = getChatFormFragment();
            if (mChatForm == null) {
                fragment.hide();
            } else if (getInMotionState() == InMotionState.UNLOCKED) {
                fragment.show(mChatForm);
            } else {
                fragment.hide();
            }
        }
    }

    protected ChatFormFragment getChatFormFragment() {
        return (ChatFormFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
    }

    protected void startReplyActivity(long responseFormId) {
        Intent intent = new Intent(this, ReplyActivity.class);
        intent.putExtra("ARG_FORM_VERSION_ID", responseFormId);
        intent.putExtra("ARG_CONVERSATION_ID", mConversation.getId());
        if (mLoadOrderNumber != null) {
            intent.putExtra(ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
            intent.putExtra(ARG_LOAD_DISPLAY_ID, mLoadDisplayId);
        }
        Analytics.logEvent(Analytics.MessageEvent.MESSAGE_DETAIL_REPLY);

        startActivityForResult(intent, 0);
    }

    /**
     * Hides the header, asks the task fragment to sync and shows the spinner, which the sync
     * events later turn off.
     */
    protected void sync() {
        getFragment().hideHeader();
        getTaskFragment().sync();
        setSupportProgressBarIndeterminateVisibility(true);
    }

    protected OneConversationTaskFragment getTaskFragment() {
        return (OneConversationTaskFragment)getSupportFragmentManager()
                .findFragmentByTag(TAG_TASK_FRAGMENT);
    }

    protected ConversationDetailFragment getFragment() {
        return (ConversationDetailFragment)getSupportFragmentManager()
                .findFragmentByTag(TAG_FRAGMENT);
    }

    public void onEventMainThread(SynchronizeEndedEvent e) {
        setSupportProgressBarIndeterminateVisibility(false);
    }

    public void onEventMainThread(SynchronizeSucceededEvent e) {
        // After a successful sync the task fragment reloads, which ends in onLoadComplete or
        // onLoadFailure.
        getFragment().hideHeader();
        getTaskFragment().refresh();
    }

    public void onEventMainThread(SynchronizeFailedEvent e) {
        // The error header appears only if nothing has loaded yet. A conversation already on
        // screen stays visible.
        if (mConversation == null) {
            getFragment().showHeader(getString(R.string.message_conversation_sync_error));
        }
        setSupportProgressBarIndeterminateVisibility(false);
        getFragment().setListShown(true);
    }

    public void onEventMainThread(MarkedAsReadCompletedEvent e) {
        getTaskFragment().refresh();
        sync();
    }

    public void onEventMainThread(NewTransactionSavedEvent e) {
        // After a transaction is saved, the chat input is emptied, then the conversation is
        // reloaded and synced.
        getChatFormFragment().clearChat();
        getTaskFragment().refresh();
        sync();
    }
    
    public void onEventMainThread(MessageArrivedEvent event) {
        Log.d(mConfig.getTag(), "ConversationDetailActivity::MessageArrivedEvent => sync()");
        sync();
    }

    @Override
    public void onLoadComplete(Conversation conversation) {
        Log.d(mConfig.getTag(), "Load complete, updating conversation");
        setSupportProgressBarIndeterminateVisibility(false);
        this.mConversation = conversation;

        // update the title.
        // try and get contact info
        setTitle("");
        // The title is the first transaction's contact name when there is a contact. Otherwise it
        // is the form version name, unless getHideName() is TRUE, and null counts as showing the
        // name. With no first transaction the title stays empty.
        if (mConversation.getFirstTransaction() != null
                && mConversation.getFirstTransaction().getContact() != null) {
            setTitle(mConversation.getFirstTransaction().getContact().getName());
        } else if (mConversation.getFirstTransaction() != null) {
            Boolean hideName = mConversation.getFirstTransaction().getFormVersion().getHideName();
            if (hideName == null || !hideName) {
                setTitle(mConversation.getFirstTransaction().getFormVersion().getName());
            }
        }

        List<FormVersion> forms = mConversationManager.getResponseFormVersions(mConversation);
        // Only supported forms are offered. Comparing sizes shows whether any were dropped: three
        // forms with one unsupported give 2 < 3.
        Collection<FormVersion> supported = Collections2.filter(forms,
                new Predicate<FormVersion>() {
                    public boolean apply(FormVersion input) {
                        return input.isSupported();
                    }
                });

        boolean hasUnsupportedForms = (supported.size() < forms.size());

        // Groups the supported forms by isChatForm(), so the true key holds chat forms and the
        // false key holds reply forms.
        ImmutableListMultimap<Boolean, FormVersion> formMap = Multimaps
                .index(supported, new Function<FormVersion, Boolean>() {
                    public Boolean apply(FormVersion input) {
                        return input.isChatForm();
                    }
                });

        // ImmutableListMultimap.get returns an empty list, not null, for a missing key, so
        // mResponseForms is never null after a load.
        mResponseForms = formMap.get(false);

        // Only the first chat form is used. When there is none, mChatForm keeps whatever value it
        // had before.
        if (formMap.get(true).size() > 0) {
            mChatForm = formMap.get(true).get(0);
        }

        // The chooser is built only for two or more reply forms and is rebuilt on every load. Its
        // item click opens ReplyActivity with the chosen form's id.
        if (mResponseForms.size() > 1) {
            // prepare the dialog box
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Select a reply");
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            dialog.setAdapter(new FormVersionListAdapter(this, mResponseForms),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startReplyActivity(mResponseForms.get(which).getId());
                        }

                    });

            mDialog = dialog.create();

            // The footer explaining unsupported forms is added only when some forms were filtered
            // out, and only inside this chooser.
            if (hasUnsupportedForms) {
                mDialog.getListView().addFooterView(
                        LayoutInflater.from(this).inflate(
                                R.layout.footer_unsupported_form_versions, null));
            }
        }

        getFragment().setConversation(conversation);
        getFragment().refresh();

        // Runs after mChatForm is set so the chat input reflects the newly loaded forms.
        this.refresh();

        // Unread transactions are marked read and synced. The MarkedAsReadCompletedEvent handler
        // then reloads and syncs again.
        if (conversation.hasUnreadTransactions()) {
            mConversationManager.markAsRead(conversation);
            mConversationManager.sync(true);
        }

        // make sure the menu options reflect the data that is populated.
        supportInvalidateOptionsMenu();

    }

    @Override
    public void onLoadComplete() {
        Log.d(mConfig.getTag(), "Load complete, no conversations changed");
        // stop spinner
        setSupportProgressBarIndeterminateVisibility(false);
    }


    @Override
    public void onLoadFailure() {
        // Failure is handled in three stages. A conversation loaded earlier closes the screen at
        // once. A second failure after a sync shows an alert and closes when it is dismissed. A
        // first failure syncs once, and SynchronizeSucceededEvent then reloads.
        if (mConversation != null) {
            Log.d(mConfig.getTag(), "Load failed, but we've already loaded this conversation before. Closing this activity.");
            finish();
        } else if (mSyncedAfterFailedLoad) {
            Log.d(mConfig.getTag(), "Load failed, even after syncing. Showing a message, then closing this activity.");
            String message = getString(R.string.message_convo_not_found);
            SimpleAlert.showAlert(this, getString(R.string.title_convo_not_found), message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        } else {
            Log.d(mConfig.getTag(), "Load failed, but we haven't tried syncing (as far as we know). Let's do that.");
            // The flag is set before syncing, so the next failure takes the alert branch instead
            // of syncing again.
            mSyncedAfterFailedLoad = true;
            sync();
        }
    }
}
