/*
 * Loads one active conversation, found either by its database id or by the UUID of an active
 * transaction that belongs to it. Each constructor sets one of the two keys. loadInBackground uses
 * the id when it is set and the transaction UUID otherwise. The result, including null, is cached
 * and redelivered on later starts, and a null cache makes onStartLoading query again.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.TxDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

public class ConversationLoader extends AsyncTaskLoader<Conversation> {
    @Inject @Named("messaging-session")
    protected DaoSession mSession;
    @Inject protected IConfig mConfig;

    protected String mTransactionUuid;
    protected Long mConversationId;
    protected Conversation mConversation;

    public ConversationLoader(InjectingApplication application, long conversationId) {
        super(application);
        application.getObjectGraph().inject(this);

        mConversationId = conversationId;
    }

    public ConversationLoader(InjectingApplication application, String transactionUuid) {
        super(application);
        application.getObjectGraph().inject(this);

        mTransactionUuid = transactionUuid;
    }

    @Override
    public Conversation loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved conversation from the database...");

        Conversation conversation = null;

        if (mConversationId != null) {
            conversation = mSession.getConversationDao().load(mConversationId);

            if (conversation != null) {
                // An inactive conversation is treated as not found, so neither lookup path returns
                // an inactive conversation.
                if (!conversation.getActive()) {
                    conversation = null;
                }
            }
        } else {
            QueryBuilder<Tx> qb = mSession.getTxDao().queryBuilder();

            // Only an active transaction with this UUID matches; unique() expects at most one such
            // row.
            Tx tx = qb
                    .where(qb.and(TxDao.Properties.Uuid.eq(mTransactionUuid), TxDao.Properties.Active.eq(true)))
                    .unique();

            if (tx != null) {
                // A transaction with no conversation, or with an inactive one, yields null just as
                // a missing transaction does.
                if (tx.getConversation() != null && tx.getConversation().getActive()) {
                    conversation = tx.getConversation();
                } else {
                    conversation = null;
                }
            }
        }

        return conversation;
    }

    @Override
    public void deliverResult(Conversation conversation) {
        // One of the two keys is null here, depending on which constructor built the loader.
        Log.d("eleos-mob-sdk.messaging", "Loaded conversation id=" + mConversationId + " (or transactionUuid=" + mTransactionUuid + ")");

        mConversation = conversation;

        if (isStarted()) {
            super.deliverResult(mConversation);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mConversation != null) {
            deliverResult(mConversation);
        }

        // Because null is cached too, a missing conversation is looked up again on every start.
        if (takeContentChanged() || mConversation == null) {
            forceLoad();
        }
    }
}
