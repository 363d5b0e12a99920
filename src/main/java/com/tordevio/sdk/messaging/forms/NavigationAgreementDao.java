/*
 * Maps NavigationAgreement entities to a five-column SQLite table through greenDAO's AbstractDao.
 * The table has no ACTIVE column. Writes go through bindValues, which fills a prepared statement
 * from the entity's getters. Reads go through readKey and the two readEntity methods, which take
 * the row from a cursor starting at a given column offset. updateKeyAfterInsert stores the row id
 * that SQLite assigns. Property ordinals, createTable's column order, bind indexes and cursor
 * offsets have to agree.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table NAVIGATION_AGREEMENT. */
public class NavigationAgreementDao extends AbstractDao<NavigationAgreement, Long>
{

  public static final String TABLENAME = "NAVIGATION_AGREEMENT";

  /** Properties of entity NavigationAgreement; indexes follow the column order of createTable. */
  public static class Properties
  {
    /**
     * The primary key Property maps the id field to the _id column; the others are plain columns
     * named in upper case.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    public final static Property AgreementText = new Property(3, String.class, "agreementText", false, "AGREEMENT_TEXT");
    public final static Property AgreedAt = new Property(4, Date.class, "agreedAt", false, "AGREED_AT");
  };

  public NavigationAgreementDao(DaoConfig config)
  {
    super(config);
  }

  public NavigationAgreementDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // AGREED_AT holds epoch milliseconds as INTEGER. UUID is the only required column, and an
    // unbound _id lets SQLite choose the row id.
    db.execSQL("CREATE TABLE " + constraint + "'NAVIGATION_AGREEMENT' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'AGREEMENT_TEXT' TEXT," + // 3: agreementText
        "'AGREED_AT' INTEGER);"); // 4: agreedAt
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NAVIGATION_AGREEMENT'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, NavigationAgreement entity)
  {
    // Without clearing, a reused statement would keep a bound value from an earlier entity in any
    // column skipped below for being null.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // The uuid is bound unconditionally; Android's bindString throws on null, which matches the
    // NOT NULL column.
    stmt.bindString(2, entity.getUuid());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(3, hash);
    }

    String agreementText = entity.getAgreementText();
    if (agreementText != null) {
      stmt.bindString(4, agreementText);
    }

    Date agreedAt = entity.getAgreedAt();
    if (agreedAt != null) {
      // Bound as milliseconds since the epoch and read back with new Date(long), so the value
      // survives a round trip unchanged.
      stmt.bindLong(5, agreedAt.getTime());
    }
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // Reads only the key column at the given offset; a NULL key gives null.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public NavigationAgreement readEntity(Cursor cursor, int offset)
  {
    // Cursor positions are offset plus the Property ordinal. Every column except uuid maps SQL
    // NULL to a Java null.
    NavigationAgreement entity = new NavigationAgreement( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // agreementText
        cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)) // agreedAt
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, NavigationAgreement entity, int offset)
  {
    // Overwrites each field of an existing object from the row, including setting back to null
    // those whose column is NULL.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setAgreementText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setAgreedAt(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(NavigationAgreement entity, long rowId)
  {
    // Gives the entity the id SQLite assigned, so later updates address the same row.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(NavigationAgreement entity)
  {
    // An entity that has not been inserted, or a null entity, has no key.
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
