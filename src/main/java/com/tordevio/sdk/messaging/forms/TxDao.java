/*
 * Maps Tx entities to the eighteen-column TX table for greenDAO's AbstractDao, and answers the
 * lookup of all rows sharing a conversation id. bindValues writes each field to a statement
 * parameter, and readKey and the two readEntity variants read fields back from a cursor row
 * starting at a column offset. attachEntity hands the stored DaoSession to each entity the DAO
 * attaches. _queryConversation_Transactions builds its query once under the DAO's lock, then binds
 * the id on a per-thread instance and returns a mutable copy ordered by COMPOSED_AT. Column
 * positions in Properties, createTable, bindValues and readEntity must stay in step.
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

/** DAO for table TX. */
public class TxDao extends AbstractDao<Tx, Long>
{

  /**
   * createTable and dropTable repeat this name literally instead of using the constant.
   */
  public static final String TABLENAME = "TX";

  /** Properties of entity Tx; indexes follow the column order of createTable. */
  public static class Properties
  {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    /**
     * Each Date property (readAt, composedAt, sentAt and deletedAt) is an INTEGER column of
     * milliseconds from Date.getTime().
     */
    public final static Property ReadAt = new Property(2, Date.class, "readAt", false, "READ_AT");
    public final static Property ComposedAt = new Property(3, Date.class, "composedAt", false, "COMPOSED_AT");
    public final static Property SentAt = new Property(4, Date.class, "sentAt", false, "SENT_AT");
    public final static Property DataArchive = new Property(5, String.class, "dataArchive", false, "DATA_ARCHIVE");
    public final static Property Direction = new Property(6, String.class, "direction", false, "DIRECTION");
    public final static Property ResponseFormVersions = new Property(7, String.class, "responseFormVersions", false, "RESPONSE_FORM_VERSIONS");
    /**
     * ConversationId and FormVersionId are nullable Long link columns. ConversationId is the one
     * _queryConversation_Transactions filters on.
     */
    public final static Property ConversationId = new Property(8, Long.class, "conversationId", false, "CONVERSATION_ID");
    public final static Property FormVersionId = new Property(9, Long.class, "formVersionId", false, "FORM_VERSION_ID");
    /**
     * The linked conversation and form version uuids sit in their own columns beside the numeric
     * ids. This class reads and writes them independently of those ids.
     */
    public final static Property ConversationUuid = new Property(10, String.class, "conversationUuid", false, "CONVERSATION_UUID");
    public final static Property FormVersionUuid = new Property(11, String.class, "formVersionUuid", false, "FORM_VERSION_UUID");
    public final static Property Hash = new Property(12, String.class, "hash", false, "HASH");
    public final static Property DeletedAt = new Property(13, Date.class, "deletedAt", false, "DELETED_AT");
    public final static Property LoadReference = new Property(14, String.class, "loadReference", false, "LOAD_REFERENCE");
    /**
     * Stored as INTEGER 1, 0 or NULL.
     */
    public final static Property Active = new Property(15, Boolean.class, "active", false, "ACTIVE");
    public final static Property ContactUuid = new Property(16, String.class, "contactUuid", false, "CONTACT_UUID");
    /**
     * ContactId comes last at ordinal 17, after ContactUuid, matching the last column of
     * createTable.
     */
    public final static Property ContactId = new Property(17, Long.class, "contactId", false, "CONTACT_ID");
  };

  /**
   * Set only by the two-argument constructor, and passed on to entities by attachEntity.
   */
  private DaoSession daoSession;

  /**
   * Built once on first use, then reused for every call. Creation is guarded by
   * synchronized(this).
   */
  private Query<Tx> conversation_TransactionsQuery;

  public TxDao(DaoConfig config)
  {
    super(config);
  }

  public TxDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    // With the one-argument constructor this assignment never runs, and daoSession stays null.
    this.daoSession = daoSession;
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // ifNotExists adds IF NOT EXISTS, so calling this against an existing TX table does nothing
    // instead of failing.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "'TX' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'READ_AT' INTEGER," + // 2: readAt
        "'COMPOSED_AT' INTEGER," + // 3: composedAt
        "'SENT_AT' INTEGER," + // 4: sentAt
        "'DATA_ARCHIVE' TEXT," + // 5: dataArchive
        "'DIRECTION' TEXT," + // 6: direction
        "'RESPONSE_FORM_VERSIONS' TEXT," + // 7: responseFormVersions
        "'CONVERSATION_ID' INTEGER," + // 8: conversationId
        "'FORM_VERSION_ID' INTEGER," + // 9: formVersionId
        "'CONVERSATION_UUID' TEXT," + // 10: conversationUuid
        "'FORM_VERSION_UUID' TEXT," + // 11: formVersionUuid
        "'HASH' TEXT," + // 12: hash
        "'DELETED_AT' INTEGER," + // 13: deletedAt
        "'LOAD_REFERENCE' TEXT," + // 14: loadReference
        "'ACTIVE' INTEGER," + // 15: active
        "'CONTACT_UUID' TEXT," + // 16: contactUuid
        "'CONTACT_ID' INTEGER);"); // 17: contactId
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TX'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, Tx entity)
  {
    // Clearing first matters because most fields below are skipped when null. Only a cleared
    // parameter is certain to be NULL rather than the previous entity's value.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      // A null id leaves parameter 1 NULL, and SQLite assigns a new row id on insert.
      stmt.bindLong(1, id);
    }
    // bindString throws IllegalArgumentException on null, so uuid must be set before the entity is
    // written. The column is NOT NULL as well.
    stmt.bindString(2, entity.getUuid());

    Date readAt = entity.getReadAt();
    if (readAt != null) {
      // For example, a readAt 3000 ms after the epoch binds as 3000 at parameter 3, the READ_AT
      // column at ordinal 2.
      stmt.bindLong(3, readAt.getTime());
    }

    Date composedAt = entity.getComposedAt();
    if (composedAt != null) {
      stmt.bindLong(4, composedAt.getTime());
    }

    Date sentAt = entity.getSentAt();
    if (sentAt != null) {
      stmt.bindLong(5, sentAt.getTime());
    }

    String dataArchive = entity.getDataArchive();
    if (dataArchive != null) {
      stmt.bindString(6, dataArchive);
    }

    String direction = entity.getDirection();
    if (direction != null) {
      stmt.bindString(7, direction);
    }

    String responseFormVersions = entity.getResponseFormVersions();
    if (responseFormVersions != null) {
      stmt.bindString(8, responseFormVersions);
    }

    Long conversationId = entity.getConversationId();
    if (conversationId != null) {
      stmt.bindLong(9, conversationId);
    }

    Long formVersionId = entity.getFormVersionId();
    if (formVersionId != null) {
      stmt.bindLong(10, formVersionId);
    }

    String conversationUuid = entity.getConversationUuid();
    if (conversationUuid != null) {
      stmt.bindString(11, conversationUuid);
    }

    String formVersionUuid = entity.getFormVersionUuid();
    if (formVersionUuid != null) {
      stmt.bindString(12, formVersionUuid);
    }

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(13, hash);
    }

    Date deletedAt = entity.getDeletedAt();
    if (deletedAt != null) {
      stmt.bindLong(14, deletedAt.getTime());
    }

    String loadReference = entity.getLoadReference();
    if (loadReference != null) {
      stmt.bindString(15, loadReference);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      // true binds 1 and false binds 0 in ACTIVE. readEntity treats any non-zero value as true.
      stmt.bindLong(16, active ? 1L : 0L);
    }

    String contactUuid = entity.getContactUuid();
    if (contactUuid != null) {
      stmt.bindString(17, contactUuid);
    }

    Long contactId = entity.getContactId();
    if (contactId != null) {
      // Parameter 18 is the last column, CONTACT_ID at ordinal 17.
      stmt.bindLong(18, contactId);
    }
  }

  @Override
  protected void attachEntity(Tx entity)
  {
    // AbstractDao's attach runs first, then the entity receives the session. This happens for each
    // entity this DAO loads or inserts.
    super.attachEntity(entity);
    entity.__setDaoSession(daoSession);
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // With offset 0 the key is column 0 of the row. When this entity's columns follow others in
    // the cursor, the read shifts by the offset.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public Tx readEntity(Cursor cursor, int offset)
  {
    // Arguments follow ordinals 0 to 17. uuid alone skips isNull because its column is NOT NULL,
    // and the four dates become new Date(millis).
    Tx entity = new Tx( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // readAt
        cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // composedAt
        cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // sentAt
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dataArchive
        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // direction
        cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // responseFormVersions
        cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // conversationId
        cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // formVersionId
        cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // conversationUuid
        cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // formVersionUuid
        cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // hash
        cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)), // deletedAt
        cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // loadReference
        cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // active
        cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // contactUuid
        cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // contactId
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, Tx entity, int offset)
  {
    // Refills an existing instance with the same mapping as the constructing readEntity, so both
    // must change together.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setReadAt(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
    entity.setComposedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    entity.setSentAt(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
    entity.setDataArchive(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setDirection(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setResponseFormVersions(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    entity.setConversationId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    entity.setFormVersionId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    entity.setConversationUuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    entity.setFormVersionUuid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    entity.setHash(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    entity.setDeletedAt(cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)));
    entity.setLoadReference(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    // A stored 0 reads as false, any other number as true, and NULL as null.
    entity.setActive(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
    entity.setContactUuid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    entity.setContactId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(Tx entity, long rowId)
  {
    // _id is INTEGER PRIMARY KEY, so the rowId from the insert is the new _id. Writing it back
    // gives the entity its key.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(Tx entity)
  {
    // A null entity, or one whose id is null, yields a null key.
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
    // Reports entities as mutable, as updateKeyAfterInsert and the in-place readEntity require
    // since they write through setters.
    return true;
  }

  /** Internal query to resolve the "transactions" to-many relationship of Conversation. */
  public List<Tx> _queryConversation_Transactions(Long conversationId)
  {
    // The lock makes the lazy build happen once when several threads call together. Afterwards
    // only the cached query is used.
    synchronized (this) {
      if (conversation_TransactionsQuery == null) {
        QueryBuilder<Tx> queryBuilder = queryBuilder();
        // eq(null) is a placeholder at parameter index 0, filled for each call by setParameter.
        queryBuilder.where(Properties.ConversationId.eq(null));
        // Rows come back oldest COMPOSED_AT first. In ascending order SQLite sorts NULL values
        // before all others, so rows without a composedAt lead the list.
        queryBuilder.orderRaw("COMPOSED_AT ASC");
        conversation_TransactionsQuery = queryBuilder.build();
      }
    }
    // forCurrentThread gives each thread its own query instance, so concurrent calls with
    // different ids do not overwrite each other's parameter.
    Query<Tx> query = conversation_TransactionsQuery.forCurrentThread();
    // For a conversationId of 7, the query returns all TX rows with CONVERSATION_ID 7, ordered by
    // COMPOSED_AT.
    query.setParameter(0, conversationId);
    // Copied because greenDAO answers no rows with an immutable empty list, and the entities add
    // to the lists these queries fill (e.g. Tx.completeInactive).
    return new ArrayList<Tx>(query.list());
  }
}
