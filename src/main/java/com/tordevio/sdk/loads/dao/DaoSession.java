/*
 * Builds one greenDAO session over a SQLite database. The constructor copies the shared per-DAO
 * configs and gives each copy an identity scope of the requested type. It then creates the four
 * DAOs from those copies and registers each one under its entity class. Callers reach the DAOs
 * through the getters, and clear() empties the four identity scopes so later loads read rows from
 * the database again instead of returning cached entities.
 */
package com.tordevio.sdk.loads.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; each holds the identity scope that clear() empties.
     */
    private final DaoConfig loadDaoConfig;
    private final DaoConfig todoDaoConfig;
    private final DaoConfig lineItemDaoConfig;
    private final DaoConfig truckDaoConfig;

    private final LoadDao loadDao;
    private final TodoDao todoDao;
    private final LineItemDao lineItemDao;
    private final TruckDao truckDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope local to this session rather than shared through the
        // caller's map; a map with no entry for the class makes get return null and the clone call
        // throw.
        loadDaoConfig = daoConfigMap.get(LoadDao.class).clone();
        loadDaoConfig.initIdentityScope(type);

        todoDaoConfig = daoConfigMap.get(TodoDao.class).clone();
        todoDaoConfig.initIdentityScope(type);

        lineItemDaoConfig = daoConfigMap.get(LineItemDao.class).clone();
        lineItemDaoConfig.initIdentityScope(type);

        truckDaoConfig = daoConfigMap.get(TruckDao.class).clone();
        truckDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have scopes, since each DAO takes its config
        // at construction.
        loadDao = new LoadDao(loadDaoConfig, this);
        todoDao = new TodoDao(todoDaoConfig, this);
        lineItemDao = new LineItemDao(lineItemDaoConfig, this);
        truckDao = new TruckDao(truckDaoConfig, this);

        // Registration lets the base session's generic entity methods find the DAO for an entity's
        // class.
        registerDao(Load.class, loadDao);
        registerDao(Todo.class, todoDao);
        registerDao(LineItem.class, lineItemDao);
        registerDao(Truck.class, truckDao);
    }
    
    /**
     * Only the cached entities are dropped; rows in the database are not touched.
     */
    public void clear() {
        loadDaoConfig.getIdentityScope().clear();
        todoDaoConfig.getIdentityScope().clear();
        lineItemDaoConfig.getIdentityScope().clear();
        truckDaoConfig.getIdentityScope().clear();
    }

    public LoadDao getLoadDao() {
        return loadDao;
    }

    public TodoDao getTodoDao() {
        return todoDao;
    }

    public LineItemDao getLineItemDao() {
        return lineItemDao;
    }

    public TruckDao getTruckDao() {
        return truckDao;
    }

}
