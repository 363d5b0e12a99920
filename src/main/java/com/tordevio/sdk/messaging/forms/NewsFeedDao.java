/*
 * Keeps NewsFeed entities in the NEWS_FEED SQLite table through greenDAO's AbstractDao.
 * createTable defines six columns with _id as the row id. bindValues writes an entity's fields
 * into a statement by 1-based index. The readEntity methods and readKey read them back from a
 * cursor at a column offset, and updateKeyAfterInsert records the assigned row id on the entity.
 * NewsItem.completeInactive finds feeds through Properties.Uuid, so that constant and the UUID
 * column must keep matching.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table NEWS_FEED. */
public class NewsFeedDao extends AbstractDao<NewsFeed, Long>
{

  public static final String TABLENAME = "NEWS_FEED";

  /** Properties of entity NewsFeed; indexes follow the column order of createTable. */
  public static class Properties
  {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    /**
     * CREATED_AT is a Date in Java but an INTEGER of epoch milliseconds in SQL.
     */
    public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
    public final static Property Slug = new Property(4, String.class, "slug", false, "SLUG");
    public final static Property Active = new Property(5, Boolean.class, "active", false, "ACTIVE");
  };

  public NewsFeedDao(DaoConfig config)
  {
    super(config);
  }

  public NewsFeedDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Only UUID is declared NOT NULL; SLUG and ACTIVE may be NULL. With ifNotExists true, an
    // existing table is left as it is.
    db.execSQL("CREATE TABLE " + constraint + "'NEWS_FEED' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'CREATED_AT' INTEGER," + // 3: createdAt
        "'SLUG' TEXT," + // 4: slug
        "'ACTIVE' INTEGER);"); // 5: active
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS_FEED'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, NewsFeed entity)
  {
    // Clearing resets every parameter to NULL, so the null checks below can simply skip a column.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      // A null id leaves _id unbound, and SQLite then generates the row id on insert.
      stmt.bindLong(1, id);
    }
    // bindString throws on null, so a feed needs a uuid before it is saved.
    stmt.bindString(2, entity.getUuid());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(3, hash);
    }

    Date createdAt = entity.getCreatedAt();
    if (createdAt != null) {
      stmt.bindLong(4, createdAt.getTime());
    }

    String slug = entity.getSlug();
    if (slug != null) {
      stmt.bindString(5, slug);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      // true binds 1, false binds 0, and null leaves ACTIVE NULL.
      stmt.bindLong(6, active ? 1L : 0L);
    }
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // Returns the _id at the given offset, or null when it is NULL.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public NewsFeed readEntity(Cursor cursor, int offset)
  {
    // Column offset + n feeds the nth constructor argument. ACTIVE comes back as a Boolean: 0 is
    // false, any other number is true, and NULL is null.
    NewsFeed entity = new NewsFeed( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createdAt
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // slug
        cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // active
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, NewsFeed entity, int offset)
  {
    // Overwrites every field from the row, including nulls, with the same column order as the
    // constructor above.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    entity.setSlug(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setActive(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(NewsFeed entity, long rowId)
  {
    // Sets the generated row id on the entity and returns it as the key.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(NewsFeed entity)
  {
    // Null comes back both for a null entity and for one that has no id yet.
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
    // Marks entities of this type as changeable after creation, for example when they take their
    // key after an insert.
    return true;
  }
}
