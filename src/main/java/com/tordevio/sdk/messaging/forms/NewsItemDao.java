/*
 * Maps NewsItem entities to the NEWS_ITEM SQLite table through the hooks of greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. On writes, AbstractDao has bindValues
 * copy the sixteen fields into statement parameters. On loads, readKey and one of the readEntity
 * variants turn a cursor row back into an entity. Each column's position is shared by the
 * Properties ordinals, the CREATE statement, the bind parameters (ordinal plus one) and the cursor
 * offsets, so adding or reordering a column means changing all four together.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table NEWS_ITEM. */
public class NewsItemDao extends AbstractDao<NewsItem, Long>
{

  /**
   * createTable and dropTable spell out the same table name literally rather than using this
   * constant, so a rename has to touch all three.
   */
  public static final String TABLENAME = "NEWS_ITEM";

  /** Properties of entity NewsItem; indexes follow the column order of createTable. */
  public static class Properties
  {
    /**
     * Only this property is marked as primary key by the fourth argument. It maps to _id, which
     * SQLite treats as the row id because it is declared INTEGER PRIMARY KEY.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    /**
     * Date properties such as createdAt and readAt live in INTEGER columns holding Date.getTime()
     * milliseconds, so they compare and sort as numbers.
     */
    public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
    public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
    public final static Property Summary = new Property(5, String.class, "summary", false, "SUMMARY");
    public final static Property Body = new Property(6, String.class, "body", false, "BODY");
    public final static Property MediaType = new Property(7, String.class, "mediaType", false, "MEDIA_TYPE");
    public final static Property ThumbnailUrl = new Property(8, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
    public final static Property ThumbSizeUrl = new Property(9, String.class, "thumbSizeUrl", false, "THUMB_SIZE_URL");
    public final static Property FullSizeUrl = new Property(10, String.class, "fullSizeUrl", false, "FULL_SIZE_URL");
    public final static Property VideoUrl = new Property(11, String.class, "videoUrl", false, "VIDEO_URL");
    public final static Property ReadAt = new Property(12, Date.class, "readAt", false, "READ_AT");
    public final static Property NewsFeedId = new Property(13, Long.class, "newsFeedId", false, "NEWS_FEED_ID");
    public final static Property NewsFeedUuid = new Property(14, String.class, "newsFeedUuid", false, "NEWS_FEED_UUID");
    /**
     * Backed by an INTEGER column holding 1, 0 or NULL, so null stays distinct from false.
     */
    public final static Property Active = new Property(15, Boolean.class, "active", false, "ACTIVE");
  };

  public NewsItemDao(DaoConfig config)
  {
    super(config);
  }

  public NewsItemDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // With ifNotExists true, a repeated call on an existing NEWS_ITEM table does nothing. With
    // false, SQLite raises an error instead.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "'NEWS_ITEM' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'CREATED_AT' INTEGER," + // 3: createdAt
        "'TITLE' TEXT," + // 4: title
        "'SUMMARY' TEXT," + // 5: summary
        "'BODY' TEXT," + // 6: body
        "'MEDIA_TYPE' TEXT," + // 7: mediaType
        "'THUMBNAIL_URL' TEXT," + // 8: thumbnailUrl
        "'THUMB_SIZE_URL' TEXT," + // 9: thumbSizeUrl
        "'FULL_SIZE_URL' TEXT," + // 10: fullSizeUrl
        "'VIDEO_URL' TEXT," + // 11: videoUrl
        "'READ_AT' INTEGER," + // 12: readAt
        "'NEWS_FEED_ID' INTEGER," + // 13: newsFeedId
        "'NEWS_FEED_UUID' TEXT," + // 14: newsFeedUuid
        "'ACTIVE' INTEGER);"); // 15: active
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS_ITEM'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, NewsItem entity)
  {
    // The statement may carry values from its last use. Every null field below is skipped rather
    // than bound, so only this clearing makes such a skipped parameter NULL instead of the
    // previous entity's value.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      // SQL parameters are 1-based, so ordinal 0 binds at 1. A null id is left unbound, and SQLite
      // then assigns a fresh row id on insert.
      stmt.bindLong(1, id);
    }
    // There is no null check here: the column is NOT NULL, and Android's bindString rejects null
    // with an IllegalArgumentException. Set uuid before saving.
    stmt.bindString(2, entity.getUuid());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(3, hash);
    }

    Date createdAt = entity.getCreatedAt();
    if (createdAt != null) {
      // Stored as epoch milliseconds. A Date 1500 ms after the epoch is written as 1500 and
      // rebuilt as new Date(1500) by readEntity.
      stmt.bindLong(4, createdAt.getTime());
    }

    String title = entity.getTitle();
    if (title != null) {
      stmt.bindString(5, title);
    }

    String summary = entity.getSummary();
    if (summary != null) {
      stmt.bindString(6, summary);
    }

    String body = entity.getBody();
    if (body != null) {
      stmt.bindString(7, body);
    }

    String mediaType = entity.getMediaType();
    if (mediaType != null) {
      stmt.bindString(8, mediaType);
    }

    String thumbnailUrl = entity.getThumbnailUrl();
    if (thumbnailUrl != null) {
      stmt.bindString(9, thumbnailUrl);
    }

    String thumbSizeUrl = entity.getThumbSizeUrl();
    if (thumbSizeUrl != null) {
      stmt.bindString(10, thumbSizeUrl);
    }

    String fullSizeUrl = entity.getFullSizeUrl();
    if (fullSizeUrl != null) {
      stmt.bindString(11, fullSizeUrl);
    }

    String videoUrl = entity.getVideoUrl();
    if (videoUrl != null) {
      stmt.bindString(12, videoUrl);
    }

    Date readAt = entity.getReadAt();
    if (readAt != null) {
      stmt.bindLong(13, readAt.getTime());
    }

    Long newsFeedId = entity.getNewsFeedId();
    if (newsFeedId != null) {
      stmt.bindLong(14, newsFeedId);
    }

    String newsFeedUuid = entity.getNewsFeedUuid();
    if (newsFeedUuid != null) {
      stmt.bindString(15, newsFeedUuid);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      // true binds 1 and false binds 0 at parameter 16, the ACTIVE column at ordinal 15. A null
      // leaves it NULL.
      stmt.bindLong(16, active ? 1L : 0L);
    }
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // offset is the cursor column where this entity's columns begin, so with offset 4 the id is
    // read from column 4. A NULL id gives null.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public NewsItem readEntity(Cursor cursor, int offset)
  {
    // Each nullable column is tested with isNull first, because getLong and getShort return
    // primitives and cannot express NULL. uuid is read directly since its column is NOT NULL.
    NewsItem entity = new NewsItem( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createdAt
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // summary
        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // body
        cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mediaType
        cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumbnailUrl
        cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumbSizeUrl
        cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fullSizeUrl
        cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // videoUrl
        cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)), // readAt
        cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // newsFeedId
        cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // newsFeedUuid
        cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0 // active
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, NewsItem entity, int offset)
  {
    // Refills an existing instance in place, using the same column mapping as the constructing
    // variant above. Keep both in step when columns change.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setSummary(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setBody(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setMediaType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    entity.setThumbnailUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    entity.setThumbSizeUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    entity.setFullSizeUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    entity.setVideoUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    entity.setReadAt(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
    entity.setNewsFeedId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
    entity.setNewsFeedUuid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    // Any non-zero stored value reads as true, so 1 and 2 both give true, 0 gives false and NULL
    // gives null.
    entity.setActive(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(NewsItem entity, long rowId)
  {
    // rowId is the value SQLite assigned on insert. Because _id is INTEGER PRIMARY KEY, this
    // equals the new _id, so the entity now carries its key.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(NewsItem entity)
  {
    // Both a null entity and one whose id is null yield a null key instead of an exception.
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
    // Reports entities as mutable, which matches updateKeyAfterInsert and the in-place readEntity
    // writing through setters.
    return true;
  }
}
