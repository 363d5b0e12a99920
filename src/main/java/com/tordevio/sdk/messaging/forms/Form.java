/*
 * Holds one synced form as a greenDAO-style entity. Plain fields mirror its columns, and an
 * attached DaoSession lets it lazily load its current version and all of its versions, and delete,
 * update or refresh itself. Syncing runs in two passes. First, the nested Serializer builds or
 * overwrites a Form from incoming data, with active set to false and the current version kept only
 * as a uuid. Later, completeInactive swaps that uuid for a loaded FormVersion and marks the form
 * active. getType, getProperties and getRelationships expose the entity to the SyncableEntity
 * layer, with properties keyed by snake_case names.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncException;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Form implements SyncableEntity {

    public static final String SERIALIZATION_TYPE = "form";

    /**
     * Local primary key, used by the DAO and by getFormVersions to find the versions that belong
     * to this form.
     */
    private Long id;
    private String uuid;
    private String code;
    private Date createdAt;
    private Boolean exclusive;
    private Boolean allowedMultipleTimes;
    private Boolean displayInSendMessageList;
    /**
     * Set only while the form is inactive; completeInactive resolves it into currentFormVersionId
     * and then clears it.
     */
    private String currentFormVersionUuid;
    private String hash;
    private Boolean active;
    private Long currentFormVersionId;

    /**
     * Cache for getCurrentFormVersion; the __resolvedKey field below records which
     * currentFormVersionId the cache was loaded for, so a changed id forces a reload.
     */
    private FormVersion currentFormVersion;
    private Long currentFormVersion__resolvedKey;

    /** Used for active entity operations. */
    private transient FormDao myDao;

    /**
     * Null means not yet loaded; getFormVersions fills it on first call and resetFormVersions
     * empties it again.
     */
    private List<FormVersion> formVersions;


	public Form() {
    }

    public Form(Long id) {
        this.id = id;
    }

    public Form(Long id, String uuid, String code, Date createdAt, Boolean exclusive, Boolean allowedMultipleTimes, Boolean displayInSendMessageList, String currentFormVersionUuid, String hash, Boolean active, Long currentFormVersionId) {
        this.id = id;
        this.uuid = uuid;
        this.code = code;
        this.createdAt = createdAt;
        this.exclusive = exclusive;
        this.allowedMultipleTimes = allowedMultipleTimes;
        this.displayInSendMessageList = displayInSendMessageList;
        this.currentFormVersionUuid = currentFormVersionUuid;
        this.hash = hash;
        this.active = active;
        this.currentFormVersionId = currentFormVersionId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The lazy relation loads and the delete/update/refresh calls all depend on this; passing
        // null detaches the entity, so those calls then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFormDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getExclusive() {
        return exclusive;
    }

    public void setExclusive(Boolean exclusive) {
        this.exclusive = exclusive;
    }

    public Boolean getAllowedMultipleTimes() {
        return allowedMultipleTimes;
    }

    public void setAllowedMultipleTimes(Boolean allowedMultipleTimes) {
        this.allowedMultipleTimes = allowedMultipleTimes;
    }

    public Boolean getDisplayInSendMessageList() {
        return displayInSendMessageList;
    }

    public void setDisplayInSendMessageList(Boolean displayInSendMessageList) {
        this.displayInSendMessageList = displayInSendMessageList;
    }

    public String getCurrentFormVersionUuid() {
        return currentFormVersionUuid;
    }

    public void setCurrentFormVersionUuid(String currentFormVersionUuid) {
        this.currentFormVersionUuid = currentFormVersionUuid;
    }

    @Override
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getCurrentFormVersionId() {
        return currentFormVersionId;
    }

    public void setCurrentFormVersionId(Long currentFormVersionId) {
        this.currentFormVersionId = currentFormVersionId;
    }

    /** To-one relationship, resolved on first access. */
    public FormVersion getCurrentFormVersion() {
        // Reloads only when the cached key differs from the current id. For example, with a cache
        // resolved for 5, setCurrentFormVersionId(7) makes the next call load version 7. While the
        // id is null the resolved key stays null, so each call repeats the DAO lookup.
        Long __key = this.currentFormVersionId;
        if (currentFormVersion__resolvedKey == null || !currentFormVersion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            // The load runs outside the lock; only the assignment is synchronized, so the cached
            // object and its key always change together.
            FormVersion currentFormVersionNew = targetDao.load(__key);
            synchronized (this) {
                currentFormVersion = currentFormVersionNew;
            	currentFormVersion__resolvedKey = __key;
            }
        }
        return currentFormVersion;
    }

    public void setCurrentFormVersion(FormVersion currentFormVersion) {
        synchronized (this) {
            this.currentFormVersion = currentFormVersion;
            // Sets the foreign key and marks it resolved, so the next getCurrentFormVersion
            // returns this object without a DAO call; the change reaches the database only through
            // a later update().
            currentFormVersionId = currentFormVersion == null ? null : currentFormVersion.getId();
            currentFormVersion__resolvedKey = currentFormVersionId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FormVersion> getFormVersions() {
        if (formVersions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            // Queries versions whose form id equals this id, so the form needs an id before its
            // versions can be found.
            List<FormVersion> formVersionsNew = targetDao._queryForm_FormVersions(id);
            synchronized (this) {
                // Rechecks under the lock so that when two threads race, the first stored list
                // wins and both callers return the same list.
                if(formVersions == null) {
                    formVersions = formVersionsNew;
                }
            }
        }
        return formVersions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFormVersions() {
        // Only drops the cached list; the next getFormVersions queries the DAO again.
        formVersions = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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
    
    /**
     * Functionality required for SyncableEntity 
     * {@inheritDoc}
     */
    @Override
    public String getType() {
    	return Form.SERIALIZATION_TYPE;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> getProperties() {
        // The current version uuid is read from the resolved version rather than from the
        // currentFormVersionUuid field, which completeInactive clears. This call therefore needs
        // an attached session and a version that loads.
        Map<String, Object> props = new HashMap<String, Object>();

        props.put("uuid", uuid);
        props.put("code", code);
        props.put("created_at", createdAt);
        props.put("exclusive", exclusive);
        props.put("allowed_multiple_times", allowedMultipleTimes);
        props.put("display_in_send_message_list", displayInSendMessageList);
        props.put("current_form_version_uuid", getCurrentFormVersion().getUuid());
        props.put("active", active);
        props.put("hash", hash);

        return props;
    }
   
    /* (non-Javadoc)
     * @see com.tordevio.sdk.messaging.forms.internal.SyncableEntity#getRelationships()
     */
    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Returns the lazily loaded versions list, so it needs an attached session too.
        return this.getFormVersions();
    }

    /** Used to resolve relations */
	private transient DaoSession daoSession;
	
	/**
	 * This method activates inactive forms that contain form version references.
	 * @param session
	 */
	public static void completeInactive(DaoSession session) {
		// Handle inactive forms
		List<Form> inactiveForms = session.getFormDao().queryBuilder().where(
				FormDao.Properties.Active.eq(false)).list();
		
		// Only inactive forms with a pending version uuid change; inactive forms whose uuid is
		// null stay inactive.
		for( Form form : inactiveForms ) {
			if ( form.getCurrentFormVersionUuid() != null ) {
				FormVersion formVersion = FormVersion.findByUuid(session, form.getCurrentFormVersionUuid());
				if( formVersion == null ) {
					// A missing version stops the whole pass with SyncException; forms handled
					// earlier in this loop have already been written.
					throw new SyncException("Couldn't find form version " + form.getCurrentFormVersionUuid()
							+ " for form " + form.getUuid());
				}
				// setCurrentFormVersion writes the id, then the uuid is cleared and active is set,
				// and update() stores all three in one write.
				form.setCurrentFormVersion(formVersion);
				form.setCurrentFormVersionUuid(null);
				form.setActive(true);
				form.update();
			}
		}
	}
	
	public static Form findByUuid(DaoSession session, String uuid) {
		// Returns the single form with this uuid, or null when none matches, as the null checks in
		// completeInactive expect.
		return session.getFormDao().queryBuilder().where(FormDao.Properties.Uuid.eq(uuid)).unique();
	}
	
	/**
	 * Works without a DAO: on a fresh Form it creates the list, and getFormVersions then returns
	 * it without querying.
	 */
	public void addFormVersionInTestEnv(FormVersion formVersion) {
		if(formVersions == null) {
			formVersions = new ArrayList<FormVersion>();
		}
		formVersions.add(formVersion);
	}

	/**
	 * Public fields are filled from incoming sync data; update overwrites an existing form and
	 * create builds a new, unsaved one.
	 */
	public static class Serializer implements EntitySerializer<Form> {
	    public String uuid;
	    public String code;
	    public Date createdAt;
	    public Boolean displayInSendMessageList;
	    public String currentFormVersionUuid;
	    public String hash;
	    
		@Override
		public void update(Form form) {
			// uuid and createdAt are left as they are; only the mutable fields are overwritten.
			form.setCode(this.code);
			form.setDisplayInSendMessageList(this.displayInSendMessageList);
			// Only the uuid is stored here, and active is set to false so that completeInactive
			// later attaches the loaded version by id.
			form.setCurrentFormVersionUuid(this.currentFormVersionUuid);
			form.setHash(this.hash);
			// All forms get inactivated by default. A second pass attaches ids
			// to current form version uuids.
			form.setActive(false);
		}

		@Override
		public Form create(DaoSession session) {
			// The new form has no id and no session; it must be inserted before completeInactive
			// can link its version and call update on it.
			Form form = new Form();
			form.setUuid(this.uuid);
			form.setCode(this.code);
			form.setCreatedAt(this.createdAt);
			form.setDisplayInSendMessageList(this.displayInSendMessageList);
			form.setCurrentFormVersionUuid(this.currentFormVersionUuid);
			form.setHash(this.hash);
			// All forms get inactivated by default. A second pass attaches ids to
			// uuids.
			form.setActive(false);
			return form;
		}
	}
}
