/*
 * Maps RouteActivity entities to the six-column ROUTE_ACTIVITY table through greenDAO's
 * AbstractDao hooks. createTable and dropTable manage the schema, bindValues fills statement
 * parameters for writes, and readKey and readEntity rebuild entities from cursor rows. A column's
 * index in Properties, its position in the CREATE statement, its bind parameter (index plus one)
 * and its cursor offset must stay aligned.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table ROUTE_ACTIVITY. */
public class RouteActivityDao extends AbstractDao<RouteActivity, Long>
{

  public static final String TABLENAME = "ROUTE_ACTIVITY";

  /** Properties of entity RouteActivity; indexes follow the column order of createTable. */
  public static class Properties
  {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    public final static Property ActivityType = new Property(3, String.class, "activityType", false, "ACTIVITY_TYPE");
    public final static Property Options = new Property(4, String.class, "options", false, "OPTIONS");
    /**
     * completedAt is the only Date here and is kept as INTEGER milliseconds from Date.getTime().
     */
    public final static Property CompletedAt = new Property(5, Date.class, "completedAt", false, "COMPLETED_AT");
  };

  public RouteActivityDao(DaoConfig config)
  {
    super(config);
  }

  public RouteActivityDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Only _id and UUID carry constraints. The other four columns accept NULL, which matches the
    // null checks in bindValues and readEntity.
    db.execSQL("CREATE TABLE " + constraint + "'ROUTE_ACTIVITY' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'ACTIVITY_TYPE' TEXT," + // 3: activityType
        "'OPTIONS' TEXT," + // 4: options
        "'COMPLETED_AT' INTEGER);"); // 5: completedAt
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ROUTE_ACTIVITY'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, RouteActivity entity)
  {
    // Clearing first means a field skipped for being null ends up NULL, rather than keeping a
    // value bound for an earlier entity on the same statement.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // Bound without a check because the column is NOT NULL and bindString throws
    // IllegalArgumentException on null. uuid must be set before saving.
    stmt.bindString(2, entity.getUuid());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(3, hash);
    }

    String activityType = entity.getActivityType();
    if (activityType != null) {
      stmt.bindString(4, activityType);
    }

    String options = entity.getOptions();
    if (options != null) {
      stmt.bindString(5, options);
    }

    Date completedAt = entity.getCompletedAt();
    if (completedAt != null) {
      // A completedAt 2000 ms after the epoch is stored as 2000 and read back as new Date(2000).
      stmt.bindLong(6, completedAt.getTime());
    }
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // With offset 3 the key comes from cursor column 3. A NULL value gives null.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public RouteActivity readEntity(Cursor cursor, int offset)
  {
    // Arguments follow column order. uuid skips the isNull test because its column cannot hold
    // NULL.
    RouteActivity entity = new RouteActivity( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // activityType
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // options
        cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)) // completedAt
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, RouteActivity entity, int offset)
  {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setActivityType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setOptions(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setCompletedAt(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(RouteActivity entity, long rowId)
  {
    // Because _id is INTEGER PRIMARY KEY, the row id SQLite returns from the insert is the new
    // _id. It is stored on the entity and returned as its key.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(RouteActivity entity)
  {
    // A null entity gives a null key instead of an exception.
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
