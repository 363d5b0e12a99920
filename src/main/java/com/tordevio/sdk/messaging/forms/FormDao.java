/*
 * Persists Form entities in the FORM table with greenDAO. bindValues, readEntity and createTable
 * share one order of eleven columns, from _id to CURRENT_FORM_VERSION_ID, and each index in
 * Properties names one of them. Only _id and UUID carry constraints. The DAO keeps the DaoSession
 * it was built with and gives it to each Form it attaches.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table FORM. */
public class FormDao extends AbstractDao<Form, Long>
{

  public static final String TABLENAME = "FORM";

  /** Properties of entity Form; indexes follow the column order of createTable. */
  public static class Properties
  {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Code = new Property(2, String.class, "code", false, "CODE");
    /**
     * CREATED_AT holds epoch milliseconds, and the flag columns at indexes 4, 5, 6 and 9 hold 1 or
     * 0.
     */
    public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
    public final static Property Exclusive = new Property(4, Boolean.class, "exclusive", false, "EXCLUSIVE");
    public final static Property AllowedMultipleTimes = new Property(5, Boolean.class, "allowedMultipleTimes", false, "ALLOWED_MULTIPLE_TIMES");
    public final static Property DisplayInSendMessageList = new Property(6, Boolean.class, "displayInSendMessageList", false, "DISPLAY_IN_SEND_MESSAGE_LIST");
    /**
     * The current version is kept twice: as a uuid in CURRENT_FORM_VERSION_UUID and as an id in
     * CURRENT_FORM_VERSION_ID. The two columns are bound and read independently of each other.
     */
    public final static Property CurrentFormVersionUuid = new Property(7, String.class, "currentFormVersionUuid", false, "CURRENT_FORM_VERSION_UUID");
    public final static Property Hash = new Property(8, String.class, "hash", false, "HASH");
    public final static Property Active = new Property(9, Boolean.class, "active", false, "ACTIVE");
    /**
     * Last column, index 10. It is a nullable Long, so a form with no current version id reads
     * back as null.
     */
    public final static Property CurrentFormVersionId = new Property(10, Long.class, "currentFormVersionId", false, "CURRENT_FORM_VERSION_ID");
  };

  /**
   * Given to every Form in attachEntity; it is null when the one-argument constructor built this
   * DAO.
   */
  private DaoSession daoSession;

  public FormDao(DaoConfig config)
  {
    super(config);
  }

  public FormDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    this.daoSession = daoSession;
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Every column except UUID allows NULL; UUID is NOT NULL, and bindValues always binds it.
    db.execSQL("CREATE TABLE " + constraint + "'FORM' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'CODE' TEXT," + // 2: code
        "'CREATED_AT' INTEGER," + // 3: createdAt
        "'EXCLUSIVE' INTEGER," + // 4: exclusive
        "'ALLOWED_MULTIPLE_TIMES' INTEGER," + // 5: allowedMultipleTimes
        "'DISPLAY_IN_SEND_MESSAGE_LIST' INTEGER," + // 6: displayInSendMessageList
        "'CURRENT_FORM_VERSION_UUID' TEXT," + // 7: currentFormVersionUuid
        "'HASH' TEXT," + // 8: hash
        "'ACTIVE' INTEGER," + // 9: active
        "'CURRENT_FORM_VERSION_ID' INTEGER);"); // 10: currentFormVersionId
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FORM'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, Form entity)
  {
    // The statement is reused, so old bindings are cleared. Each null field is then skipped and
    // lands as NULL.
    stmt.clearBindings();

    // A null id leaves _id unbound, and SQLite picks a new row id for the INTEGER PRIMARY KEY.
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // No null check here: a form without a uuid cannot be bound, which matches the NOT NULL
    // column.
    stmt.bindString(2, entity.getUuid());

    String code = entity.getCode();
    if (code != null) {
      stmt.bindString(3, code);
    }

    Date createdAt = entity.getCreatedAt();
    if (createdAt != null) {
      // Stored as milliseconds since the epoch, so new Date(0) becomes 0.
      stmt.bindLong(4, createdAt.getTime());
    }

    Boolean exclusive = entity.getExclusive();
    // Statement position 5 is Properties index 4, because positions are one-based and indexes are
    // zero-based.
    if (exclusive != null) {
      stmt.bindLong(5, exclusive ? 1L : 0L);
    }

    Boolean allowedMultipleTimes = entity.getAllowedMultipleTimes();
    if (allowedMultipleTimes != null) {
      stmt.bindLong(6, allowedMultipleTimes ? 1L : 0L);
    }

    Boolean displayInSendMessageList = entity.getDisplayInSendMessageList();
    if (displayInSendMessageList != null) {
      stmt.bindLong(7, displayInSendMessageList ? 1L : 0L);
    }

    String currentFormVersionUuid = entity.getCurrentFormVersionUuid();
    if (currentFormVersionUuid != null) {
      stmt.bindString(8, currentFormVersionUuid);
    }

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(9, hash);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      stmt.bindLong(10, active ? 1L : 0L);
    }

    Long currentFormVersionId = entity.getCurrentFormVersionId();
    if (currentFormVersionId != null) {
      // Position 11 for Properties index 10, the last column. It is skipped when null, so the
      // column stays NULL.
      stmt.bindLong(11, currentFormVersionId);
    }
  }

  @Override
  protected void attachEntity(Form entity)
  {
    super.attachEntity(entity);
    // Runs after the superclass has attached the entity, so the Form ends up both attached and
    // holding the session.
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
  public Form readEntity(Cursor cursor, int offset)
  {
    // Builds the Form with one cursor read per column, from offset + 0 to offset + 10; only uuid
    // skips the isNull check.
    Form entity = new Form( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
        cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createdAt
        cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // exclusive
        cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // allowedMultipleTimes
        cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // displayInSendMessageList
        cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // currentFormVersionUuid
        cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // hash
        cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // active
        cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // currentFormVersionId
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, Form entity, int offset)
  {
    // Applies the same mapping as the constructor-based readEntity to an existing Form. A NULL
    // column sets the field to null rather than leaving the old value.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    entity.setExclusive(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    entity.setAllowedMultipleTimes(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    entity.setDisplayInSendMessageList(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
    entity.setCurrentFormVersionUuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    entity.setHash(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    entity.setActive(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    entity.setCurrentFormVersionId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(Form entity, long rowId)
  {
    // The rowId that SQLite returns for the insert becomes getId() and is also returned as the
    // key.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(Form entity)
  {
    // A null entity yields a null key instead of throwing.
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
