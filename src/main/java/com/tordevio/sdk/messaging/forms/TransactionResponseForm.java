/*
 * Links a transaction row to a form version row through two numeric foreign keys, in the greenDAO
 * entity style. __setDaoSession attaches the entity to a session. After that, getTx and
 * getFormVersion load the linked objects through their DAOs on first use and cache each one
 * against the key it was loaded for. The setters write the object, the key and the cached key
 * together. delete, update and refresh pass the entity to its own DAO, and throw DaoException
 * while it is detached.
 */
package com.tordevio.sdk.messaging.forms;

import de.greenrobot.dao.DaoException;

public class TransactionResponseForm {

    private Long id;
    private long transactionId;
    private long formVersionId;

    /**
     * Marked transient, so Java serialization skips both fields and a deserialized copy starts
     * detached.
     */
    private transient com.tordevio.sdk.messaging.forms.DaoSession daoSession;
    private transient TransactionResponseFormDao myDao;

    private Tx tx;
    /**
     * The transactionId value that tx was loaded for. It is null until the first resolve or setTx.
     */
    private Long tx__resolvedKey;

    private FormVersion formVersion;
    private Long formVersion__resolvedKey;

    public TransactionResponseForm() {
    }

    public TransactionResponseForm(Long id) {
        this.id = id;
    }

    public TransactionResponseForm(Long id, long transactionId, long formVersionId) {
        this.id = id;
        this.transactionId = transactionId;
        this.formVersionId = formVersionId;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity. After that, delete, update and refresh throw, as
        // does any lazy load that needs the database.
        myDao = daoSession != null ? daoSession.getTransactionResponseFormDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public long getFormVersionId() {
        return formVersionId;
    }

    public void setFormVersionId(long formVersionId) {
        this.formVersionId = formVersionId;
    }

    /** To-one relationship, resolved on first access. */
    public Tx getTx() {
        long __key = this.transactionId;
        // A reload happens when nothing has been resolved yet or transactionId has changed since.
        // For example, with tx loaded for 5, setTransactionId(7) makes the next call load 7.
        // Whatever load returns for that key, null included, is cached.
        if (tx__resolvedKey == null || !tx__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TxDao targetDao = daoSession.getTxDao();
            Tx txNew = targetDao.load(__key);
            // Only the assignment is synchronized, so the object and its key are stored together;
            // the load itself runs outside the lock.
            synchronized (this) {
                tx = txNew;
                tx__resolvedKey = __key;
            }
        }
        return tx;
    }

    public void setTx(Tx tx) {
        if (tx == null) {
            throw new DaoException("To-one property 'transactionId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.tx = tx;
            // The given Tx must already have an id, because its Long id is unboxed into the
            // primitive transactionId.
            transactionId = tx.getId();
            tx__resolvedKey = transactionId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public FormVersion getFormVersion() {
        long __key = this.formVersionId;
        // Same rule as getTx: a changed formVersionId or a first call triggers a load, and the
        // result is cached for that key.
        if (formVersion__resolvedKey == null || !formVersion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            FormVersion formVersionNew = targetDao.load(__key);
            synchronized (this) {
                formVersion = formVersionNew;
                formVersion__resolvedKey = __key;
            }
        }
        return formVersion;
    }

    public void setFormVersion(FormVersion formVersion) {
        if (formVersion == null) {
            throw new DaoException("To-one property 'formVersionId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.formVersion = formVersion;
            formVersionId = formVersion.getId();
            formVersion__resolvedKey = formVersionId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
