/*
 * Defines schema version 10 of the greenDAO database and creates, drops and registers one table
 * and DAO per entity. OpenHelper plugs into Android's SQLiteOpenHelper so that a new database gets
 * every table on first open. DevOpenHelper handles a version change by dropping all tables and
 * recreating them, which loses every stored row. The DaoMaster constructor registers each DAO
 * class, building the config map that newSession hands to every DaoSession.
 */
package com.tordevio.sdk.messaging.forms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
  /**
   * Passed to SQLiteOpenHelper; opening a stored database with a lower version triggers onUpgrade,
   * for example going from 9 to 10.
   */
  public static final int SCHEMA_VERSION = 10;

  /** Creates underlying database table using DAOs. */
  public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
    // ifNotExists true lets this run against a database that already holds some of the tables;
    // onCreate passes false because its database is new.
    FormDao.createTable(db, ifNotExists);
    FormVersionDao.createTable(db, ifNotExists);
    ContactDao.createTable(db, ifNotExists);
    TxDao.createTable(db, ifNotExists);
    ConversationDao.createTable(db, ifNotExists);
    TransactionResponseFormDao.createTable(db, ifNotExists);
    FieldDao.createTable(db, ifNotExists);
    NewsFeedDao.createTable(db, ifNotExists);
    NewsItemDao.createTable(db, ifNotExists);
    VideoLibraryDao.createTable(db, ifNotExists);
    VideoDao.createTable(db, ifNotExists);
    VideoEventDao.createTable(db, ifNotExists);
    MotionAgreementDao.createTable(db, ifNotExists);
    ScreenDao.createTable(db, ifNotExists);
    TodoCompletionDao.createTable(db, ifNotExists);
    RouteActivityDao.createTable(db, ifNotExists);
    NavigationAgreementDao.createTable(db, ifNotExists);
  }

  /** Drops underlying database table using DAOs. */
  public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
    // ifExists true skips tables that are missing instead of failing on them.
    FormDao.dropTable(db, ifExists);
    FormVersionDao.dropTable(db, ifExists);
    ContactDao.dropTable(db, ifExists);
    TxDao.dropTable(db, ifExists);
    ConversationDao.dropTable(db, ifExists);
    TransactionResponseFormDao.dropTable(db, ifExists);
    FieldDao.dropTable(db, ifExists);
    NewsFeedDao.dropTable(db, ifExists);
    NewsItemDao.dropTable(db, ifExists);
    VideoLibraryDao.dropTable(db, ifExists);
    VideoDao.dropTable(db, ifExists);
    VideoEventDao.dropTable(db, ifExists);
    MotionAgreementDao.dropTable(db, ifExists);
    ScreenDao.dropTable(db, ifExists);
    TodoCompletionDao.dropTable(db, ifExists);
    RouteActivityDao.dropTable(db, ifExists);
    NavigationAgreementDao.dropTable(db, ifExists);
  }

  /**
   * Abstract because it leaves onUpgrade, which SQLiteOpenHelper requires, to subclasses.
   */
  public static abstract class OpenHelper extends SQLiteOpenHelper {

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
      // The database is new at this point, so each table is created without an existence check.
      createAllTables(db, false);
    }
  }

  /** WARNING: Drops all table on Upgrade! Use only during development. */
  public static class DevOpenHelper extends OpenHelper {
    public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
      // Drops and then recreates every table, so all rows are lost on any version change.
      dropAllTables(db, true);
      onCreate(db);
    }
  }

  public DaoMaster(SQLiteDatabase db) {
    // Registering a DAO class reads its table metadata into daoConfigMap; a DAO missing here has
    // no config, and the DaoSession constructor fails when it looks that config up.
    super(db, SCHEMA_VERSION);
    registerDaoClass(FormDao.class);
    registerDaoClass(FormVersionDao.class);
    registerDaoClass(ContactDao.class);
    registerDaoClass(TxDao.class);
    registerDaoClass(ConversationDao.class);
    registerDaoClass(TransactionResponseFormDao.class);
    registerDaoClass(FieldDao.class);
    registerDaoClass(NewsFeedDao.class);
    registerDaoClass(NewsItemDao.class);
    registerDaoClass(VideoLibraryDao.class);
    registerDaoClass(VideoDao.class);
    registerDaoClass(VideoEventDao.class);
    registerDaoClass(MotionAgreementDao.class);
    registerDaoClass(ScreenDao.class);
    registerDaoClass(TodoCompletionDao.class);
    registerDaoClass(RouteActivityDao.class);
    registerDaoClass(NavigationAgreementDao.class);
  }

  @Override
  public DaoSession newSession() {
    // The Session identity scope caches one entity instance per key for the life of the session.
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  @Override
  public DaoSession newSession(IdentityScopeType type) {
    // Lets the caller pick the cache behaviour, for example IdentityScopeType.None to have no
    // entity cache.
    return new DaoSession(db, type, daoConfigMap);
  }

}
