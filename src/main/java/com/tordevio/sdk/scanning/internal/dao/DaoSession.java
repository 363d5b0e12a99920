/*
 * Builds one DAO for each of the three scanning tables from a shared map of column configurations,
 * and registers each DAO under its entity class. Each config is cloned and given an identity scope
 * of the requested type before its DAO is constructed from it, so sessions made from the same map
 * keep separate entity caches. Documents loaded through this session keep a reference to it, which
 * lets them reach the page DAO.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding one DAO per scanning entity.
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig documentDaoConfig;
    private final DaoConfig documentPageDaoConfig;
    private final DaoConfig rescanRequestDaoConfig;

    private final DocumentDao documentDao;
    private final DocumentPageDao documentPageDao;
    private final RescanRequestDao rescanRequestDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the three DAO classes; a missing key makes get
        // return null and the clone call throw.
        documentDaoConfig = daoConfigMap.get(DocumentDao.class).clone();
        documentDaoConfig.initIdentityScope(type);

        documentPageDaoConfig = daoConfigMap.get(DocumentPageDao.class).clone();
        documentPageDaoConfig.initIdentityScope(type);

        rescanRequestDaoConfig = daoConfigMap.get(RescanRequestDao.class).clone();
        rescanRequestDaoConfig.initIdentityScope(type);

        documentDao = new DocumentDao(documentDaoConfig, this);
        documentPageDao = new DocumentPageDao(documentPageDaoConfig, this);
        rescanRequestDao = new RescanRequestDao(rescanRequestDaoConfig, this);

        registerDao(Document.class, documentDao);
        registerDao(DocumentPage.class, documentPageDao);
        registerDao(RescanRequest.class, rescanRequestDao);
    }

    public DocumentDao getDocumentDao() {
        return documentDao;
    }

    public DocumentPageDao getDocumentPageDao() {
        return documentPageDao;
    }

    public RescanRequestDao getRescanRequestDao() {
        return rescanRequestDao;
    }
}
