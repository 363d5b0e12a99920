package com.tordevio.sdk.messaging;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.test.espresso.IdlingResource;
import android.support.v4.content.AsyncTaskLoader;
import android.text.format.DateUtils;
import android.util.Log;

import com.tordevio.sdk.messaging.event.MarkedAsDeletedCompletedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsReadCompletedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsReadNewsCompletedEvent;
import com.tordevio.sdk.messaging.event.MotionAgreementSavedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.TodoCompletedEvent;
import com.tordevio.sdk.messaging.event.UnreadCountLoadedEvent;
import com.tordevio.sdk.messaging.event.UnreadNewsCountLoadedEvent;
import com.tordevio.sdk.messaging.event.VideoEventSavedEvent;
import com.tordevio.sdk.messaging.forms.Contact;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.DaoMaster;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.Form;
import com.tordevio.sdk.messaging.forms.FormDao;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.MotionAgreement;
import com.tordevio.sdk.messaging.forms.MotionAgreementDao;
import com.tordevio.sdk.messaging.forms.NavigationAgreement;
import com.tordevio.sdk.messaging.forms.NewsItem;
import com.tordevio.sdk.messaging.forms.NewsItemDao;
import com.tordevio.sdk.messaging.forms.RouteActivity;
import com.tordevio.sdk.messaging.forms.Screen;
import com.tordevio.sdk.messaging.forms.TodoCompletion;
import com.tordevio.sdk.messaging.forms.TransactionResponseForm;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.TxDao;
import com.tordevio.sdk.messaging.forms.Video;
import com.tordevio.sdk.messaging.forms.VideoEvent;
import com.tordevio.sdk.messaging.forms.VideoLibrary;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.messaging.forms.loader.ContactsLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionsLoader;
import com.tordevio.sdk.messaging.forms.loader.NewsItemLoader;
import com.tordevio.sdk.messaging.forms.loader.ScreenLoader;
import com.tordevio.sdk.messaging.forms.loader.TodoCompletionsLoader;
import com.tordevio.sdk.messaging.forms.loader.VideoLibraryLoader;
import com.tordevio.sdk.messaging.forms.loader.VideoLoader;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.JsonObject;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

public class ConversationManager implements IdlingResource {
    /**
     * These three fields are set by the object-graph inject call in the constructor, so no method
     * can use them before that call returns.
     */
    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    @Inject @Named("messaging-session") protected DaoSession mSession;
    
    /**
     * Espresso's idle callback. It stays null until registerIdleTransitionCallback runs, and both
     * onEvent and isIdleNow skip notifying while it is null.
     */
    protected IdlingResource.ResourceCallback mCallback;
    protected InjectingApplication mApplication;
    /**
     * The constructor replaces this with a subclass that refreshes mLastSynced on connect.
     * updateLastSynced, onEvent and isIdleNow read its binder and treat a null binder as no
     * connection.
     */
    protected ConversationServiceConnection mServiceConnection = null;
    /**
     * Text returned by getLastSynced. It stays "Never" until updateLastSynced finds a stored sync
     * date while a binder is present.
     */
    protected String mLastSynced = "Never";
    
    /**
     * injectingApp must be non-null and supply an object graph that can fill the config, bus and
     * named session fields.
     */
    public ConversationManager(InjectingApplication injectingApp) {
    	mApplication = injectingApp;
    	// Injection runs before the connection is built, so the connect handler's call to
    	// updateLastSynced can already use mConfig.
    	mApplication.getObjectGraph().inject(this);

        // Keep the service connection open so that we know when the sync finishes
        mServiceConnection = new ConversationServiceConnection(mApplication) {
            @Override
            public void onServiceConnected(ComponentName className, IBinder baseBinder) {
                // The superclass handler runs first, then the last-sync text is refreshed;
                // updateLastSynced changes nothing if getBinder still returns null.
                super.onServiceConnected(className, baseBinder);
                updateLastSynced();
            }
        };
    }

    public List<Form> getForms() {
        return mSession.getFormDao().loadAll();
    }

    /**
     * Scans in the order that getResponseFormVersions returns and stops at the first form version
     * that is both a chat form and supported. The result is null when none qualifies, including
     * when the list is empty.
     */
    public FormVersion getResponseChatForm(final Conversation conv) {
        FormVersion chatForm = null;
        List<FormVersion> allForms = getResponseFormVersions(conv);
        for (FormVersion fv : allForms) {
            if (fv.isChatForm() && fv.isSupported()) {
                chatForm = fv;
                break;
            }
        }
        return chatForm;
    }
    
    /**
     * conv must be non-null. The outbound transaction wins even when an inbound one also exists.
     * For example, a conversation with both yields the outbound transaction's response forms,
     * while one with only an inbound transaction yields a one-element list holding that
     * transaction's own form version.
     */
    public List<FormVersion> getResponseFormVersions(final Conversation conv) {
        Tx tx = conv.getLastOutboundTransaction();
        Tx inboundTx = conv.getLastInboundTransaction();
        List<FormVersion> forms;

        // If there is an outbound transaction, use the response forms from that.
        if (tx != null) {
            forms = getResponseForms(tx);
        }
        // If there is an inbound transaction, but no outbound, use that tx's form.
        else if (inboundTx != null) {
            forms = new LinkedList<FormVersion>();
            forms.add(inboundTx.getFormVersion());
        }
        // Otherwise, use the new conversation forms
        else {
            forms = getNewConversationForms();
        }

        return forms;
    }
    
    /**
     * Returns null when no form has this code. Because of limit(1), unique() never sees more than
     * one row, even if several forms share the code.
     */
    public Form getFormByCode(final String code) {
        return mSession.getFormDao().queryBuilder().
            where(FormDao.Properties.Code.eq(code)).
            limit(1).
            unique();
    }
    
    /**
     * Uses the same pattern as getFormByCode and returns null when no transaction row has this id.
     */
    public Tx getTxById(final long id) {
        return mSession.getTxDao().queryBuilder().
            where(TxDao.Properties.Id.eq(id)).
            limit(1).
            unique();
    }
    
    /**
     * tx must be non-null. Each response-form link becomes its form version, in link order, and no
     * links gives an empty list.
     */
    public List<FormVersion> getResponseForms(Tx tx) {
        List<TransactionResponseForm> trfs = tx.getTransactionResponseForms();
        List<FormVersion> forms = new LinkedList<FormVersion>();
        for (TransactionResponseForm tf : trfs) {
            forms.add(tf.getFormVersion());
        }
        return forms;
    }

    public List<FormVersion> getNewConversationForms() {
        // queryRawCreate places this after a select over the FormVersion table aliased T. The join
        // keeps only versions that are some form's current version, and only when that form is
        // flagged for the send-message list.
        String sql = " INNER JOIN FORM F ON F.CURRENT_FORM_VERSION_ID = T._ID WHERE F.DISPLAY_IN_SEND_MESSAGE_LIST = 1";
        return mSession.getFormVersionDao().queryRawCreate(sql).list();
    }

    // Save a new conversation with a general responder.
    // Call this from the UI thread;  the save will be done on a background thread.
    public void saveNewConversation(FormFragment fragment) {
        saveNewConversation(fragment, null);
    }
    
    // Save a new conversation with a dispatcher.
    // Call this from the UI thread;  the save will be done on a background thread.
    // Param loadRef is not null if a dispatcher is reponding to an automatically created new conversation 
    // based on a load status update.
    public void saveNewConversation(FormFragment fragment, String loadRef) {
        FormVersion form = fragment.getFormVersion();
        JsonObject vals = fragment.getValues();
        // Only the transaction is saved in the background. The conversation row is inserted here
        // on the calling thread, and the row id returned by insert is what saveNewTx later
        // reloads.
        Conversation c = new Conversation();
        c.setUuid(UUID.randomUUID().toString());
        c.setActive(true);
        long cId = mSession.getConversationDao().insert(c);
        
        // true makes this transaction the conversation's first one. No contact is attached on this
        // path.
        saveNewTx(cId, form, vals, loadRef, null, true);
    }
    
    // Save a new chat message.
    // 'chatForm' is the FormVersion to be used.
    // This method assumes that the chat message is all on one input field 
    // with code <chatForm>.getChatField().getCode().
    // Call this from the UI thread;  the save will be done on a background thread.
    public void saveNewChat(final String message,
            final FormVersion chatForm) {
        saveNewChat(message, chatForm, null, null);
    }
    
    public void saveNewChat(final String message,
            final FormVersion chatForm, final String loadRef, final Contact contact) {
        JsonObject vals = new JsonObject();
        // The whole message goes into one property keyed by the chat field's code, so
        // chatForm.getChatField() must be non-null.
        vals.addProperty(chatForm.getChatField().getCode(), message);
        Conversation c = new Conversation();
        c.setUuid(UUID.randomUUID().toString());
        c.setActive(true);
        long cId = mSession.getConversationDao().insert(c);
        
        // Unlike saveNewConversation, this path can attach a contact to the conversation's first
        // transaction.
        saveNewTx(cId, chatForm, vals, loadRef, contact, true);
    }

    // Reply in an existing conversation.
    // 'formVersionId' is the id of the FormVersion to be used.
    // 'fragment' is the form fragment.
    // 'conversationId' is the id of the Conversation to reply in.
    // Call this from the UI thread;  the save will be done on a background thread.
    public void saveReply(FormFragment fragment, long formVersionId, long conversationId) {
        saveReply(fragment, formVersionId, conversationId, null);
    }
    
    public void saveReply(JsonObject vals, long formVersionId, long conversationId) {
        saveReply(vals, formVersionId, conversationId, null);
    }
    
    // Save a new reply to a conversation with a load reference.
    // Call this from the UI thread;  the save will be done on a background thread.
    public void saveReply(FormFragment fragment, long formVersionId, long conversationId, String loadRef) {
        JsonObject vals = fragment.getValues();
        saveReply(vals, formVersionId, conversationId, loadRef);
    }
    
    public void saveReply(JsonObject vals, long formVersionId, long conversationId, String loadRef) {
        // If no form version has this id, form is null and createTx leaves the transaction's form
        // fields unset instead of failing.
        FormVersion form = mSession.getFormVersionDao().load(formVersionId);
        // false means the conversation already exists: its first transaction is left alone and the
        // new transaction is appended to its cached list.
        saveNewTx(conversationId, form, vals, loadRef, null, false);
    }
    
    // Reply in a chat conversation.
    // 'chatForm' is the FormVersion to be used.
    // 'conversationId' is the id of the Conversation to reply in.
    // This method assumes that the chat message is all on one input field 
    // with code <chatFrom>.getChatField().getCode().
    // Call this from the UI thread;  the save will be done on a background thread.
    public void saveChatReply(final String message,
            final FormVersion chatForm, final long conversationId) {
        saveChatReply(message, chatForm, conversationId, null);
    }
    
    public void saveChatReply(final String message,
            final FormVersion chatForm, final long conversationId, String loadRef) {
        JsonObject vals = new JsonObject();
        // Same single-field layout as saveNewChat, but the message is added to the existing
        // conversation instead of a new one.
        vals.addProperty(chatForm.getChatField().getCode(), message);
        saveNewTx(conversationId, chatForm, vals, loadRef, null, false);
    }

    // Call this from the UI thread;  the save will be done on a background thread.
    protected void saveNewTx(final long conversationId, 
            final FormVersion form, final JsonObject vals, final String loadRef, final Contact contact,
            final boolean isNewConversation) {
        // onPostExecute runs on the UI thread and posts NewTransactionSavedEvent carrying the Tx
        // returned by saveNewTxSync, after its insert has completed.
        new AsyncTask<Void, Void, Tx>() {
            @Override
            protected Tx doInBackground(Void... params) {
                return saveNewTxSync(conversationId, form, vals, loadRef, contact, isNewConversation);
            }
            @Override
            protected void onPostExecute(Tx tx) {
                super.onPostExecute(tx);
                mEventBus.post(new NewTransactionSavedEvent(tx));
            }
        }.execute();
    }

    // Save a new transaction, synchronously.  
    // DB operations cannot be done on the UI thread, so we can't automatically post a
    // NewTransactionSavedEvent event.
    protected Tx saveNewTxSync(final long conversationId, 
            final FormVersion form, final JsonObject vals, final String loadRef, final Contact contact,
            boolean isNewConversation) {
        // conversationId must name an existing conversation, because c is dereferenced after the
        // insert.
        Conversation c = mSession.getConversationDao().load(conversationId);
        // The form values are stored as a JSON string produced by the shared Gson instance in
        // TreeSync.
        Tx tx = createTx(form, TreeSync.sGson.toJson(vals), c); 
        tx.setLoadReference(loadRef);
        if (contact != null) {
            tx.setContact(contact);
        }
        // The insert comes before the conversation update, so the transaction already carries its
        // row id when the conversation is pointed at it and when it is compared by id below.
        mSession.getTxDao().insert(tx);
        if (isNewConversation) {
            c.setFirstTransaction(tx);
        }
        c.setLastTransaction(tx);
        // lastTransactionAt copies the composed time that createTx set to the current time.
        c.setLastTransactionAt(tx.getComposedAt());
        mSession.getConversationDao().update(c);
        if (isNewConversation) {
            // transaction will not update when conversation new
            c.refresh();
        } else {
            // For an existing conversation, the tx is added to the cached transaction list so
            // readers see it without reloading, unless loading the list already included it.
            boolean listed = false;
            // Matches by id using equals on the boxed values, because the cached list may hold a
            // different object for the same row.
            for (Tx t : c.getTransactions()) {
                if (tx.getId().equals(t.getId())) {
                    listed = true;
                }
            }
            if (!listed) {
                // This adds to the list object held by c, so code holding this same Conversation
                // instance sees the transaction.
                c.getTransactions().add(tx);
            }
        }
        return tx;
    }

    /**
     * Wraps the single conversation in a list and uses the list version, so it also runs in the
     * background and posts the same event.
     */
    public void markAsRead(final Conversation conversation) {
        final List<Conversation> conversations = new ArrayList<Conversation>();
        conversations.add(conversation);
        markAsRead(conversations);
    }
    
    // Call this from the UI thread;  the save will be done on a background thread.
    public void markAsRead(final List<Conversation> conversations) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                TxDao txDao = mSession.getTxDao();
                for (Conversation c: conversations) {
                    List<Tx> txs = c.getTransactions();
                    for (Tx tx : txs) {
                        // Transactions that are already read keep their original read time and are
                        // not written again.
                        if (tx.getReadAt() != null) {
                            continue;
                        }
                        tx.setReadAt(new Date());
                        // The hash is cleared together with each new read mark, as it is on the
                        // rows built by the create methods below.
                        tx.setHash(null);
                        txDao.update(tx);
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The count is read in onPostExecute. A null count and an exception both become 0,
                // so MarkedAsReadCompletedEvent is posted in every case.
                int cnt = 0;
                try {
                    Integer count = getUnreadCount();
                    cnt = (count == null) ? 0 : count;
                } catch (Exception ex) {
                    Log.i(mConfig.getTag(), "Error getting unread count: " + ex.getMessage());
                }
                mEventBus.post(new MarkedAsReadCompletedEvent(cnt));
            }
        }.execute();
    }

    public void markAsDeleted(final List<Conversation> conversations) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                TxDao txDao = mSession.getTxDao();
                for (Conversation c: conversations) {
                    List<Tx> txs = c.getTransactions();
                    for (Tx tx : txs) {
                        // Unlike markAsRead, every transaction is stamped, including one already
                        // deleted, so an earlier deletedAt is overwritten.
                        tx.setDeletedAt(new Date());
                        tx.setHash(null);
                        txDao.update(tx);
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // This path has no try/catch. An exception from getUnreadCount leaves
                // onPostExecute before MarkedAsDeletedCompletedEvent is posted, while a null count
                // becomes 0.
                Integer count = getUnreadCount();
                int cnt = (count == null) ? 0 : count;
                mEventBus.post(new MarkedAsDeletedCompletedEvent(cnt));
            }
        }.execute();
    }

    public void markNewsAsRead(final NewsItem newsItem, final String slug) {
        final List<NewsItem> newsItems = new ArrayList<NewsItem>();
        newsItems.add(newsItem);
        markNewsAsRead(newsItems, slug);
    }

    // Call this from the UI thread;  the save will be done on a background thread.
    public void markNewsAsRead(final List<NewsItem> newsItems, final String slug) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                NewsItemDao newsItemDao = mSession.getNewsItemDao();
                for (NewsItem n: newsItems) {
                    // Every item is stamped, including items already read, so an earlier readAt is
                    // replaced with the current time.
                    n.setReadAt(new Date());
                    n.setHash(null);
                    newsItemDao.update(n);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                int cnt = 0;
                // The slug passed to markNewsAsRead is forwarded unchanged to the unread-news
                // count, and a null count is reported as 0.
                Integer count = getUnreadNewsCount(slug);
                cnt = (count == null) ? 0 : count;
                mEventBus.post(new MarkedAsReadNewsCompletedEvent(cnt));
            }
        }.execute();
    }

    public void saveVideoEvent(final long videoId, final VideoEvent.Type type) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Video v = mSession.getVideoDao().load(videoId);
                // An unknown videoId skips both the progress update and the event insert, but
                // VideoEventSavedEvent is still posted afterwards.
                if (v != null) {
                    // A partial view counts as at least half watched; a complete view as fully watched.
                    if (type == VideoEvent.Type.PARTIAL) {
                        // Worked cases: progress 0.3 with PARTIAL becomes 0.5, progress 0.8 with
                        // PARTIAL stays 0.8, and COMPLETE sets 1.0 whatever the old value was. Any
                        // other type leaves progress as it is.
                        if (v.getProgress() < 0.5f) {
                            v.setProgress(0.5f);
                        }
                    } else if (type == VideoEvent.Type.COMPLETE) {
                        v.setProgress(1.0f);
                    }
                    mSession.getVideoDao().update(v);


                    // The event row is built only after the null check, which createVideoEvent
                    // needs because it reads the video's UUID.
                    VideoEvent ve = createVideoEvent(v, type);
                    mSession.getVideoEventDao().insert(ve);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mEventBus.post(new VideoEventSavedEvent());
            }
        }.execute();
    }

    public void saveMotionAgreement(final String motionStatusRuleJson) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The rule JSON is stored as the agreement text exactly as given, with the current
                // time as agreedAt.
                MotionAgreement ma = createMotionAgreement(motionStatusRuleJson);
                mSession.getMotionAgreementDao().insert(ma);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mEventBus.post(new MotionAgreementSavedEvent());
            }
        }.execute();
    }

    public void clearMotionAgreements() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MotionAgreementDao dao = mSession.getMotionAgreementDao();
                QueryBuilder<MotionAgreement> qb = dao.queryBuilder();
                // Only agreements without a clearedAt are selected, so a repeat call keeps the
                // earlier cleared times and an empty result writes nothing.
                List<MotionAgreement> mas = qb.where(MotionAgreementDao.Properties.ClearedAt.isNull()).list();
                for (MotionAgreement ma: mas) {
                    ma.setClearedAt(new Date());
                    ma.setHash(null);
                    dao.update(ma);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Unlike saveMotionAgreement, no event is posted when clearing finishes.
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    public void markTodoAsComplete(final String handle) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d(mConfig.getTag(), "Creating TODO completion for: " + handle);
                // Each call inserts another completion row with a fresh UUID; nothing here checks
                // for an earlier completion of the same handle.
                TodoCompletion tc = createTodoCompletion(handle);
                mSession.getTodoCompletionDao().insert(tc);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mEventBus.post(new TodoCompletedEvent());
            }
        }.execute();
    }

    public void saveRouteActivity(final String activityType, final String options) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d(mConfig.getTag(), "Creating RouteActivity type: " + activityType);
                // The options string is stored as given, and completedAt is stamped at creation;
                // no event is posted afterwards.
                RouteActivity ra = createRouteActivity(activityType, options);
                mSession.getRouteActivityDao().insert(ra);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    public void saveNavigationAgreement(final String msg) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // msg becomes the agreement text with the current time as agreedAt; no event is
                // posted when the insert finishes.
                NavigationAgreement agreement = createNavigationAgreement(msg);
                mSession.getNavigationAgreementDao().insert(agreement);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Starts ConversationService with SYNC_ACTION and passes the flag as the ARG_HAS_LOCAL_CHANGES
     * extra. syncChange sends the same action without that extra.
     */
    public void sync(boolean hasLocalChanges) {
        Intent syncIntent = new Intent(mApplication, ConversationService.class);
        syncIntent.setAction("SYNC_ACTION");
        syncIntent.putExtra("ARG_HAS_LOCAL_CHANGES", hasLocalChanges);
        mApplication.startService(syncIntent);
    }
    
    public void syncChange() {
        Intent syncIntent = new Intent(mApplication, ConversationService.class);
        syncIntent.setAction("SYNC_ACTION");
        mApplication.startService(syncIntent);
    }

    /**
     * Drops and recreates every table on the session's database synchronously on the calling
     * thread, then removes the has-ever-synced and last-synced records kept by
     * ConversationService. mLastSynced keeps its old text until updateLastSynced runs again.
     */
    public void destroyEverything() {
	    Log.v("eleos-mob-sdk.messaging", "Destroying conversation database");
		DaoMaster.dropAllTables(mSession.getDatabase(), true);
		DaoMaster.createAllTables(mSession.getDatabase(), true);
	    ConversationService.deleteHasEverSynced(mApplication, mConfig);
	    ConversationService.deleteLastSynced(mApplication, mConfig);
    }

    /**
     * Returns cached text only. In this class it is refreshed only when the service connection
     * reports a connect.
     */
    public String getLastSynced() {
        return mLastSynced;
    }
    
    /**
     * Each factory call builds a new loader over the application; nothing is cached or reused
     * here.
     */
    public AsyncTaskLoader<List<Conversation>> createAllConversationsLoader() {
        return new ConversationsLoader(mApplication);
    }

    public AsyncTaskLoader<Conversation> createOneConversationLoader(long conversationId) {
        return new ConversationLoader(mApplication, conversationId);
    }

    public AsyncTaskLoader<Conversation> createOneConversationLoader(String transactionUuid) {
        return new ConversationLoader(mApplication, transactionUuid);
    }
    
    public AsyncTaskLoader<List<FormVersion>> createNewConversationFormVersionsLoader(
            boolean onlyDisplayInMessageList) {
        return new FormVersionsLoader(mApplication, onlyDisplayInMessageList);
    }

    public AsyncTaskLoader<FormVersion> createFormVersionLoader(final long formVersionId) {
        return new FormVersionLoader(mApplication, formVersionId);
    }
    
    public AsyncTaskLoader<FormVersion> createFormVersionLoader(final String code) {
        return new FormVersionLoader(mApplication, code);
    }

    public AsyncTaskLoader<List<Contact>> createContactsLoader() {
        return new ContactsLoader(mApplication);
    }
    
    public AsyncTaskLoader<List<NewsItem>> createNewsItemLoader(int limit) {
        return new NewsItemLoader(mApplication, limit);
    }

    public AsyncTaskLoader<List<NewsItem>> createNewsItemLoader(int limit, long id) {
        return new NewsItemLoader(mApplication, limit, id);
    }

    public AsyncTaskLoader<List<NewsItem>> createNewsItemLoader(int limit, String slug) {
        return new NewsItemLoader(mApplication, limit, slug);
    }

    public AsyncTaskLoader<VideoLibrary> createVideoLibraryLoader(String librarySlug) {
        return new VideoLibraryLoader(mApplication, librarySlug);
    }
    
    public AsyncTaskLoader<Video> createVideoLoader(String videoHandle) {
        return new VideoLoader(mApplication, videoHandle);
    }

    public AsyncTaskLoader<Screen> createScreenLoader(String screenCode) {
        return new ScreenLoader(mApplication, screenCode);
    }

    public AsyncTaskLoader<List<TodoCompletion>> createTodoCompletionsLoader() {
    	return new TodoCompletionsLoader(mApplication);
	}

    /**
     * Posted sticky, so a subscriber that registers later still receives the last count. Unlike
     * the mark methods, a null count is passed on unchanged.
     */
    public void loadUnreadCount() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return TreeSync.getUnreadCount(mSession);
            }
            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);
                mEventBus.postSticky(new UnreadCountLoadedEvent(count));
            }
        }.execute();
    }
    
    /**
     * Same pattern as loadUnreadCount, with the count limited by the slug argument and also posted
     * sticky.
     */
    public void loadUnreadNewsCount(final String slug) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return TreeSync.getUnreadNewsCount(mSession, slug);
            }
            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);
                mEventBus.postSticky(new UnreadNewsCountLoadedEvent(count));
            }
        }.execute();
    }
    
    /**
     * Runs the count query on the calling thread; the mark methods call it from onPostExecute.
     */
    protected Integer getUnreadCount() {
        return TreeSync.getUnreadCount(mSession);
    }
    
    protected Integer getUnreadNewsCount(final String slug) {
        return TreeSync.getUnreadNewsCount(mSession, slug);
    }

    protected Tx createTx(FormVersion form, String json, Conversation conv) {
        Tx tx = new Tx();
        tx.setUuid(UUID.randomUUID().toString());
        tx.setDataArchive(json);
        // composedAt and readAt each take their own new Date(), so the two times can differ
        // slightly.
        tx.setComposedAt(new Date());
        // Transactions composed on this device are marked as read.
        tx.setReadAt(new Date());
        tx.setDirection("inbound");
        // A null form or a null conversation leaves the matching object and id fields unset
        // instead of failing.
        if (form != null) {
            tx.setFormVersion(form);
            tx.setFormVersionId(form.getId());
        }
        if (conv != null) {
            tx.setConversation(conv);
            tx.setConversationId(conv.getId());
        }
        // Every new transaction starts with an empty JSON array of response form versions.
        tx.setResponseFormVersions("[]");
        tx.setActive(true);
        tx.setHash(null);
        return tx;
    }

    /**
     * video must be non-null. The event stores both the video object and its UUID, plus the type's
     * value() as the event type.
     */
    protected VideoEvent createVideoEvent(final Video video, final VideoEvent.Type type) {
        VideoEvent videoEvent = new VideoEvent();
        videoEvent.setUuid(UUID.randomUUID().toString());
        videoEvent.setCreatedAt(new Date());
        videoEvent.setVideo(video);
        videoEvent.setVideoUuid(video.getUuid());
        videoEvent.setVideoEventType(type.value());
        videoEvent.setHash(null);
        videoEvent.setActive(true);
        return videoEvent;
    }

    protected MotionAgreement createMotionAgreement(String json) {
        MotionAgreement ma = new MotionAgreement();
        ma.setUuid(UUID.randomUUID().toString());
        ma.setAgreedAt(new Date());
        ma.setAgreementText(json);
        ma.setHash(null);
        ma.setActive(true);
        return ma;
    }

    protected NavigationAgreement createNavigationAgreement(String json) {
        NavigationAgreement na = new NavigationAgreement();
        na.setUuid(UUID.randomUUID().toString());
        na.setAgreedAt(new Date());
        na.setAgreementText(json);
        na.setHash(null);
        return na;
    }

    protected TodoCompletion createTodoCompletion(String handle) {
        TodoCompletion tc = new TodoCompletion();
        tc.setUuid(UUID.randomUUID().toString());
        tc.setClientHandle(handle);
        tc.setCompletedAt(new Date());
        tc.setHash(null);
        return tc;
    }

    protected RouteActivity createRouteActivity(String activityType, String options) {
        RouteActivity ra = new RouteActivity();
        ra.setUuid(UUID.randomUUID().toString());
        ra.setActivityType(activityType);
        ra.setCompletedAt(new Date());
        ra.setOptions(options);
        ra.setHash(null);
        return ra;
    }

    /**
     * With a binder present, the text is reset to "Never" first, so a missing stored date shows
     * "Never". A stored time five minutes before now becomes relative text such as "5 minutes
     * ago"; minResolution 0 allows seconds, and FORMAT_NUMERIC_DATE applies when an absolute date
     * is shown. Without a binder, the previous text is kept.
     */
    protected void updateLastSynced() {
        if (mServiceConnection.getBinder() != null) {
            Date lastUpdated = ConversationService.getLastSynced(mApplication, mConfig);
            mLastSynced = "Never";
            if (lastUpdated != null) {
                mLastSynced = DateUtils.getRelativeTimeSpanString(lastUpdated.getTime(),
                        new Date().getTime(),
                        (long) 0,
                        DateUtils.FORMAT_NUMERIC_DATE).toString();
            }
        }
    }
    
    public void onEvent(SynchronizeEndedEvent event) {
        // Final updates
        ConversationService.LocalBinder binder = mServiceConnection.getBinder(); 
        // EventBus delivers SynchronizeEndedEvent here through its onEvent naming convention once
        // this object is registered. Espresso is told the resource is idle only when a binder
        // exists, no change is waiting to sync, no sync is running and a callback is registered.
        if (binder != null && !binder.hasChangeToSync() && !binder.isSyncing() && mCallback != null) {
            mCallback.onTransitionToIdle();
        }
    }

    // IdlingResource methods
    
    @Override
    public String getName() {
        // Uses the runtime class name, so a subclass registers under its own name.
        return this.getClass().getName();
    }

    @Override
    public boolean isIdleNow() {
        boolean isIdle = false;
        // Idle means either no binder or a binder not syncing. Unlike onEvent, this check ignores
        // pending changes, and it fires the callback on every idle answer, not just on a
        // transition.
        if (mServiceConnection.getBinder() != null
                && mServiceConnection.getBinder().isSyncing()) {
            isIdle = false;
        } else {
            isIdle = true;
        }
        if (isIdle && mCallback != null) {
            mCallback.onTransitionToIdle();
        }
        return isIdle;
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        // Only one callback is kept; a later registration replaces the earlier one.
        this.mCallback = callback;
    }

}
