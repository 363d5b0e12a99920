package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table TODO_COMPLETION. */
public class TodoCompletionDao extends AbstractDao<TodoCompletion, Long>
{

  public static final String TABLENAME = "TODO_COMPLETION";

  /** Properties of entity TodoCompletion; indexes follow the column order of createTable. */
  public static class Properties
  {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    /**
     * An optional TEXT column that, like hash, may hold NULL.
     */
    public final static Property ClientHandle = new Property(3, String.class, "clientHandle", false, "CLIENT_HANDLE");
    /**
     * Stored as INTEGER milliseconds via Date.getTime().
     */
    public final static Property CompletedAt = new Property(4, Date.class, "completedAt", false, "COMPLETED_AT");
  };

  public TodoCompletionDao(DaoConfig config)
  {
    super(config);
  }

  public TodoCompletionDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Besides the key, only UUID is NOT NULL. The remaining columns accept NULL, matching the null
    // checks in bindValues.
    db.execSQL("CREATE TABLE " + constraint + "'TODO_COMPLETION' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'CLIENT_HANDLE' TEXT," + // 3: clientHandle
        "'COMPLETED_AT' INTEGER);"); // 4: completedAt
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TODO_COMPLETION'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, TodoCompletion entity)
  {
    // Clearing keeps a skipped null field from inheriting a value bound for an earlier entity on
    // this statement.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // Must be non-null: bindString throws IllegalArgumentException on null, and the UUID column is
    // NOT NULL.
    stmt.bindString(2, entity.getUuid());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(3, hash);
    }

    String clientHandle = entity.getClientHandle();
    if (clientHandle != null) {
      stmt.bindString(4, clientHandle);
    }

    Date completedAt = entity.getCompletedAt();
    if (completedAt != null) {
      // A completedAt 750 ms after the epoch is stored as 750, and readEntity rebuilds it with new
      // Date(750).
      stmt.bindLong(5, completedAt.getTime());
    }
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // offset is the column where this entity's columns start in the cursor. A NULL id gives null.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public TodoCompletion readEntity(Cursor cursor, int offset)
  {
    // Constructor arguments follow columns 0 to 4. uuid is read without isNull because its column
    // is NOT NULL.
    TodoCompletion entity = new TodoCompletion( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // clientHandle
        cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)) // completedAt
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, TodoCompletion entity, int offset)
  {
    // Applies the same mapping as the constructing readEntity to an existing instance through its
    // setters.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setClientHandle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setCompletedAt(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(TodoCompletion entity, long rowId)
  {
    // _id is INTEGER PRIMARY KEY, so the insert's rowId is the new _id and becomes the entity's
    // key.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(TodoCompletion entity)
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
}
