/*
 * Stores MotionAgreement records in a SQLite table through greenDAO's AbstractDao, keyed by a Long
 * row id. createTable and dropTable manage the schema. bindValues copies an entity into a prepared
 * statement, and readKey and the two readEntity methods rebuild values from a cursor row. After an
 * insert, updateKeyAfterInsert writes the new row id back into the entity. The column order in
 * createTable, the Property ordinals, the 1-based bind indexes and the cursor offsets must all
 * stay in step, so a new column means changing all four.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table MOTION_AGREEMENT. */
public class MotionAgreementDao extends AbstractDao<MotionAgreement, Long>
{

  public static final String TABLENAME = "MOTION_AGREEMENT";

  /** Properties of entity MotionAgreement; indexes follow the column order of createTable. */
  public static class Properties
  {
    /**
     * Each Property gives its ordinal, Java type, field name, whether it is the primary key, and
     * the SQL column name; query builders use these constants to build conditions on that column.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    public final static Property AgreementText = new Property(3, String.class, "agreementText", false, "AGREEMENT_TEXT");
    public final static Property AgreedAt = new Property(4, Date.class, "agreedAt", false, "AGREED_AT");
    public final static Property ClearedAt = new Property(5, Date.class, "clearedAt", false, "CLEARED_AT");
    public final static Property Active = new Property(6, Boolean.class, "active", false, "ACTIVE");
  };

  public MotionAgreementDao(DaoConfig config)
  {
    super(config);
  }

  public MotionAgreementDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'MOTION_AGREEMENT' (...), so
    // running it against a database that already has the table does nothing instead of failing.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Dates are stored as INTEGER epoch milliseconds and the boolean as INTEGER 0 or 1. Only UUID
    // is NOT NULL, and because _id is INTEGER PRIMARY KEY, SQLite picks the row id when none is
    // bound.
    db.execSQL("CREATE TABLE " + constraint + "'MOTION_AGREEMENT' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'AGREEMENT_TEXT' TEXT," + // 3: agreementText
        "'AGREED_AT' INTEGER," + // 4: agreedAt
        "'CLEARED_AT' INTEGER," + // 5: clearedAt
        "'ACTIVE' INTEGER);"); // 6: active
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MOTION_AGREEMENT'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, MotionAgreement entity)
  {
    // The statement can be reused for many entities, so clearing it first makes every column
    // skipped below bind as NULL rather than keep the previous entity's value.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      // Bind indexes are one above the Property ordinal. A null id leaves _id NULL, so SQLite
      // assigns a fresh row id on insert.
      stmt.bindLong(1, id);
    }
    // There is no null check here: the column is NOT NULL and Android's bindString rejects null,
    // so an entity must have a uuid before it is written.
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
      stmt.bindLong(5, agreedAt.getTime());
    }

    Date clearedAt = entity.getClearedAt();
    if (clearedAt != null) {
      stmt.bindLong(6, clearedAt.getTime());
    }

    Boolean active = entity.getActive();
    if (active != null) {
      // true binds 1 and false binds 0; a null Boolean stays NULL, and readEntity turns it back
      // into null.
      stmt.bindLong(7, active ? 1L : 0L);
    }
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // offset is the cursor column where this entity's columns begin, so column n is read at offset
    // + n. A NULL _id gives null rather than a number.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public MotionAgreement readEntity(Cursor cursor, int offset)
  {
    // Each nullable column checks isNull first, because getLong and getShort return primitives and
    // cannot give null. For example, ACTIVE 1 gives true, 0 gives false and NULL gives null.
    MotionAgreement entity = new MotionAgreement( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // agreementText
        cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // agreedAt
        cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // clearedAt
        cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // active
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, MotionAgreement entity, int offset)
  {
    // Refills an existing entity in place using the same column layout as the constructor path
    // above, so the two must change together.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setAgreementText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setAgreedAt(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
    entity.setClearedAt(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
    entity.setActive(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(MotionAgreement entity, long rowId)
  {
    // The SQLite row id becomes the entity's id, so a later update or getKey on the same object
    // finds the saved row.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(MotionAgreement entity)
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
    // Tells the base class that entities of this type can be changed after they are created, for
    // example by receiving their key in updateKeyAfterInsert.
    return true;
  }
}
