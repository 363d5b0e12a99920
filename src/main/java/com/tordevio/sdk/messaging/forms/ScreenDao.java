/*
 * Maps Screen entities to the SCREEN table for greenDAO's AbstractDao. The static createTable and
 * dropTable manage the schema, and bindValues copies the ten fields into write parameters. readKey
 * and the two readEntity variants rebuild entities from a cursor row, starting at a given column
 * offset. Column order is fixed by the Properties ordinals and repeated by hand in the CREATE
 * statement, the bind indexes (ordinal plus one) and the cursor offsets, so a new column goes in
 * at the same position in all four. After an insert, updateKeyAfterInsert stores the row id on the
 * entity.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table SCREEN. */
public class ScreenDao extends AbstractDao<Screen, Long>
{

  public static final String TABLENAME = "SCREEN";

  /** Properties of entity Screen; indexes follow the column order of createTable. */
  public static class Properties
  {
    /**
     * Marked as primary key. Because it is declared INTEGER PRIMARY KEY, _id serves as SQLite's
     * row id.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
    public final static Property MinimumActionsVersion = new Property(4, String.class, "minimumActionsVersion", false, "MINIMUM_ACTIONS_VERSION");
    public final static Property Code = new Property(5, String.class, "code", false, "CODE");
    public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
    public final static Property Definition = new Property(7, String.class, "definition", false, "DEFINITION");
    /**
     * A Boolean property backed by an INTEGER column holding 1, 0 or NULL.
     */
    public final static Property Active = new Property(8, Boolean.class, "active", false, "ACTIVE");
    /**
     * Sits last at ordinal 9, after Active, and occupies the last position in createTable,
     * bindValues and readEntity as well.
     */
    public final static Property DefinitionJavascript = new Property(9, String.class, "definitionJavascript", false, "DEFINITION_JAVASCRIPT");
  };

  public ScreenDao(DaoConfig config)
  {
    super(config);
  }

  public ScreenDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // ifNotExists lets the call run against a database that already has SCREEN without raising an
    // error.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "'SCREEN' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'CREATED_AT' INTEGER," + // 3: createdAt
        "'MINIMUM_ACTIONS_VERSION' TEXT," + // 4: minimumActionsVersion
        "'CODE' TEXT," + // 5: code
        "'TITLE' TEXT," + // 6: title
        "'DEFINITION' TEXT," + // 7: definition
        "'ACTIVE' INTEGER," + // 8: active
        "'DEFINITION_JAVASCRIPT' TEXT);"); // 9: definitionJavascript
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCREEN'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, Screen entity)
  {
    // Resets parameters left from the statement's previous use, so a null field skipped below
    // binds as NULL.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      // A null id stays unbound, and SQLite assigns a fresh row id on insert.
      stmt.bindLong(1, id);
    }
    // bindString rejects null with IllegalArgumentException, so a Screen with a null uuid cannot
    // be written. The column is NOT NULL as well.
    stmt.bindString(2, entity.getUuid());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(3, hash);
    }

    Date createdAt = entity.getCreatedAt();
    if (createdAt != null) {
      stmt.bindLong(4, createdAt.getTime());
    }

    String minimumActionsVersion = entity.getMinimumActionsVersion();
    if (minimumActionsVersion != null) {
      stmt.bindString(5, minimumActionsVersion);
    }

    String code = entity.getCode();
    if (code != null) {
      stmt.bindString(6, code);
    }

    String title = entity.getTitle();
    if (title != null) {
      stmt.bindString(7, title);
    }

    String definition = entity.getDefinition();
    if (definition != null) {
      stmt.bindString(8, definition);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      // Parameter 9 is ordinal 8, the ACTIVE column. true binds 1 and false binds 0.
      stmt.bindLong(9, active ? 1L : 0L);
    }

    String definitionJavascript = entity.getDefinitionJavascript();
    if (definitionJavascript != null) {
      // Parameter 10 is the last column, DEFINITION_JAVASCRIPT at ordinal 9.
      stmt.bindString(10, definitionJavascript);
    }
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // Reads _id from the first column of this entity's range in the cursor. A NULL value gives
    // null.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public Screen readEntity(Cursor cursor, int offset)
  {
    // Nullable columns go through isNull before reading, since getLong and getShort return
    // primitives and cannot express NULL.
    Screen entity = new Screen( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createdAt
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // minimumActionsVersion
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // code
        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
        cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // definition
        cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // active
        cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // definitionJavascript
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, Screen entity, int offset)
  {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    entity.setMinimumActionsVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setDefinition(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    // Any non-zero ACTIVE value reads as true, so 1 gives true and 0 gives false. NULL stays null.
    entity.setActive(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
    entity.setDefinitionJavascript(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(Screen entity, long rowId)
  {
    // Since _id is INTEGER PRIMARY KEY, the rowId from the insert equals the new _id, which is
    // written into the entity.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(Screen entity)
  {
    // Returns null both for a null entity and for an entity whose id is null.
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
