/*
 * Persists FormVersion entities in the FORM_VERSION table and answers the lookup of all versions
 * that belong to one form. bindValues, readEntity and createTable follow one order of thirteen
 * columns, from _id to SERIALIZATION_JAVASCRIPT, and FORM_ID and FORM_UUID point to the owning
 * form. _queryForm_FormVersions selects on FORM_ID through a query that is built once, then copied
 * per thread and given the form id on each call. The DaoSession passed in is handed to each
 * FormVersion this DAO attaches.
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
import java.util.Date;
import java.util.List;

/** DAO for table FORM_VERSION. */
public class FormVersionDao extends AbstractDao<FormVersion, Long>
{

  public static final String TABLENAME = "FORM_VERSION";

  /** Properties of entity FormVersion; indexes follow the column order of createTable. */
  public static class Properties
  {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    /**
     * Epoch milliseconds, read back as a new Date.
     */
    public final static Property CreatedAt = new Property(2, Date.class, "createdAt", false, "CREATED_AT");
    public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    public final static Property DisplayVersion = new Property(4, String.class, "displayVersion", false, "DISPLAY_VERSION");
    public final static Property MinimumFieldTypesVersion = new Property(5, String.class, "minimumFieldTypesVersion", false, "MINIMUM_FIELD_TYPES_VERSION");
    /**
     * FORM_ID is the column that _queryForm_FormVersions filters on; FORM_UUID is stored alongside
     * it but is not used in that query.
     */
    public final static Property FormId = new Property(6, Long.class, "formId", false, "FORM_ID");
    public final static Property FormUuid = new Property(7, String.class, "formUuid", false, "FORM_UUID");
    public final static Property Hash = new Property(8, String.class, "hash", false, "HASH");
    public final static Property HideName = new Property(9, Boolean.class, "hideName", false, "HIDE_NAME");
    public final static Property VisibilityJavascript = new Property(10, String.class, "visibilityJavascript", false, "VISIBILITY_JAVASCRIPT");
    public final static Property Active = new Property(11, Boolean.class, "active", false, "ACTIVE");
    public final static Property SerializationJavascript = new Property(12, String.class, "serializationJavascript", false, "SERIALIZATION_JAVASCRIPT");
  };

  /**
   * Given to each attached FormVersion; it is null if the one-argument constructor was used.
   */
  private DaoSession daoSession;

  /**
   * Built lazily on the first call to _queryForm_FormVersions and reused afterwards; it is guarded
   * by this DAO's monitor.
   */
  private Query<FormVersion> form_FormVersionsQuery;

  public FormVersionDao(DaoConfig config)
  {
    super(config);
  }

  public FormVersionDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    this.daoSession = daoSession;
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Only UUID is NOT NULL. FORM_ID has no foreign key constraint, so the schema does not check
    // that it names an existing form.
    db.execSQL("CREATE TABLE " + constraint + "'FORM_VERSION' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'CREATED_AT' INTEGER," + // 2: createdAt
        "'NAME' TEXT," + // 3: name
        "'DISPLAY_VERSION' TEXT," + // 4: displayVersion
        "'MINIMUM_FIELD_TYPES_VERSION' TEXT," + // 5: minimumFieldTypesVersion
        "'FORM_ID' INTEGER," + // 6: formId
        "'FORM_UUID' TEXT," + // 7: formUuid
        "'HASH' TEXT," + // 8: hash
        "'HIDE_NAME' INTEGER," + // 9: hideName
        "'VISIBILITY_JAVASCRIPT' TEXT," + // 10: visibilityJavascript
        "'ACTIVE' INTEGER," + // 11: active
        "'SERIALIZATION_JAVASCRIPT' TEXT);"); // 12: serializationJavascript
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FORM_VERSION'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, FormVersion entity)
  {
    // Clears the reused statement so that each skipped null field is written as NULL, not as a
    // value left over from the previous entity.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // uuid is bound at position 2 with no null check, as the NOT NULL column requires.
    stmt.bindString(2, entity.getUuid());

    Date createdAt = entity.getCreatedAt();
    if (createdAt != null) {
      stmt.bindLong(3, createdAt.getTime());
    }

    String name = entity.getName();
    if (name != null) {
      stmt.bindString(4, name);
    }

    String displayVersion = entity.getDisplayVersion();
    if (displayVersion != null) {
      stmt.bindString(5, displayVersion);
    }

    String minimumFieldTypesVersion = entity.getMinimumFieldTypesVersion();
    if (minimumFieldTypesVersion != null) {
      stmt.bindString(6, minimumFieldTypesVersion);
    }

    Long formId = entity.getFormId();
    if (formId != null) {
      // The owning form's id goes at position 7. A version with no formId gets NULL and is never
      // returned by _queryForm_FormVersions, because a comparison with NULL matches no row.
      stmt.bindLong(7, formId);
    }

    String formUuid = entity.getFormUuid();
    if (formUuid != null) {
      stmt.bindString(8, formUuid);
    }

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(9, hash);
    }

    Boolean hideName = entity.getHideName();
    if (hideName != null) {
      // hideName is stored as 1 or 0, like the other booleans.
      stmt.bindLong(10, hideName ? 1L : 0L);
    }

    String visibilityJavascript = entity.getVisibilityJavascript();
    if (visibilityJavascript != null) {
      stmt.bindString(11, visibilityJavascript);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      stmt.bindLong(12, active ? 1L : 0L);
    }

    String serializationJavascript = entity.getSerializationJavascript();
    if (serializationJavascript != null) {
      // Last position, 13, for Properties index 12.
      stmt.bindString(13, serializationJavascript);
    }
  }

  @Override
  protected void attachEntity(FormVersion entity)
  {
    super.attachEntity(entity);
    // After super.attachEntity, the entity receives the session this DAO was built with.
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
  public FormVersion readEntity(Cursor cursor, int offset)
  {
    // Reads thirteen columns, from offset to offset + 12, in createTable order. uuid is read
    // without isNull because its column is NOT NULL.
    FormVersion entity = new FormVersion( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // createdAt
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayVersion
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // minimumFieldTypesVersion
        cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // formId
        cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // formUuid
        cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // hash
        cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // hideName
        cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // visibilityJavascript
        cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // active
        cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // serializationJavascript
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, FormVersion entity, int offset)
  {
    // Refreshes an existing FormVersion in place; each NULL column sets its field to null.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
    entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setDisplayVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setMinimumFieldTypesVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setFormId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    entity.setFormUuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    entity.setHash(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    entity.setHideName(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    entity.setVisibilityJavascript(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    entity.setActive(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
    entity.setSerializationJavascript(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(FormVersion entity, long rowId)
  {
    // Stores SQLite's new row id as the entity's id, so later updates address the same row.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(FormVersion entity)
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

  /** Internal query to resolve the "formVersions" to-many relationship of Form. */
  public List<FormVersion> _queryForm_FormVersions(Long formId)
  {
    // Without the lock, two threads making the first call at once would both build the query. With
    // it, the first thread builds the query and the second reuses it.
    synchronized (this) {
      if (form_FormVersionsQuery == null) {
        QueryBuilder<FormVersion> queryBuilder = queryBuilder();
        // eq(null) only sets up a parameter slot at index 0; setParameter fills it with the real
        // form id on each call.
        queryBuilder.where(Properties.FormId.eq(null));
        form_FormVersionsQuery = queryBuilder.build();
      }
    }
    // forCurrentThread gives this thread its own copy of the query, so setting the parameter here
    // cannot change a parameter that another thread is using.
    Query<FormVersion> query = form_FormVersionsQuery.forCurrentThread();
    // For example, formId 7 selects every version with FORM_ID 7. No ORDER BY is set, so the rows
    // come back in SQLite's order.
    query.setParameter(0, formId);
    // Copied because greenDAO answers no rows with an immutable empty list, and the entities add
    // to the lists these queries fill (e.g. Tx.completeInactive).
    return new ArrayList<FormVersion>(query.list());
  }
}
