/*
 * Maps Load entities to rows of the LOAD table for the greenDAO session. createTable and dropTable
 * manage the schema, bindValues turns an entity into six statement parameters, and readKey and
 * both readEntity methods turn cursor columns back into values. Column position is the shared
 * contract, so the Properties indices, the CREATE TABLE column order, the bind positions and the
 * cursor offsets must change together. Dates are stored as epoch milliseconds and booleans as 1 or
 * 0. A null field becomes SQL NULL and reads back as null. After an insert, updateKeyAfterInsert
 * writes the row id into the entity.
 */
package com.tordevio.sdk.loads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table LOAD. */
public class LoadDao extends AbstractDao<Load, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable; all three change together.
     */
    public static final String TABLENAME = "LOAD";

    /**
     * Properties of entity Load. The first Property argument is the column index, matching
     * createTable, bindValues (index + 1) and readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LoadNumber = new Property(1, String.class, "loadNumber", false, "LOAD_NUMBER");
        public final static Property Json = new Property(2, String.class, "json", false, "JSON");
        public final static Property LastUpdated = new Property(3, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property Active = new Property(4, Boolean.class, "active", false, "ACTIVE");
        public final static Property SortOrder = new Property(5, Integer.class, "sortOrder", false, "SORT_ORDER");
    };

    public LoadDao(DaoConfig config) {
        super(config);
    }

    public LoadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so in SQLite it is the rowid: an insert with a null id gets
        // a new id, which updateKeyAfterInsert copies back. With ifNotExists true, an existing
        // table is kept unchanged even if its columns differ.
        db.execSQL("CREATE TABLE " + constraint + "'LOAD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOAD_NUMBER' TEXT," + // 1: loadNumber
                "'JSON' TEXT," + // 2: json
                "'LAST_UPDATED' INTEGER," + // 3: lastUpdated
                "'ACTIVE' INTEGER," + // 4: active
                "'SORT_ORDER' INTEGER);"); // 5: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; the rows are lost
        // with the table.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOAD'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Load entity) {
        // Null values are left unbound, so the cleared statement stores NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String loadNumber = entity.getLoadNumber();
        if (loadNumber != null) {
            stmt.bindString(2, loadNumber);
        }
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }
        Date lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds the Date from the same
            // long.
            stmt.bindLong(4, lastUpdated.getTime());
        }
        Boolean active = entity.getActive();
        if (active != null) {
            // Stored as 1 or 0; readEntity reads any nonzero value as true, so 1 gives true and 0
            // gives false.
            stmt.bindLong(5, active ? 1L : 0L);
        }
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(6, sortOrder);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Load readEntity(Cursor cursor, int offset) {
        // offset is the cursor column of _id, and column n is read at offset + n, so this reader
        // also works when the row holds other columns before this table's.
        return new Load( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loadNumber
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // json
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // lastUpdated
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // active
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // sortOrder
        );
    }

    @Override
    public void readEntity(Cursor cursor, Load entity, int offset) {
        // Overwrites every field of an existing object, setting nulls too, so afterwards it
        // matches the row exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoadNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastUpdated(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setActive(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setSortOrder(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Load entity, long rowId) {
        // rowId is the _id that SQLite assigned or accepted, so the caller's object carries its
        // key after the insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Load entity) {
        // Null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
