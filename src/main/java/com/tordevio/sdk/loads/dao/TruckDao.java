/*
 * Maps Truck entities to rows of the TRUCK table. Its four columns are in an order shared by
 * Properties, createTable, bindValues and both readEntity methods. Null fields are left unbound
 * after clearBindings, so they are stored as NULL, and NULL columns read back as null. Besides the
 * usual mapping, unload lets callers evict one cached Truck from the session's identity scope
 * without touching its row.
 */
package com.tordevio.sdk.loads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table TRUCK. */
public class TruckDao extends AbstractDao<Truck, Long> {

    /**
     * Matches the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "TRUCK";

    /**
     * Properties of entity Truck. The first Property argument is the column index, matching
     * createTable, bindValues (index + 1) and readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Summary = new Property(1, String.class, "summary", false, "SUMMARY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property LocationStr = new Property(3, String.class, "locationStr", false, "LOCATION_STR");
    };

    public TruckDao(DaoConfig config) {
        super(config);
    }

    public TruckDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves id null.
        db.execSQL("CREATE TABLE " + constraint + "'TRUCK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SUMMARY' TEXT," + // 1: summary
                "'NAME' TEXT," + // 2: name
                "'LOCATION_STR' TEXT);"); // 3: locationStr
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, a missing table makes execSQL throw.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRUCK'");
    }

    /**
     * Drops the truck with this key from the session's identity scope, so the next query reads it
     * afresh from the database instead of handing back the cached object (whose parsed location
     * would be stale). The row itself stays.
     */
    public void unload(Long key) {
        // identityScope is null when the session keeps no cache, and a null key names no entry; in
        // either case there is nothing to remove.
        if (identityScope != null && key != null) {
            identityScope.remove(key);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Truck entity) {
        // Clears the previous entity's parameters, so each null left unbound below is stored as
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(2, summary);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String locationStr = entity.getLocationStr();
        if (locationStr != null) {
            stmt.bindString(4, locationStr);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Truck readEntity(Cursor cursor, int offset) {
        // Column n of this table is read at offset + n, so the reader also works when the row
        // holds other columns first.
        return new Truck( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // summary
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // locationStr
        );
    }

    @Override
    public void readEntity(Cursor cursor, Truck entity, int offset) {
        // Overwrites all four fields, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSummary(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocationStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Truck entity, long rowId) {
        // Gives the inserted object the row id that SQLite assigned or accepted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Truck entity) {
        // Null for a null entity or for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    /**
     * Entities are changed in place by the three-argument readEntity and by updateKeyAfterInsert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
