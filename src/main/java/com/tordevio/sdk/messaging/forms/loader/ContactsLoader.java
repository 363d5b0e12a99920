/*
 * Loads, in the background, the contacts that are active and marked for display when sending,
 * sorted by name, and keeps the last list for redelivery. deliverResult decides whether a list
 * counts as a real answer. onStartLoading reuses the cached answer, or starts a new query when
 * nothing is cached or the content changed.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.forms.Contact;
import com.tordevio.sdk.messaging.forms.ContactDao;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ContactsLoader extends AsyncTaskLoader<List<Contact>> {
    @Inject @Named("messaging-session")
    protected DaoSession mSession;
    @Inject
    protected IConfig mConfig;

    protected ContactDao mDao;
    protected List<Contact> mContacts;

    public ContactsLoader(InjectingApplication application) {
        super(application);

        // Must run before the next line, because mSession stays null until injection fills it.
        application.getObjectGraph().inject(this);

        mDao = mSession.getContactDao();
    }

    @Override
    public List<Contact> loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved contacts from the database...");

        QueryBuilder<Contact> qb = mDao.queryBuilder();

        List<Contact> contacts = qb
                .where(qb.and(ContactDao.Properties.Active.eq(true), ContactDao.Properties.DisplayWhenSending.eq(true)))
                .orderAsc(ContactDao.Properties.Name)
                .list();

        return contacts;
    }

    @Override
    public void deliverResult(List<Contact> contacts) {
        Log.d("eleos-mob-sdk.messaging", "Read " + contacts.size() + " contacts.");

        // An empty list before any sync is not trusted: the cache is cleared and null is
        // delivered, so the next start queries again. Example: never synced with 0 rows gives
        // null; synced with 0 rows gives an empty list.
        if (ConversationService.hasEverSynced(this.getContext(), mConfig) || !contacts.isEmpty()) {
            mContacts = contacts;
        } else {
            mContacts = null;
        }

        if (isStarted()) {
            super.deliverResult(mContacts);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mContacts != null) {
            // Redelivery goes through deliverResult again, so the sync check is applied to the
            // cached list once more.
            deliverResult(mContacts);
        }

        if (takeContentChanged() || mContacts == null) {
            forceLoad();
        }
    }
}
