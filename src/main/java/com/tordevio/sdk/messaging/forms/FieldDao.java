/*
 * Maps Field entities to the SQLite table FIELD for greenDAO. Properties lists seventeen columns
 * whose indices bindValues, readEntity and createTable all follow, so a column change must be made
 * in each of them. Entities that are loaded or inserted get attached to the session, which lets
 * them delete, update, refresh and load their parent lazily. The deep queries join FORM_VERSION so
 * that a field and its parent come from one cursor row. _queryFormVersion_Fields serves
 * FormVersion's to-many list of fields, ordered by sort order.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** DAO for table FIELD. */
public class FieldDao extends AbstractDao<Field, Long>
{

  public static final String TABLENAME = "FIELD";

  /** Properties of entity Field.<br/>
   * Can be used for QueryBuilder and for referencing column names.
   */
  public static class Properties
  {
    /**
     * Each Property gives the column index, Java type, entity property name, primary-key flag and
     * column name. The index is the cursor offset readEntity uses, and the bind position in
     * bindValues is that index plus one.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property CreatedAt = new Property(1, Date.class, "createdAt", false,
        "CREATED_AT");
    public final static Property Code = new Property(2, String.class, "code", false, "CODE");
    public final static Property Uuid = new Property(3, String.class, "uuid", false, "UUID");
    public final static Property Label = new Property(4, String.class, "label", false, "LABEL");
    public final static Property ValidationRuleJavascript = new Property(5, String.class,
        "validationRuleJavascript", false, "VALIDATION_RULE_JAVASCRIPT");
    public final static Property Metadata = new Property(6, String.class, "metadata", false,
        "METADATA");
    public final static Property Visible = new Property(7, boolean.class, "visible", false,
        "VISIBLE");
    public final static Property VisibleIfEmpty = new Property(8, boolean.class, "visibleIfEmpty",
        false, "VISIBLE_IF_EMPTY");
    public final static Property Editable = new Property(9, boolean.class, "editable", false,
        "EDITABLE");
    public final static Property SortOrder = new Property(10, int.class, "sortOrder", false,
        "SORT_ORDER");
    public final static Property Placeholder = new Property(11, String.class, "placeholder", false,
        "PLACEHOLDER");
    public final static Property FieldTypeCode = new Property(12, String.class, "fieldTypeCode",
        false, "FIELD_TYPE_CODE");
    public final static Property FormVersionId = new Property(13, Long.class, "formVersionId",
        false, "FORM_VERSION_ID");
    public final static Property FormVersionUuid = new Property(14, String.class, "formVersionUuid",
        false, "FORM_VERSION_UUID");
    public final static Property Hash = new Property(15, String.class, "hash", false, "HASH");
    /**
     * A Boolean wrapper, unlike the primitive flags, because the ACTIVE column allows NULL.
     */
    public final static Property Active = new Property(16, Boolean.class, "active", false, "ACTIVE");
  };

  /**
   * Set only by the two-argument constructor. attachEntity and the deep queries read it, so they
   * need that constructor.
   */
  private DaoSession daoSession;

  /**
   * Built once on first use and then shared. Each call takes a per-thread copy through
   * forCurrentThread.
   */
  private Query<Field> formVersion_FieldsQuery;

  public FieldDao(DaoConfig config)
  {
    super(config);
  }

  public FieldDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    this.daoSession = daoSession;
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // With ifNotExists true, an existing table is kept as it is instead of raising an SQL error.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // The NOT NULL columns here are the ones bindValues binds without a null check, and nullable
    // columns are left unbound when their value is null.
    db.execSQL("CREATE TABLE " + constraint + "'FIELD' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'CREATED_AT' INTEGER NOT NULL ," + // 1: createdAt
        "'CODE' TEXT NOT NULL ," + // 2: code
        "'UUID' TEXT NOT NULL ," + // 3: uuid
        "'LABEL' TEXT," + // 4: label
        "'VALIDATION_RULE_JAVASCRIPT' TEXT," + // 5: validationRuleJavascript
        "'METADATA' TEXT," + // 6: metadata
        "'VISIBLE' INTEGER NOT NULL ," + // 7: visible
        "'VISIBLE_IF_EMPTY' INTEGER NOT NULL ," + // 8: visibleIfEmpty
        "'EDITABLE' INTEGER NOT NULL ," + // 9: editable
        "'SORT_ORDER' INTEGER NOT NULL ," + // 10: sortOrder
        "'PLACEHOLDER' TEXT," + // 11: placeholder
        "'FIELD_TYPE_CODE' TEXT NOT NULL ," + // 12: fieldTypeCode
        "'FORM_VERSION_ID' INTEGER," + // 13: formVersionId
        "'FORM_VERSION_UUID' TEXT," + // 14: formVersionUuid
        "'HASH' TEXT," + // 15: hash
        "'ACTIVE' INTEGER);"); // 16: active
  }

  /**
   * Drops the underlying database table.
   */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FIELD'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, Field entity)
  {
    // The statement is reused, so clearing makes every parameter that is skipped below read as
    // NULL instead of the previous entity's value.
    stmt.clearBindings();

    // A null id leaves position 1 unbound, so SQLite assigns the row id on insert.
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // createdAt is stored as epoch milliseconds, and code, uuid and fieldTypeCode are bound
    // without null checks to match their NOT NULL columns.
    stmt.bindLong(2, entity.getCreatedAt().getTime());
    stmt.bindString(3, entity.getCode());
    stmt.bindString(4, entity.getUuid());

    String label = entity.getLabel();
    if (label != null) {
      stmt.bindString(5, label);
    }

    String validationRuleJavascript = entity.getValidationRuleJavascript();
    if (validationRuleJavascript != null) {
      stmt.bindString(6, validationRuleJavascript);
    }

    String metadata = entity.getMetadata();
    if (metadata != null) {
      stmt.bindString(7, metadata);
    }
    // Booleans are stored as 1 or 0, and readEntity turns any nonzero value back into true.
    stmt.bindLong(8, entity.getVisible() ? 1L : 0L);
    stmt.bindLong(9, entity.getVisibleIfEmpty() ? 1L : 0L);
    stmt.bindLong(10, entity.getEditable() ? 1L : 0L);
    stmt.bindLong(11, entity.getSortOrder());

    String placeholder = entity.getPlaceholder();
    if (placeholder != null) {
      stmt.bindString(12, placeholder);
    }
    stmt.bindString(13, entity.getFieldTypeCode());

    Long formVersionId = entity.getFormVersionId();
    if (formVersionId != null) {
      stmt.bindLong(14, formVersionId);
    }

    String formVersionUuid = entity.getFormVersionUuid();
    if (formVersionUuid != null) {
      stmt.bindString(15, formVersionUuid);
    }

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(16, hash);
    }

    // active has three states: null leaves the column NULL, otherwise it stores 1 or 0.
    Boolean active = entity.getActive();
    if (active != null) {
      stmt.bindLong(17, active ? 1L : 0L);
    }
  }

  @Override
  protected void attachEntity(Field entity)
  {
    super.attachEntity(entity);
    // Passes the session to the entity so it can resolve its parent and run update, delete and
    // refresh on itself.
    entity.__setDaoSession(daoSession);
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // Column offset 0 is _id. The offset lets callers read a field placed after other columns in a
    // row.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public Field readEntity(Cursor cursor, int offset)
  {
    // Each nullable column is checked with isNull first, so NULL becomes null rather than an empty
    // string or 0. createdAt is rebuilt from the milliseconds that bindValues wrote.
    Field entity = new Field( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        new Date(cursor.getLong(offset + 1)), // createdAt
        cursor.getString(offset + 2), // code
        cursor.getString(offset + 3), // uuid
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // label
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // validationRuleJavascript
        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // metadata
        cursor.getShort(offset + 7) != 0, // visible
        cursor.getShort(offset + 8) != 0, // visibleIfEmpty
        cursor.getShort(offset + 9) != 0, // editable
        cursor.getInt(offset + 10), // sortOrder
        cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // placeholder
        cursor.getString(offset + 12), // fieldTypeCode
        cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // formVersionId
        cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // formVersionUuid
        cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // hash
        cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0 // active
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, Field entity, int offset)
  {
    // Overwrites every column-backed property of an existing instance in place. The cached parent
    // object is left as it is, but getFormVersion reloads it when the new formVersionId differs
    // from the resolved key.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setCreatedAt(new Date(cursor.getLong(offset + 1)));
    entity.setCode(cursor.getString(offset + 2));
    entity.setUuid(cursor.getString(offset + 3));
    entity.setLabel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setValidationRuleJavascript(
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setMetadata(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setVisible(cursor.getShort(offset + 7) != 0);
    entity.setVisibleIfEmpty(cursor.getShort(offset + 8) != 0);
    entity.setEditable(cursor.getShort(offset + 9) != 0);
    entity.setSortOrder(cursor.getInt(offset + 10));
    entity.setPlaceholder(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    entity.setFieldTypeCode(cursor.getString(offset + 12));
    entity.setFormVersionId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
    entity.setFormVersionUuid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    entity.setHash(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    entity.setActive(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(Field entity, long rowId)
  {
    // The SQLite row id becomes the primary key because _id is INTEGER PRIMARY KEY, and it is
    // written back into the entity.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(Field entity)
  {
    // A null entity gives a null key instead of throwing.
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

  /** Internal query to resolve the "fields" to-many relationship of FormVersion. */
  public List<Field> _queryFormVersion_Fields(Long formVersionId)
  {
    // The lock only guards the lazy construction. The condition value is bound on each call
    // through setParameter(0, ...), so one built query serves every form version id.
    synchronized (this) {
      if (formVersion_FieldsQuery == null) {
        QueryBuilder<Field> queryBuilder = queryBuilder();
        queryBuilder.where(Properties.FormVersionId.eq(null));
        // Ascending SORT_ORDER returns fields in display order. Rows with equal sort values have
        // no defined order between them.
        queryBuilder.orderRaw("SORT_ORDER ASC");
        formVersion_FieldsQuery = queryBuilder.build();
      }
    }
    // forCurrentThread gives this thread its own query instance, so setting the parameter does not
    // disturb other threads using the shared query.
    Query<Field> query = formVersion_FieldsQuery.forCurrentThread();
    query.setParameter(0, formVersionId);
    return query.list();
  }

  private String selectDeep;

  protected String getSelectDeep()
  {
    // Builds and caches the SELECT prefix: all FIELD columns under alias T, then all FORM_VERSION
    // columns under T0. The LEFT JOIN on FORM_VERSION_ID keeps fields that have no parent, with
    // null parent columns. It ends in a space so callers can append WHERE or other clauses
    // directly.
    if (selectDeep == null) {
      StringBuilder builder = new StringBuilder("SELECT ");
      SqlUtils.appendColumns(builder, "T", getAllColumns());
      builder.append(',');
      SqlUtils.appendColumns(builder, "T0", daoSession.getFormVersionDao().getAllColumns());
      builder.append(" FROM FIELD T");
      builder.append(" LEFT JOIN FORM_VERSION T0 ON T.'FORM_VERSION_ID'=T0.'_id'");
      builder.append(' ');
      selectDeep = builder.toString();
    }
    return selectDeep;
  }

  protected Field loadCurrentDeep(Cursor cursor, boolean lock)
  {
    // The Field columns come first, so the parent's columns start at the Field column count. With
    // 17 Field columns, the FormVersion is read from offset 17.
    Field entity = loadCurrent(cursor, 0, lock);
    int offset = getAllColumns().length;

    FormVersion formVersion = loadCurrentOther(daoSession.getFormVersionDao(), cursor, offset);
    // setFormVersion also sets the resolved key, so getFormVersion returns this joined parent
    // without another load. If loadCurrentOther yields null, formVersionId is cleared in memory as
    // well.
    entity.setFormVersion(formVersion);

    return entity;
  }

  public Field loadDeep(Long key)
  {
    // Requires a single-column primary key. A null key returns null without querying.
    assertSinglePk();
    if (key == null) {
      return null;
    }

    StringBuilder builder = new StringBuilder(getSelectDeep());
    builder.append("WHERE ");
    // Appends T._id=? so the key, passed as a string, is the only bind argument.
    SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
    String sql = builder.toString();

    String[] keyArray = new String[] { key.toString() };
    Cursor cursor = db.rawQuery(sql, keyArray);

    try {
      // No row returns null, and more than one row throws IllegalStateException; a count of 2, for
      // example, throws. The finally block closes the cursor in every case.
      boolean available = cursor.moveToFirst();
      if (!available) {
        return null;
      } else if (!cursor.isLast()) {
        throw new IllegalStateException(
            "Expected unique result, but count was " + cursor.getCount());
      }
      // lock is true because no identity-scope lock is held here, while loadAllDeepFromCursor
      // passes false after locking the scope itself.
      return loadCurrentDeep(cursor, true);
    } finally {
      cursor.close();
    }
  }

  /** Reads all available rows from the given cursor and returns a list of new Field objects. */
  public List<Field> loadAllDeepFromCursor(Cursor cursor)
  {
    // Starts from the first row whatever the cursor's position, and an empty cursor returns an
    // empty list. The cursor is not closed here.
    int count = cursor.getCount();
    List<Field> list = new ArrayList<Field>(count);

    if (cursor.moveToFirst()) {
      // The identity scope is locked once for the whole batch, with room reserved for count
      // entries. It is unlocked in finally even if loading a row throws.
      if (identityScope != null) {
        identityScope.lock();
        identityScope.reserveRoom(count);
      }
      try {
        do {
          list.add(loadCurrentDeep(cursor, false));
        } while (cursor.moveToNext());
      } finally {
        if (identityScope != null) {
          identityScope.unlock();
        }
      }
    }
    return list;
  }

  protected List<Field> loadDeepAllAndCloseCursor(Cursor cursor)
  {
    // Closes the cursor even when loading throws.
    try {
      return loadAllDeepFromCursor(cursor);
    } finally {
      cursor.close();
    }
  }

  /**
   * A raw-style query where you can pass any WHERE clause and arguments.
   */
  public List<Field> queryDeep(String where, String... selectionArg)
  {
    // where is appended raw after the deep SELECT, so it must begin with a clause keyword and name
    // columns through the aliases T and T0. selectionArg fills its ? marks in order, as in
    // queryDeep("WHERE T.CODE=?", "age").
    Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
    return loadDeepAllAndCloseCursor(cursor);
  }

}
