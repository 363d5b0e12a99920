/*
 * Maps TransactionResponseForm entities, each a pair of a transaction id and a form version id, to
 * the TRANSACTION_RESPONSE_FORM table. It also serves lookups that select all rows sharing either
 * id. Besides the usual greenDAO bind and read hooks, attachEntity passes the stored DaoSession to
 * each entity the DAO attaches. Each lookup method builds its query once under the DAO's lock and
 * reuses it, binding the id per call on a per-thread instance.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** DAO for table TRANSACTION_RESPONSE_FORM. */
public class TransactionResponseFormDao extends AbstractDao<TransactionResponseForm, Long>
{

  public static final String TABLENAME = "TRANSACTION_RESPONSE_FORM";

  /** Properties of entity TransactionResponseForm; indexes follow the column order of createTable. */
  public static class Properties
  {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    /**
     * A primitive long, unlike the boxed id, so both link fields always carry a value. createTable
     * declares both link columns NOT NULL.
     */
    public final static Property TransactionId = new Property(1, long.class, "transactionId", false, "TRANSACTION_ID");
    public final static Property FormVersionId = new Property(2, long.class, "formVersionId", false, "FORM_VERSION_ID");
  };

  /**
   * Set only by the two-argument constructor, and passed to entities in attachEntity.
   */
  private DaoSession daoSession;

  /**
   * Each query is built lazily on first use and then reused. Creation is guarded by
   * synchronized(this) in the query methods.
   */
  private Query<TransactionResponseForm> formVersion_TransactionResponseFormsQuery;
  private Query<TransactionResponseForm> tx_TransactionResponseFormsQuery;

  public TransactionResponseFormDao(DaoConfig config)
  {
    super(config);
  }

  public TransactionResponseFormDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    // Keeping the session is what lets attachEntity hand it to each entity. The one-argument
    // constructor leaves it null.
    this.daoSession = daoSession;
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "'TRANSACTION_RESPONSE_FORM' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'TRANSACTION_ID' INTEGER NOT NULL ," + // 1: transactionId
        "'FORM_VERSION_ID' INTEGER NOT NULL );"); // 2: formVersionId
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRANSACTION_RESPONSE_FORM'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, TransactionResponseForm entity)
  {
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // No null checks are needed: both ids are primitive longs, bound directly at parameters 2 and
    // 3.
    stmt.bindLong(2, entity.getTransactionId());
    stmt.bindLong(3, entity.getFormVersionId());
  }

  @Override
  protected void attachEntity(TransactionResponseForm entity)
  {
    super.attachEntity(entity);
    // Runs after AbstractDao's own attach, so each entity this DAO loads or inserts gets the
    // session.
    entity.__setDaoSession(daoSession);
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public TransactionResponseForm readEntity(Cursor cursor, int offset)
  {
    // Both link columns are NOT NULL, so they are read straight into longs without isNull.
    TransactionResponseForm entity = new TransactionResponseForm( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getLong(offset + 1), // transactionId
        cursor.getLong(offset + 2) // formVersionId
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, TransactionResponseForm entity, int offset)
  {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setTransactionId(cursor.getLong(offset + 1));
    entity.setFormVersionId(cursor.getLong(offset + 2));
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(TransactionResponseForm entity, long rowId)
  {
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(TransactionResponseForm entity)
  {
    if (entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }

  /** @inheritdoc */
  @Override
  protected boolean isEntityUpdateable()
  {
    return true;
  }

  /** Internal query to resolve the "transactionResponseForms" to-many relationship of FormVersion. */
  public List<TransactionResponseForm> _queryFormVersion_TransactionResponseForms(long formVersionId)
  {
    // The lock makes the null check and the build happen once, even when several threads call at
    // the same time. Later calls only reuse the built query.
    synchronized (this) {
      if (formVersion_TransactionResponseFormsQuery == null) {
        QueryBuilder<TransactionResponseForm> queryBuilder = queryBuilder();
        // eq(null) leaves a placeholder at parameter index 0, which setParameter fills for each
        // call.
        queryBuilder.where(Properties.FormVersionId.eq(null));
        formVersion_TransactionResponseFormsQuery = queryBuilder.build();
      }
    }
    // forCurrentThread gives the calling thread its own query instance, so setting parameter 0
    // here does not disturb another thread's call.
    Query<TransactionResponseForm> query = formVersion_TransactionResponseFormsQuery.forCurrentThread();
    // For example, a formVersionId of 42 selects every row whose FORM_VERSION_ID is 42.
    query.setParameter(0, formVersionId);
    // Copied because greenDAO answers no rows with an immutable empty list, and the entities add
    // to the lists these queries fill (e.g. Tx.completeInactive).
    return new ArrayList<TransactionResponseForm>(query.list());
  }

  /** Internal query to resolve the "transactionResponseForms" to-many relationship of Tx. */
  public List<TransactionResponseForm> _queryTx_TransactionResponseForms(long transactionId)
  {
    synchronized (this) {
      if (tx_TransactionResponseFormsQuery == null) {
        QueryBuilder<TransactionResponseForm> queryBuilder = queryBuilder();
        // Uses the same placeholder scheme as the form version query, keyed on TRANSACTION_ID.
        queryBuilder.where(Properties.TransactionId.eq(null));
        tx_TransactionResponseFormsQuery = queryBuilder.build();
      }
    }
    Query<TransactionResponseForm> query = tx_TransactionResponseFormsQuery.forCurrentThread();
    query.setParameter(0, transactionId);
    // Copied because greenDAO answers no rows with an immutable empty list, and the entities add
    // to the lists these queries fill (e.g. Tx.completeInactive).
    return new ArrayList<TransactionResponseForm>(query.list());
  }
}
