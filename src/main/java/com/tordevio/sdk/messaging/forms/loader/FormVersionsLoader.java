/*
 * Loads, off the main thread, the form versions a user may pick from, either to start a
 * conversation or to reply within one. The constructor injects the session and config, then caches
 * the form version DAO. loadInBackground chooses a query by whether a conversation was given, and
 * both query paths end in filterSupported. deliverResult keeps the last list, so onStartLoading
 * can hand it back at once and reloads only when nothing is cached or content has changed.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.FormVersionDao;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class FormVersionsLoader extends AsyncTaskLoader<List<FormVersion>> {

  @Inject @Named("messaging-session")
  protected DaoSession mSession;
  @Inject
  protected IConfig mConfig;

  protected List<FormVersion> mFormVersions;
  protected FormVersionDao mDao;
  protected Conversation mRespondToConversation;
  /**
   * Defaults to true, so the one- and two-argument constructors show only forms flagged for the
   * send-message list.
   */
  protected boolean mOnlyDisplayInMessageList = true;

  public FormVersionsLoader(InjectingApplication application, Conversation respondToConversation) {
    super(application);

    // Injection must run before mSession is read on the next step, or the DAO lookup would fail on
    // a null session.
    application.getObjectGraph().inject(this);

    mDao = mSession.getFormVersionDao();
    mRespondToConversation = respondToConversation;

  }

  public FormVersionsLoader(InjectingApplication application) {
    this(application, null);
  }

  public FormVersionsLoader(InjectingApplication application, boolean onlyDisplayInMessageList) {
    this(application, null);
    // The flag is set after chaining with a null conversation, so it only affects
    // getNewConversationForms.
    mOnlyDisplayInMessageList = onlyDisplayInMessageList;
  }

  @Override
  public List<FormVersion> loadInBackground() {
    Log.d("eleos-mob-sdk.messaging", "Reading saved formVersions from the database...");

    // A null conversation means new-conversation mode; otherwise the forms offered as replies by
    // that conversation's last transaction are loaded.
    return mRespondToConversation == null ? getNewConversationForms() : getResponseForms(mRespondToConversation);
  }

  /**
   * Returns the current versions of all active forms that can start a new conversation.
   *
   * @return active, supported forms; when mOnlyDisplayInMessageList is set, only those
   * that have DISPLAY_IN_SEND_MESSAGE_LIST = 1
   */
  public List<FormVersion> getNewConversationForms() {
    List<FormVersion> formVersions;
    if (mOnlyDisplayInMessageList) {
      // The join keeps only versions that are the current version of their form, so an older
      // version that is still active is left out; rows come back sorted by version name.
      formVersions = mDao.queryRawCreate(" INNER JOIN FORM F ON F.CURRENT_FORM_VERSION_ID = T._ID"
          + " WHERE F.DISPLAY_IN_SEND_MESSAGE_LIST = 1"
          + " AND F.ACTIVE = 1"
          + " AND T.ACTIVE = 1"
          + " ORDER BY T.NAME")
          .list();
    } else {
      formVersions = mDao.queryRawCreate(" INNER JOIN FORM F ON F.CURRENT_FORM_VERSION_ID = T._ID"
          + " WHERE F.ACTIVE = 1"
          + " AND T.ACTIVE = 1"
          + " ORDER BY T.NAME")
          .list();
    }
    return filterSupported(formVersions);
  }

  public List<FormVersion> getResponseForms(Conversation conversation) {
    Gson gson = TreeSync.getGson();
    Type formVersionIdListType = new TypeToken<List<Integer>>() {
    }.getType();
    // The last transaction stores offered versions as a JSON integer array, for example "[12,15]"
    // gives [12, 15]; Gson yields null for null or empty input, which leads to the empty branch
    // below.
    List<Integer> responseIds = gson.fromJson(conversation
            .getLastTransaction()
            .getResponseFormVersions(), formVersionIdListType);

    List<FormVersion> formVersions;
    if (responseIds != null) {
      List<String> responseIdsStringsList = new ArrayList<>();
      for (int i = 0; i < responseIds.size(); i++) {
        // Each id is wrapped in single quotes, for example 12 becomes '12', because it is compared
        // against the UUID column.
        responseIdsStringsList.add(String.format("'%s'", responseIds.get(i)));
      }
      String responseIdsString = Strings.join(responseIdsStringsList);

      // These are form ids, not version ids, so a form counts as used whichever of its versions
      // was sent.
      final List<Long> usedFormIds = new ArrayList<>();
      List<Tx> transactions = conversation.getTransactions();
      for (Tx tx : transactions) {
        FormVersion formVersion = tx.getFormVersion();
        usedFormIds.add(formVersion.getFormId());
      }

      String usedFormIdsString = Strings.join(usedFormIds);

      // Keeps offered versions that are active, belong to an active form, and whose form either
      // allows repeated use or has not yet appeared in this conversation.
      formVersions = mDao.queryRawCreate(" LEFT JOIN FORM F ON T.FORM_ID = F._ID "
          + " WHERE T.UUID IN (" + responseIdsString + ")"
          + " AND (F.ALLOWED_MULTIPLE_TIMES = 1 OR F._ID NOT IN (" + usedFormIdsString + "))"
          + " AND T.ACTIVE = 1 "
          + " AND F.ACTIVE = 1 ").list();
    } else {
      // With no offered ids the result is an empty list, which still goes through filterSupported.
      formVersions = new ArrayList<>();
    }

    return filterSupported(formVersions);
  }

  @Override
  public void deliverResult(List<FormVersion> data) {
    Log.d("eleos-mob-sdk.messaging", "Read " + data.size() + " formVersions.");

    // The list is cached even while stopped, so onStartLoading can deliver it when the loader
    // starts again.
    mFormVersions = data;

    if (isStarted()) {
      super.deliverResult(mFormVersions);
    }
  }

  @Override
  protected void onStartLoading() {
    if (mFormVersions != null) {
      deliverResult(mFormVersions);
    }

    // takeContentChanged clears the flag as it reads it, so a change reported while stopped
    // triggers one reload.
    if (takeContentChanged() || mFormVersions == null) {
      forceLoad();
    }
  }

  protected List<FormVersion> filterSupported(List<FormVersion> formVersions) {
    // Iterables.filter returns a lazy view, so the result is copied into a new list; it keeps the
    // versions whose isSupported is true, in input order.
    return Lists.newArrayList(Iterables.filter(formVersions, new Predicate<FormVersion>() {
      @Override
      public boolean apply(FormVersion input) {
        return input.isSupported();
      }
    }));
  }
}
