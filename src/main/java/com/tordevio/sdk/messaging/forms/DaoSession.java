/*
 * Builds one session-scoped DAO per entity from the master's shared config map and exposes each
 * through a getter. Each config is cloned before its identity scope is set, so sessions made from
 * the same DaoMaster keep separate entity caches while sharing one database. The constructor then
 * creates each DAO with this session and registers it under its entity class. That lets inherited
 * generic calls such as update(entity) find the right DAO, and lets entities resolve relations
 * through getTxDao and the other getters. clear empties every cache without touching the database.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding one DAO per entity.
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

  /**
   * Per-session clones of the master's configs; each one owns the identity scope used by the
   * matching DAO.
   */
  private final DaoConfig formDaoConfig;
  private final DaoConfig formVersionDaoConfig;
  private final DaoConfig contactDaoConfig;
  private final DaoConfig txDaoConfig;
  private final DaoConfig conversationDaoConfig;
  private final DaoConfig transactionResponseFormDaoConfig;
  private final DaoConfig fieldDaoConfig;
  private final DaoConfig newsFeedDaoConfig;
  private final DaoConfig newsItemDaoConfig;
  private final DaoConfig videoLibraryDaoConfig;
  private final DaoConfig videoDaoConfig;
  private final DaoConfig videoEventDaoConfig;
  private final DaoConfig motionAgreementDaoConfig;
  private final DaoConfig screenDaoConfig;
  private final DaoConfig todoCompletionDaoConfig;
  private final DaoConfig routeActivityDaoConfig;
  private final DaoConfig navigationAgreementDaoConfig;

  /**
   * Created once per session and returned unchanged by the getters below.
   */
  private final FormDao formDao;
  private final FormVersionDao formVersionDao;
  private final ContactDao contactDao;
  private final TxDao txDao;
  private final ConversationDao conversationDao;
  private final TransactionResponseFormDao transactionResponseFormDao;
  private final FieldDao fieldDao;
  private final NewsFeedDao newsFeedDao;
  private final NewsItemDao newsItemDao;
  private final VideoLibraryDao videoLibraryDao;
  private final VideoDao videoDao;
  private final VideoEventDao videoEventDao;
  private final MotionAgreementDao motionAgreementDao;
  private final ScreenDao screenDao;
  private final TodoCompletionDao todoCompletionDao;
  private final RouteActivityDao routeActivityDao;
  private final NavigationAgreementDao navigationAgreementDao;

  /**
   * type applies to every DAO in this session, and daoConfigMap must hold an entry for each DAO
   * class used below.
   */
  public DaoSession(SQLiteDatabase db, IdentityScopeType type,
      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
    // Stores the database for the inherited generic operations.
    super(db);

    // A class missing from daoConfigMap makes get return null, and this line then throws
    // NullPointerException. Cloning keeps this session's identity scope out of the master's shared
    // config.
    formDaoConfig = daoConfigMap.get(FormDao.class).clone();
    // type sets the cache: Session keeps one instance per key for this session, and None leaves
    // the config without an identity scope.
    formDaoConfig.initIdentityScope(type);

    formVersionDaoConfig = daoConfigMap.get(FormVersionDao.class).clone();
    formVersionDaoConfig.initIdentityScope(type);

    contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
    contactDaoConfig.initIdentityScope(type);

    txDaoConfig = daoConfigMap.get(TxDao.class).clone();
    txDaoConfig.initIdentityScope(type);

    conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
    conversationDaoConfig.initIdentityScope(type);

    transactionResponseFormDaoConfig = daoConfigMap.get(TransactionResponseFormDao.class).clone();
    transactionResponseFormDaoConfig.initIdentityScope(type);

    fieldDaoConfig = daoConfigMap.get(FieldDao.class).clone();
    fieldDaoConfig.initIdentityScope(type);

    newsFeedDaoConfig = daoConfigMap.get(NewsFeedDao.class).clone();
    newsFeedDaoConfig.initIdentityScope(type);

    newsItemDaoConfig = daoConfigMap.get(NewsItemDao.class).clone();
    newsItemDaoConfig.initIdentityScope(type);

    videoLibraryDaoConfig = daoConfigMap.get(VideoLibraryDao.class).clone();
    videoLibraryDaoConfig.initIdentityScope(type);

    videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
    videoDaoConfig.initIdentityScope(type);

    videoEventDaoConfig = daoConfigMap.get(VideoEventDao.class).clone();
    videoEventDaoConfig.initIdentityScope(type);

    motionAgreementDaoConfig = daoConfigMap.get(MotionAgreementDao.class).clone();
    motionAgreementDaoConfig.initIdentityScope(type);

    screenDaoConfig = daoConfigMap.get(ScreenDao.class).clone();
    screenDaoConfig.initIdentityScope(type);

    todoCompletionDaoConfig = daoConfigMap.get(TodoCompletionDao.class).clone();
    todoCompletionDaoConfig.initIdentityScope(type);

    routeActivityDaoConfig = daoConfigMap.get(RouteActivityDao.class).clone();
    routeActivityDaoConfig.initIdentityScope(type);

    navigationAgreementDaoConfig = daoConfigMap.get(NavigationAgreementDao.class).clone();
    navigationAgreementDaoConfig.initIdentityScope(type);

    // The DAOs are built only after every config is ready, and each receives this session so that
    // entities it loads can be attached to it.
    formDao = new FormDao(formDaoConfig, this);
    formVersionDao = new FormVersionDao(formVersionDaoConfig, this);
    contactDao = new ContactDao(contactDaoConfig, this);
    txDao = new TxDao(txDaoConfig, this);
    conversationDao = new ConversationDao(conversationDaoConfig, this);
    transactionResponseFormDao = new TransactionResponseFormDao(transactionResponseFormDaoConfig, this);
    fieldDao = new FieldDao(fieldDaoConfig, this);
    newsFeedDao = new NewsFeedDao(newsFeedDaoConfig, this);
    newsItemDao = new NewsItemDao(newsItemDaoConfig, this);
    videoLibraryDao = new VideoLibraryDao(videoLibraryDaoConfig, this);
    videoDao = new VideoDao(videoDaoConfig, this);
    videoEventDao = new VideoEventDao(videoEventDaoConfig, this);
    motionAgreementDao = new MotionAgreementDao(motionAgreementDaoConfig, this);
    screenDao = new ScreenDao(screenDaoConfig, this);
    todoCompletionDao = new TodoCompletionDao(todoCompletionDaoConfig, this);
    routeActivityDao = new RouteActivityDao(routeActivityDaoConfig, this);
    navigationAgreementDao = new NavigationAgreementDao(navigationAgreementDaoConfig, this);

    // Maps each entity class to its DAO for the inherited insert, update, delete and load calls;
    // Conversation.repairRelationships depends on this through session.update.
    registerDao(Form.class, formDao);
    registerDao(FormVersion.class, formVersionDao);
    registerDao(Contact.class, contactDao);
    registerDao(Tx.class, txDao);
    registerDao(Conversation.class, conversationDao);
    registerDao(TransactionResponseForm.class, transactionResponseFormDao);
    registerDao(Field.class, fieldDao);
    registerDao(NewsFeed.class, newsFeedDao);
    registerDao(NewsItem.class, newsItemDao);
    registerDao(VideoLibrary.class, videoLibraryDao);
    registerDao(Video.class, videoDao);
    registerDao(VideoEvent.class, videoEventDao);
    registerDao(MotionAgreement.class, motionAgreementDao);
    registerDao(Screen.class, screenDao);
    registerDao(TodoCompletion.class, todoCompletionDao);
    registerDao(RouteActivity.class, routeActivityDao);
    registerDao(NavigationAgreement.class, navigationAgreementDao);
  }

  /**
   * Empties the cache of every DAO so later loads read fresh rows; objects already handed out keep
   * their state but are no longer the cached instance for their key.
   */
  public void clear() {
    formDaoConfig.getIdentityScope().clear();
    formVersionDaoConfig.getIdentityScope().clear();
    contactDaoConfig.getIdentityScope().clear();
    txDaoConfig.getIdentityScope().clear();
    conversationDaoConfig.getIdentityScope().clear();
    transactionResponseFormDaoConfig.getIdentityScope().clear();
    fieldDaoConfig.getIdentityScope().clear();
    newsFeedDaoConfig.getIdentityScope().clear();
    newsItemDaoConfig.getIdentityScope().clear();
    videoLibraryDaoConfig.getIdentityScope().clear();
    videoDaoConfig.getIdentityScope().clear();
    videoEventDaoConfig.getIdentityScope().clear();
    motionAgreementDaoConfig.getIdentityScope().clear();
    screenDaoConfig.getIdentityScope().clear();
    todoCompletionDaoConfig.getIdentityScope().clear();
    routeActivityDaoConfig.getIdentityScope().clear();
    navigationAgreementDaoConfig.getIdentityScope().clear();
  }

  public FormDao getFormDao() {
    return formDao;
  }

  public FormVersionDao getFormVersionDao() {
    return formVersionDao;
  }

  public ContactDao getContactDao() {
    return contactDao;
  }

  /**
   * Used by Conversation's relation getters and getTransactionQueryBuilder to reach Tx rows.
   */
  public TxDao getTxDao() {
    return txDao;
  }

  /**
   * Used by Conversation.__setDaoSession, completeInactive and findByUuid.
   */
  public ConversationDao getConversationDao() {
    return conversationDao;
  }

  public TransactionResponseFormDao getTransactionResponseFormDao() {
    return transactionResponseFormDao;
  }

  public FieldDao getFieldDao() {
    return fieldDao;
  }

  public NewsFeedDao getNewsFeedDao() {
    return newsFeedDao;
  }

  public NewsItemDao getNewsItemDao() {
    return newsItemDao;
  }

  public VideoLibraryDao getVideoLibraryDao() {
    return videoLibraryDao;
  }

  public VideoDao getVideoDao() {
    return videoDao;
  }

  public VideoEventDao getVideoEventDao() {
    return videoEventDao;
  }

  public MotionAgreementDao getMotionAgreementDao() {
    return motionAgreementDao;
  }

  public ScreenDao getScreenDao() {
    return screenDao;
  }

  public TodoCompletionDao getTodoCompletionDao() {
    return todoCompletionDao;
  }

  public RouteActivityDao getRouteActivityDao() {
    return routeActivityDao;
  }

  public NavigationAgreementDao getNavigationAgreementDao() {
    return navigationAgreementDao;
  }
}
