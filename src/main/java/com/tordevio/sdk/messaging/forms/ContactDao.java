/*
 * Reads and writes Contact rows in the CONTACT table for greenDAO. createTable and dropTable build
 * the schema, and bindValues fills an insert or update statement from an entity. The readEntity
 * and readKey methods turn cursor columns back into entities, so all three must keep the same
 * column order. updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table CONTACT. */
public class ContactDao extends AbstractDao<Contact, Long>
{

  public static final String TABLENAME = "CONTACT";

  /** Properties of entity Contact; indexes follow the column order of createTable. */
  public static class Properties
  {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    public final static Property Code = new Property(3, String.class, "code", false, "CODE");
    public final static Property Name = new Property(4, String.class, "name", false, "NAME");
    public final static Property DisplayWhenSending = new Property(5, Boolean.class, "displayWhenSending", false, "DISPLAY_WHEN_SENDING");
    public final static Property Active = new Property(6, Boolean.class, "active", false, "ACTIVE");
  };

  public ContactDao(DaoConfig config)
  {
    super(config);
  }

  public ContactDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // With ifNotExists true, an existing CONTACT table is left as it is instead of making the
    // statement fail.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'CODE' TEXT," + // 3: code
        "'NAME' TEXT," + // 4: name
        "'DISPLAY_WHEN_SENDING' INTEGER," + // 5: displayWhenSending
        "'ACTIVE' INTEGER);"); // 6: active
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, Contact entity)
  {
    // The statement is reused, so old bindings are cleared first. A null field is then simply not
    // bound, so it goes in as NULL rather than keeping the previous entity's value.
    stmt.clearBindings();

    // Statement positions are one-based, one above the Properties index: id binds at position 1
    // for index 0.
    Long id = entity.getId();
    if (id != null) {
      // A null id leaves _id unbound, so SQLite assigns the next row id to the INTEGER PRIMARY KEY
      // on insert.
      stmt.bindLong(1, id);
    }
    // uuid is bound without a null check. The column is NOT NULL and Android's bindString rejects
    // a null value, so every stored contact needs a uuid.
    stmt.bindString(2, entity.getUuid());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(3, hash);
    }

    String code = entity.getCode();
    if (code != null) {
      stmt.bindString(4, code);
    }

    String name = entity.getName();
    if (name != null) {
      stmt.bindString(5, name);
    }

    Boolean displayWhenSending = entity.getDisplayWhenSending();
    if (displayWhenSending != null) {
      // true is written as 1 and false as 0; null stays NULL, which readEntity turns back into
      // null.
      stmt.bindLong(6, displayWhenSending ? 1L : 0L);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      stmt.bindLong(7, active ? 1L : 0L);
    }
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // offset is the position of this entity's first column in the cursor, so the same reader also
    // works on a row where other columns come first.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public Contact readEntity(Cursor cursor, int offset)
  {
    // Reads the columns in createTable order. uuid has no isNull check because its column is NOT
    // NULL, and getShort != 0 rebuilds the booleans.
    Contact entity = new Contact( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // code
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
        cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // displayWhenSending
        cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // active
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, Contact entity, int offset)
  {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setDisplayWhenSending(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    entity.setActive(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(Contact entity, long rowId)
  {
    // rowId is SQLite's id for the inserted row and becomes the entity's id, so rowId 42 gives
    // getId() == 42.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(Contact entity)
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
