/*
 * Holds one conversation row and lazily loads its related Tx rows through an attached DaoSession:
 * the first and last Tx by their stored ids, and the full list by this conversation's id. A
 * DaoSession must be attached with __setDaoSession before any relation getter or
 * delete/update/refresh is used; those methods throw DaoException otherwise. Loaded relations stay
 * cached in the object until their key changes or resetTransactions is called. Static helpers look
 * up a conversation by uuid and reactivate inactive ones. Instance helpers inspect the Tx list,
 * and repairRelationships fills missing first/last links from a query ordered by ComposedAt. The
 * nested Serializer builds a new, inactive Conversation from a uuid.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity grouping transactional documents, which are related to Forms that
 * generate those documents.
 */
public class Conversation implements SyncableEntity {
  /**
   * Type name returned by getType for sync serialization.
   */
  public static final String SERIALIZATION_TYPE = "conversation";

  private Long id;
  private String uuid;
  private Date lastTransactionAt;
  private long firstTransactionId;
  private long lastTransactionId;
  private String hash;
  private Boolean active;

  /**
   * To-one relationship, resolved on first access.
   */
  private Tx firstTransaction;
  /**
   * Id for which firstTransaction was last loaded or set; null means never resolved, and a value
   * different from firstTransactionId forces a reload on the next get.
   */
  private Long firstTransaction__resolvedKey;

  /**
   * To-one relationship, resolved on first access.
   */
  private Tx lastTransaction;
  /**
   * Same role as firstTransaction__resolvedKey, paired with lastTransactionId.
   */
  private Long lastTransaction__resolvedKey;

  /**
   * Used for resolving relations
   */
  private transient DaoSession daoSession;

  /** Used for active entity operations. */
  private transient ConversationDao myDao;

  /**
   * To-many relationship, resolved on first access (and after reset).
   * Changes to all (to-many) relations are not persisted.
   * Make changes to the target entity.
   */
  private List<Tx> transactions;

  public Conversation() {
  }

  public Conversation(Long id) {
    this.id = id;
  }

  /**
   * Full-column constructor; it sets row fields only, so the session and all cached relations
   * start unset.
   */
  public Conversation(Long id, String uuid, Date lastTransactionAt, long firstTransactionId,
      long lastTransactionId,
      String hash, Boolean active) {
    this.id = id;
    this.uuid = uuid;
    this.lastTransactionAt = lastTransactionAt;
    this.firstTransactionId = firstTransactionId;
    this.lastTransactionId = lastTransactionId;
    this.hash = hash;
    this.active = active;
  }

  /**
   * called by internal mechanisms, do not call yourself.
   */
  public void __setDaoSession(DaoSession daoSession) {
    this.daoSession = daoSession;
    // Passing null detaches the entity again, so delete, update and refresh throw until a session
    // is set.
    myDao = daoSession != null ? daoSession.getConversationDao() : null;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public Date getLastTransactionAt() {
    return lastTransactionAt;
  }

  public void setLastTransactionAt(Date lastTransactionAt) {
    this.lastTransactionAt = lastTransactionAt;
  }

  public long getFirstTransactionId() {
    return firstTransactionId;
  }

  public void setFirstTransactionId(long firstTransactionId) {
    this.firstTransactionId = firstTransactionId;
  }

  public long getLastTransactionId() {
    return lastTransactionId;
  }

  public void setLastTransactionId(long lastTransactionId) {
    this.lastTransactionId = lastTransactionId;
  }

  @Override
  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public Boolean getActive() {
    return active;
  }

  public void setActive(Boolean active) {
    this.active = active;
  }

  /**
   * To-one relationship, resolved on first access.
   */
  public Tx getFirstTransaction() {
    // Comparing the cached key with the current id means a setFirstTransactionId call invalidates
    // the cache: with resolved key 5 and id set to 7, the next call loads Tx 7.
    long __key = this.firstTransactionId;
    if (firstTransaction__resolvedKey == null || !firstTransaction__resolvedKey.equals(__key)) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      TxDao targetDao = daoSession.getTxDao();
      // load returns null when no Tx row has this id, and that null is cached against the key like
      // a found row.
      Tx firstTransactionNew = targetDao.load(__key);
      // Only the assignment is locked while the load runs outside, so concurrent callers may each
      // load, but the object and its key are always stored as a matching pair.
      synchronized (this) {
        firstTransaction = firstTransactionNew;
        firstTransaction__resolvedKey = __key;
      }
    }
    return firstTransaction;
  }

  public void setFirstTransaction(Tx firstTransaction) {
    // firstTransactionId is a primitive long, so there is no value that could stand for a missing
    // Tx.
    if (firstTransaction == null) {
      throw new DaoException(
          "To-one property 'firstTransactionId' has not-null constraint; cannot set to-one to null");
    }
    synchronized (this) {
      this.firstTransaction = firstTransaction;
      // Copies the Tx's id into the foreign key and marks it resolved, so the next
      // getFirstTransaction returns this object without a database load.
      firstTransactionId = firstTransaction.getId();
      firstTransaction__resolvedKey = firstTransactionId;
    }
  }

  /**
   * To-one relationship, resolved on first access.
   */
  public Tx getLastTransaction() {
    // Same cache check as getFirstTransaction, keyed on lastTransactionId.
    long __key = this.lastTransactionId;
    if (lastTransaction__resolvedKey == null || !lastTransaction__resolvedKey.equals(__key)) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      TxDao targetDao = daoSession.getTxDao();
      Tx lastTransactionNew = targetDao.load(__key);
      synchronized (this) {
        lastTransaction = lastTransactionNew;
        lastTransaction__resolvedKey = __key;
      }
    }
    return lastTransaction;
  }

  public void setLastTransaction(Tx lastTransaction) {
    if (lastTransaction == null) {
      throw new DaoException(
          "To-one property 'lastTransactionId' has not-null constraint; cannot set to-one to null");
    }
    synchronized (this) {
      this.lastTransaction = lastTransaction;
      // Keeps lastTransactionId and the resolved key equal, so getLastTransaction returns this Tx
      // without loading.
      lastTransactionId = lastTransaction.getId();
      lastTransaction__resolvedKey = lastTransactionId;
    }
  }

  /**
   * To-many relationship, resolved on first access (and after reset).
   * Changes to to-many relations are not persisted, make changes to the target entity.
   */
  public List<Tx> getTransactions() {
    // Once loaded, the list is kept; Tx rows inserted later are not seen until resetTransactions
    // clears it.
    if (transactions == null) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      TxDao targetDao = daoSession.getTxDao();
      // Queries the Tx rows whose conversation key equals this entity's id.
      List<Tx> transactionsNew = targetDao._queryConversation_Transactions(id);
      synchronized (this) {
        // Rechecked under the lock so a list already stored by another thread is kept rather than
        // replaced.
        if (transactions == null) {
          transactions = transactionsNew;
        }
      }
    }
    return transactions;
  }

  /**
   * Resets a to-many relationship, making the next get call to query for a fresh result.
   */
  public synchronized void resetTransactions() {
    transactions = null;
  }

  /**
   * Convenient call for {@link AbstractDao#delete(Object)}.
   * Entity must attached to an entity context.
   */
  public void delete() {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.delete(this);
  }

  /**
   * Convenient call for {@link AbstractDao#update(Object)}.
   * Entity must attached to an entity context.
   */
  public void update() {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.update(this);
  }

  /**
   * Convenient call for {@link AbstractDao#refresh(Object)}.
   * Entity must attached to an entity context.
   */
  public void refresh() {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.refresh(this);
  }

  /* ***************************************************************************
   * SyncableEntity Methods
   *************************************************************************** */
  @Override
  public String getType() {
    return SERIALIZATION_TYPE;
  }

  @Override
  public Map<String, Object> getProperties() {
    // Returns a new empty map on each call, so the conversation adds no properties of its own to
    // serialization.
    return new HashMap<String, Object>();
  }

  @Override
  public List<? extends SyncableEntity> getRelationships() {
    // The sync relationships are the Tx list, so this needs an attached session and may run a
    // query.
    return getTransactions();
  }

  /* ***************************************************************************
   * Convenience Methods
   *************************************************************************** */
  public static void completeInactive(DaoSession session) {
    // Loads every conversation whose Active column is false, using the session passed in rather
    // than an attached one.
    List<Conversation> inactive = session.getConversationDao().queryBuilder()
        .where(ConversationDao.Properties.Active.eq(false)).list();

    for (Conversation c : inactive) {
      // Guava's Iterables.all returns true for an empty list, so an inactive conversation with no
      // Tx rows is also marked active.
      boolean allActive = Iterables.all(c.getTransactions(), new Predicate<Tx>() {
        @Override
        public boolean apply(Tx input) {
          // A Tx passes only if it, its form version and that version's form are all active; each
          // of these getters may load a relation lazily.
          return input.getActive() && input.getFormVersion().getActive() && input.getFormVersion().getForm().getActive();
        }
      });

      if (allActive) {
        c.setActive(true);
        // Writes the change through the DAO attached to c; entities returned by the query come
        // attached to the session.
        c.update();
      }
    }
  }

  public boolean hasUnreadTransactions() {
    for (Tx t : getTransactions()) {
      // A null readAt marks a Tx as unread. The loop stops at the first one found, and an empty
      // list gives false.
      if (t.getReadAt() == null) {
        return true;
      }
    }

    return false;
  }

  public static Conversation findByUuid(DaoSession session, String uuid) {
    // unique returns null when no conversation has this uuid and throws DaoException when more
    // than one does.
    return session.getConversationDao().queryBuilder()
        .where(ConversationDao.Properties.Uuid.eq(uuid))
        .unique();
  }

  public boolean isUserAction() {
    // Return true if there's only one Tx, and it's from this user and it's not a chat
    try {
      // Any exception, such as DaoException from a detached entity, makes the result false. The
      // sender and chat checks read the Tx at lastTransactionId, not the single list entry.
      return this.getTransactions().size() == 1 &&
          this.getLastTransaction().isSentMessage() &&
          !this.getLastTransaction().isChat();
    } catch (Exception e) {
      return false;
    }
  }

  public boolean hasChatTransaction() {
    for (Tx t : getTransactions()) {
      // Returns at the first chat Tx found; an empty list gives false.
      if (t.isChat()) {
        return true;
      }
    }

    return false;
  }

  public boolean hasReplies() {
    for (Tx t : getTransactions()) {
      // Returns at the first sent Tx found; an empty list gives false.
      if (t.isSentMessage()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Fills null first/last links from a fresh query ordered by ComposedAt ascending, then saves the
   * row with session.update, which finds the Conversation DAO that DaoSession registered.
   */
  public void repairRelationships(DaoSession session) {
    // Get Existing Transactions
    List<Tx> transactions = getTransactionQueryBuilder()
        .orderAsc(TxDao.Properties.ComposedAt).list();

    // Repair LastTransaction
    if (getLastTransaction() == null) {
      // The newest Tx by ComposedAt is the last element. With no Tx rows, get(-1) throws
      // IndexOutOfBoundsException.
      Tx lastTx = transactions.get(transactions.size() - 1);
      setLastTransaction(lastTx);
    }

    // Repair FirstTransaction
    if (getFirstTransaction() == null) {
      // The oldest Tx is at index 0, taken from the same ordered list used for the
      // last-transaction repair.
      setFirstTransaction(transactions.get(0));
    }

    session.update(this);
  }

  public QueryBuilder<Tx> getTransactionQueryBuilder() {
    // Requires an attached session: a null daoSession fails here with NullPointerException rather
    // than DaoException.
    TxDao txDao = this.daoSession.getTxDao();
    return txDao
        .queryBuilder()
        .where(TxDao.Properties.ConversationId.eq(getId()));
  }

  public Tx getLastOutboundTransaction() {
    // Adds a direction filter to the conversation filter and keeps only the newest row by
    // ComposedAt; unique then yields null when there is no outbound Tx.
    return getTransactionQueryBuilder()
        .where(TxDao.Properties.Direction.eq("outbound"))
        .orderDesc(TxDao.Properties.ComposedAt)
        .limit(1).build().unique();
  }

  public Tx getLastInboundTransaction() {
    // Mirror of getLastOutboundTransaction for the inbound direction.
    return getTransactionQueryBuilder()
        .where(TxDao.Properties.Direction.eq("inbound"))
        .orderDesc(TxDao.Properties.ComposedAt)
        .limit(1).build().unique();
  }
  /* ***************************************************************************
   * Test Support
   *************************************************************************** */
  public List<Tx> getTransactionsInTestEnv() {
    // Returns the cached list directly, without querying the DAO
    return transactions;
  }

  /**
   * Creating the cached list here makes getTransactions return it without a query, so no session
   * is needed until resetTransactions clears it.
   */
  public void addTransactionInTestEnv(Tx tx) {
    if (transactions == null) {
      transactions = new ArrayList<Tx>();
    }

    transactions.add(tx);
  }

  public void setLastTransactionInTestEnv(Tx tx) {
    // Only the resolved key is set and lastTransactionId is left unchanged, so getLastTransaction
    // returns tx only while lastTransactionId equals tx's id; otherwise it tries to reload.
    lastTransaction = tx;
    lastTransaction__resolvedKey = tx.getId();
  }

  public void setFirstTransactionInTestEnv(Tx tx) {
    // Same rule as setLastTransactionInTestEnv, checked against firstTransactionId.
    firstTransaction = tx;
    firstTransaction__resolvedKey = tx.getId();
  }

  /* ***************************************************************************
   * Serialization
   *************************************************************************** */
  public static class Serializer implements EntitySerializer<Conversation> {
    /**
     * Public field that create copies into the new entity.
     */
    public String uuid;

    @Override
    public void update(Conversation c) {

    }

    @Override
    public Conversation create(DaoSession session) {
      // __setDaoSession is not called here, so the new entity's relation getters and DAO helpers
      // throw DaoException until it is attached.
      Conversation c = new Conversation();
      c.setUuid(this.uuid);
      // New conversations start inactive; completeInactive sets one active once all its Tx, their
      // form versions and their forms are active.
      c.setActive(false);
      return c;
    }
  }
}
