package com.tordevio.sdk.scanning.internal.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table DOCUMENT: the stored form of a scanning Document. The whole document is
 * kept as JSON; the flags the upload queue selects on are kept as columns beside it.
 */
public class Document {

    private Long id;
    private String uuid;
    private String localUuid;
    private String json;
    private boolean uploaded;
    private boolean initialized;
    private boolean closed;
    private boolean finalized;
    private String lastAttempt;
    private Date lastUpdated;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DocumentDao myDao;

    private List<DocumentPage> pages;

    public Document() {
    }

    public Document(Long id) {
        this.id = id;
    }

    public Document(Long id, String uuid, String localUuid, String json, boolean uploaded,
            boolean initialized, boolean closed, boolean finalized, String lastAttempt,
            Date lastUpdated) {
        this.id = id;
        this.uuid = uuid;
        this.localUuid = localUuid;
        this.json = json;
        this.uploaded = uploaded;
        this.initialized = initialized;
        this.closed = closed;
        this.finalized = finalized;
        this.lastAttempt = lastAttempt;
        this.lastUpdated = lastUpdated;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDocumentDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLocalUuid() {
        return localUuid;
    }

    public void setLocalUuid(String localUuid) {
        this.localUuid = localUuid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean getInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean getClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean getFinalized() {
        return finalized;
    }

    public void setFinalized(boolean finalized) {
        this.finalized = finalized;
    }

    public String getLastAttempt() {
        return lastAttempt;
    }

    public void setLastAttempt(String lastAttempt) {
        this.lastAttempt = lastAttempt;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DocumentPage> getPages() {
        if (pages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DocumentPageDao targetDao = daoSession.getDocumentPageDao();
            List<DocumentPage> pagesNew = targetDao._queryDocument_Pages(id);
            synchronized (this) {
                if (pages == null) {
                    pages = pagesNew;
                }
            }
        }
        return pages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPages() {
        pages = null;
    }
}
