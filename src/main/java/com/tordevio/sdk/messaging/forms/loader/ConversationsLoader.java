/*
 * Loads the active conversations that still have at least one transaction not marked deleted,
 * newest activity first, and caches the list for redelivery. The constructor injects the session
 * and then takes the conversation DAO from it. deliverResult withholds an empty list until a sync
 * has happened. onStartLoading either redelivers the cached list or queries again.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.ConversationDao;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.TxDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ConversationsLoader extends AsyncTaskLoader<List<Conversation>> {
    @Inject @Named("messaging-session")
    protected DaoSession mSession;
    @Inject
    protected IConfig mConfig;

    protected ConversationDao mDao;
    protected List<Conversation> mConversations;

    public ConversationsLoader(InjectingApplication application) {
        super(application);

        application.getObjectGraph().inject(this);

        mDao = mSession.getConversationDao();
    }

    @Override
    public List<Conversation> loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved conversations from the database...");

        QueryBuilder<Conversation> qb = mDao.queryBuilder();

        List<Conversation> convos = qb
                .where(qb.and(
                        new WhereCondition.StringCondition("EXISTS(SELECT _ID FROM TX WHERE " +
                                TxDao.Properties.ConversationId.columnName + " = T._ID AND " +
                                TxDao.Properties.DeletedAt.columnName + " IS NULL)"),
                        ConversationDao.Properties.Active.eq(true)))
                .orderDesc(ConversationDao.Properties.LastTransactionAt, ConversationDao.Properties.Uuid)
                .list();

        return convos;
    }

    @Override
    public void deliverResult(List<Conversation> conversations) {
        Log.d("eleos-mob-sdk.messaging", "Read " + conversations.size() + " conversations.");

        // Before any sync an empty list is replaced by null, so observers can tell not yet synced
        // from nothing there, and the next start reloads. Example: 0 rows and no sync gives null;
        // 0 rows after a sync gives an empty list.
        if (ConversationService.hasEverSynced(this.getContext(), mConfig) || !conversations.isEmpty()) {
            mConversations = conversations;
        } else {
            mConversations = null;
        }

        if (isStarted()) {
            super.deliverResult(mConversations);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mConversations != null) {
            deliverResult(mConversations);
        }

        if (takeContentChanged() || mConversations == null) {
            forceLoad();
        }
    }
}
