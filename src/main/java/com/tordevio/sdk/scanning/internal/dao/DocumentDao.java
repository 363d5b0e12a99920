/*
 * Maps Document entities to rows of the DOCUMENT table. createTable and dropTable manage the
 * schema, bindValues turns an entity into statement parameters, and the readEntity pair rebuilds
 * entities from cursor rows. The column order in createTable, the Property ordinals, the bind
 * indices (ordinal plus one) and the cursor offsets must all agree. When the DAO is built with a
 * session, each entity it attaches is handed that session, so its pages can be loaded lazily
 * through DocumentPageDao.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table DOCUMENT. */
public class DocumentDao extends AbstractDao<Document, Long> {

    public static final String TABLENAME = "DOCUMENT";

    /**
     * Properties of entity Document.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; the last argument is the SQL column name, so a query on
         * Properties.Uploaded becomes a condition on UPLOADED.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property LocalUuid = new Property(2, String.class, "localUuid", false, "LOCAL_UUID");
        public final static Property Json = new Property(3, String.class, "json", false, "JSON");
        public final static Property Uploaded = new Property(4, boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Initialized = new Property(5, boolean.class, "initialized", false, "INITIALIZED");
        public final static Property Closed = new Property(6, boolean.class, "closed", false, "CLOSED");
        public final static Property Finalized = new Property(7, boolean.class, "finalized", false, "FINALIZED");
        public final static Property LastAttempt = new Property(8, String.class, "lastAttempt", false, "LAST_ATTEMPT");
        public final static Property LastUpdated = new Property(9, Date.class, "lastUpdated", false, "LAST_UPDATED");
    };

    /**
     * Stays null when the one-argument constructor is used; documents attached then get no
     * session, and their getPages throws DaoException.
     */
    private DaoSession daoSession;

    public DocumentDao(DaoConfig config) {
        super(config);
    }

    public DocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The four flag columns are NOT NULL because bindValues binds 1 or 0 for them on every
        // call; LAST_UPDATED holds Date.getTime() milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'DOCUMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'LOCAL_UUID' TEXT," + // 2: localUuid
                "'JSON' TEXT," + // 3: json
                "'UPLOADED' INTEGER NOT NULL ," + // 4: uploaded
                "'INITIALIZED' INTEGER NOT NULL ," + // 5: initialized
                "'CLOSED' INTEGER NOT NULL ," + // 6: closed
                "'FINALIZED' INTEGER NOT NULL ," + // 7: finalized
                "'LAST_ATTEMPT' TEXT," + // 8: lastAttempt
                "'LAST_UPDATED' INTEGER);"); // 9: lastUpdated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOCUMENT'");
    }

    /**
     * Evicts the entity with this key from the identity scope, so the next load reads the row
     * from the database (after it was changed with raw SQL).
     */
    public void unload(Long key) {
        // When the config has no identity scope nothing is cached, so there is nothing to evict.
        if (identityScope != null && key != null) {
            identityScope.remove(key);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Document entity) {
        // The statement is reused across entities, so clearing first makes each nullable field
        // left unbound go in as NULL instead of the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL on insert, so SQLite picks the row id, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        String localUuid = entity.getLocalUuid();
        if (localUuid != null) {
            stmt.bindString(3, localUuid);
        }
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(4, json);
        }
        // Booleans are stored as 1 or 0; for example, uploaded = true binds 1 at index 5, which is
        // Properties.Uploaded (ordinal 4) plus one.
        stmt.bindLong(5, entity.getUploaded() ? 1L : 0L);
        stmt.bindLong(6, entity.getInitialized() ? 1L : 0L);
        stmt.bindLong(7, entity.getClosed() ? 1L : 0L);
        stmt.bindLong(8, entity.getFinalized() ? 1L : 0L);
        String lastAttempt = entity.getLastAttempt();
        if (lastAttempt != null) {
            stmt.bindString(9, lastAttempt);
        }
        Date lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            // Stored as epoch milliseconds; readEntity reverses this with new Date(long).
            stmt.bindLong(10, lastUpdated.getTime());
        }
    }

    @Override
    protected void attachEntity(Document entity) {
        super.attachEntity(entity);
        // Gives each entity the base class attaches this DAO's session, so Document.getPages can
        // query its pages.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at the _id column, which is first in the table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Document readEntity(Cursor cursor, int offset) {
        Document entity = new Document();
        // Both overloads share one column mapping: this one allocates a fresh entity and delegates
        // to the filling overload.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Document entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any nonzero stored value reads as true.
        entity.setUploaded(cursor.getShort(offset + 4) != 0);
        entity.setInitialized(cursor.getShort(offset + 5) != 0);
        entity.setClosed(cursor.getShort(offset + 6) != 0);
        entity.setFinalized(cursor.getShort(offset + 7) != 0);
        entity.setLastAttempt(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastUpdated(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
    }

    @Override
    protected Long updateKeyAfterInsert(Document entity, long rowId) {
        // Writes the SQLite row id back, so the entity carries its new key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Document entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
