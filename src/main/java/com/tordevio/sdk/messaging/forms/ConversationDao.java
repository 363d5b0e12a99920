/*
 * Stores Conversation entities in the CONVERSATION table through greenDAO. bindValues writes an
 * entity into a statement, readEntity and readKey read it back from a cursor, and createTable
 * defines the columns that both follow in one order. Unlike ContactDao, it keeps the DaoSession
 * and hands it to every entity it attaches. lastTransactionAt is mapped as epoch milliseconds.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table CONVERSATION. */
public class ConversationDao extends AbstractDao<Conversation, Long>
{

  public static final String TABLENAME = "CONVERSATION";

  /** Properties of entity Conversation; indexes follow the column order of createTable. */
  public static class Properties
  {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    /**
     * The Date is stored as INTEGER milliseconds since the epoch, taken from Date.getTime.
     */
    public final static Property LastTransactionAt = new Property(2, Date.class, "lastTransactionAt", false, "LAST_TRANSACTION_AT");
    public final static Property FirstTransactionId = new Property(3, long.class, "firstTransactionId", false, "FIRST_TRANSACTION_ID");
    public final static Property LastTransactionId = new Property(4, long.class, "lastTransactionId", false, "LAST_TRANSACTION_ID");
    public final static Property Hash = new Property(5, String.class, "hash", false, "HASH");
    public final static Property Active = new Property(6, Boolean.class, "active", false, "ACTIVE");
  };

  /**
   * Session passed to entities in attachEntity; it stays null when the one-argument constructor is
   * used.
   */
  private DaoSession daoSession;

  public ConversationDao(DaoConfig config)
  {
    super(config);
  }

  /**
   * Only this constructor lets attached conversations receive a session.
   */
  public ConversationDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    this.daoSession = daoSession;
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "'CONVERSATION' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'LAST_TRANSACTION_AT' INTEGER," + // 2: lastTransactionAt
        "'FIRST_TRANSACTION_ID' INTEGER NOT NULL ," + // 3: firstTransactionId
        "'LAST_TRANSACTION_ID' INTEGER NOT NULL ," + // 4: lastTransactionId
        "'HASH' TEXT," + // 5: hash
        "'ACTIVE' INTEGER);"); // 6: active
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONVERSATION'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, Conversation entity)
  {
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // Bound unconditionally: the UUID column is NOT NULL, and a null uuid cannot be bound.
    stmt.bindString(2, entity.getUuid());

    Date lastTransactionAt = entity.getLastTransactionAt();
    if (lastTransactionAt != null) {
      // A date is stored as its epoch milliseconds, so a Date 1000 ms after the epoch becomes
      // 1000; readEntity wraps the value back in a new Date.
      stmt.bindLong(3, lastTransactionAt.getTime());
    }
    // Both transaction ids are bound with no null check, matching their NOT NULL columns;
    // readEntity reads them with plain getLong.
    stmt.bindLong(4, entity.getFirstTransactionId());
    stmt.bindLong(5, entity.getLastTransactionId());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(6, hash);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      // Stored as 1 or 0, and left NULL when active is null.
      stmt.bindLong(7, active ? 1L : 0L);
    }
  }

  @Override
  protected void attachEntity(Conversation entity)
  {
    // After the superclass attaches the entity, the session is handed to it. When the one-argument
    // constructor was used, daoSession is null at this point.
    super.attachEntity(entity);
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
  public Conversation readEntity(Cursor cursor, int offset)
  {
    // Reads the columns in createTable order. The NOT NULL columns (uuid and the two transaction
    // ids) are read without isNull checks.
    Conversation entity = new Conversation( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // lastTransactionAt
        cursor.getLong(offset + 3), // firstTransactionId
        cursor.getLong(offset + 4), // lastTransactionId
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // hash
        cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // active
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, Conversation entity, int offset)
  {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setLastTransactionAt(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
    entity.setFirstTransactionId(cursor.getLong(offset + 3));
    entity.setLastTransactionId(cursor.getLong(offset + 4));
    entity.setHash(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setActive(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(Conversation entity, long rowId)
  {
    // Copies SQLite's row id into the entity, so a newly inserted conversation gets its id without
    // being reloaded.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(Conversation entity)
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
    // true lets greenDAO update existing rows from the entity.
    return true;
  }
}
