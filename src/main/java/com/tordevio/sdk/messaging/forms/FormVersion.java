/*
 * Holds one version of a form as a greenDAO-style entity. Through an attached DaoSession it lazily
 * loads its owning Form, its fields and its transaction response forms, and can delete, update or
 * refresh itself. Incoming sync data passes through the nested Serializer, whose create stores the
 * owner only as formUuid and sets active to false. completeInactive later looks up that form,
 * links it by id, clears the uuid and activates the version. The chat helpers inspect the loaded
 * fields, and isSupported checks minimumFieldTypesVersion against Config.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.Config;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncException;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;
import com.google.gson.JsonElement;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormVersion implements SyncableEntity {

    public static final String SERIALIZATION_TYPE = "form_version";
	
    private Long id;
    private String uuid;
    private Date createdAt;
    private String name;
    private String displayVersion;
    private String minimumFieldTypesVersion;
    /**
     * Local foreign key to the owning Form; getForm loads by this value.
     */
    private Long formId;
    /**
     * Set only while the version is inactive; completeInactive resolves it into formId and then
     * clears it.
     */
    private String formUuid;
    private String hash;
    private Boolean hideName;
    private String visibilityJavascript;
    private Boolean active;
    private String serializationJavascript;

    /**
     * Cache for getForm; form__resolvedKey records which formId it was loaded for.
     */
    private Form form;
    private Long form__resolvedKey;

    /** Used for active entity operations. */
    private transient FormVersionDao myDao;

    /**
     * Both lists stay null until first fetched, and again after their reset method.
     */
    private List<TransactionResponseForm> transactionResponseForms;
    private List<Field> fields;


	public FormVersion() {
    }

    public FormVersion(Long id) {
        this.id = id;
    }

    public FormVersion(Long id, String uuid, Date createdAt, String name, String displayVersion, String minimumFieldTypesVersion, Long formId, String formUuid, String hash, Boolean hideName, String visibilityJavascript, Boolean active, String serializationJavascript) {
        this.id = id;
        this.uuid = uuid;
        this.createdAt = createdAt;
        this.name = name;
        this.displayVersion = displayVersion;
        this.minimumFieldTypesVersion = minimumFieldTypesVersion;
        this.formId = formId;
        this.formUuid = formUuid;
        this.hash = hash;
        this.hideName = hideName;
        this.visibilityJavascript = visibilityJavascript;
        this.active = active;
        this.serializationJavascript = serializationJavascript;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so later lazy loads and delete/update/refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getFormVersionDao() : null;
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    public void setDisplayVersion(String displayVersion) {
        this.displayVersion = displayVersion;
    }

    public String getMinimumFieldTypesVersion() {
        return minimumFieldTypesVersion;
    }

    public void setMinimumFieldTypesVersion(String minimumFieldTypesVersion) {
        this.minimumFieldTypesVersion = minimumFieldTypesVersion;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getFormUuid() {
        return formUuid;
    }

    public void setFormUuid(String formUuid) {
        this.formUuid = formUuid;
    }

    @Override
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Boolean getHideName() {
        return hideName;
    }

    public void setHideName(Boolean hideName) {
        this.hideName = hideName;
    }

    public String getVisibilityJavascript() {
        return visibilityJavascript;
    }

    public void setVisibilityJavascript(String visibilityJavascript) {
        this.visibilityJavascript = visibilityJavascript;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getSerializationJavascript() {
        return serializationJavascript;
    }

    public void setSerializationJavascript(String serializationJavascript) {
        this.serializationJavascript = serializationJavascript;
    }

    /** To-one relationship, resolved on first access. */
    public Form getForm() {
        Long __key = this.formId;
        // Reloads when the cached key differs from formId. For example, with a cache resolved for
        // form 3, setFormId(4) makes the next call load form 4. A null formId keeps the key null,
        // so the lookup repeats on each call.
        if (form__resolvedKey == null || !form__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormDao targetDao = daoSession.getFormDao();
            Form formNew = targetDao.load(__key);
            // The lock pairs the cached form with its key so that they never disagree.
            synchronized (this) {
                form = formNew;
            	form__resolvedKey = __key;
            }
        }
        return form;
    }

    public void setForm(Form form) {
        synchronized (this) {
            this.form = form;
            // Marks the new id as resolved, so getForm skips the DAO; the change is stored only by
            // a later update().
            formId = form == null ? null : form.getId();
            form__resolvedKey = formId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TransactionResponseForm> getTransactionResponseForms() {
        if (transactionResponseForms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TransactionResponseFormDao targetDao = daoSession.getTransactionResponseFormDao();
            // Queries by this version's id and keeps the first result stored under the lock below.
            List<TransactionResponseForm> transactionResponseFormsNew = targetDao._queryFormVersion_TransactionResponseForms(id);
            synchronized (this) {
                // Rechecks under the lock so that racing callers all return the same list.
                if(transactionResponseForms == null) {
                    transactionResponseForms = transactionResponseFormsNew;
                }
            }
        }
        return transactionResponseForms;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTransactionResponseForms() {
        transactionResponseForms = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Field> getFields() {
        if (fields == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FieldDao targetDao = daoSession.getFieldDao();
            // Queries fields by this version's id; the chat helpers read this list in the order it
            // returns.
            List<Field> fieldsNew = targetDao._queryFormVersion_Fields(id);
            synchronized (this) {
                if(fields == null) {
                    fields = fieldsNew;
                }
            }
        }
        return fields;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFields() {
        // Clears the cache only; the next getFields queries again.
        fields = null;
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
    
    /* (non-Javadoc)
     * @see com.tordevio.sdk.messaging.forms.internal.SyncableEntity#getType()
     */
    @Override
    public String getType() {
    	return FormVersion.SERIALIZATION_TYPE;
    }
    
    /* (non-Javadoc)
     * @see com.tordevio.sdk.messaging.forms.internal.SyncableEntity#getProperties()
     */
    @Override
    public Map<String, Object> getProperties() {
        // "form_uuid" is put twice, and the second put replaces the first, so the map holds the
        // uuid of the form loaded through getForm. This needs an attached session and a form that
        // loads.
        Map<String, Object> props = new HashMap<String, Object>();

        props.put("uuid", uuid);
        props.put("created_at", createdAt);
        props.put("name", name);
        props.put("display_version", displayVersion);
        props.put("minimum_field_types_version", minimumFieldTypesVersion);
        props.put("form_uuid", formUuid);
        props.put("hide_name", hideName);
        props.put("visibility_javascript", visibilityJavascript);
        props.put("active", active);
        props.put("serialization_javascript", serializationJavascript);
        props.put("form_uuid", getForm().getUuid());
        props.put("hash", hash);
        
        return props;
    }
    
    /* (non-Javadoc)
     * @see com.tordevio.sdk.messaging.forms.internal.SyncableEntity#getRelationships()
     */
    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // The owning form comes first, followed by every field; transaction response forms are not
        // included. Both lookups need an attached session.
        List<SyncableEntity> rel = Lists.newArrayList();
        rel.add(this.getForm());
        rel.addAll(this.getFields());
        return rel;
    }

    /** Used to resolve relations */
	private transient DaoSession daoSession;
	
	/**
	 * This method activates inactive form versions that contain form references.
	 * @param session
	 */
	public static void completeInactive(DaoSession session) {
		// Handle inactive form versions
		List<FormVersion> inactiveFormVersions = session.getFormVersionDao().queryBuilder().where(
				FormVersionDao.Properties.Active.eq(false)).list();
		for( FormVersion formVersion : inactiveFormVersions ) {
			// Only inactive versions with a pending formUuid change; the others stay inactive.
			if( formVersion.getFormUuid() != null ) {
				// Does the same lookup as Form.findByUuid, written out inline.
				Form form = session.getFormDao().queryBuilder().where(
						FormDao.Properties.Uuid.eq(formVersion.getFormUuid())).unique();
				if( form == null ) {
					// A missing form stops the pass with SyncException; versions handled earlier
					// have already been written.
					throw new SyncException("Couldn't find form " + formVersion.getFormUuid() 
							+ " for form version " + formVersion.getUuid());
				}
				// Links by id, clears the pending uuid, activates the version and stores it.
				// Adding to form.getFormVersions() changes only the form's in-memory list; the
				// link itself is stored by formVersion.update() writing formId.
				formVersion.setForm(form);
				formVersion.setFormUuid(null);
				formVersion.setActive(true);
				formVersion.update();
				form.getFormVersions().add(formVersion);
				form.update();
			}
		}
		
	}
	
	public static FormVersion findByUuid(DaoSession session, String uuid) {
		// Returns the single version with this uuid, or null when none matches, as
		// Form.completeInactive expects.
		return session.getFormVersionDao().queryBuilder().where(FormVersionDao.Properties.Uuid.eq(uuid)).unique();
	}
	
	  /**
     * Marks that this form consists of a single CHAT field.
     */
    public boolean isChatForm() {
        // Returns true only when there is exactly one field whose type code is "CHAT". For
        // example, [CHAT] gives true, while [CHAT, TEXT] and [] give false. It loads the fields
        // through the session unless they were set directly.
        return this.getFields().size() == 1 && this.getFields().get(0).getFieldTypeCode().equals("CHAT");
    }

    /**
     * Marks whether the form has a chat field that uses a fixed-width
     * chat bubble layout.
     */
    public boolean isFixedWidthChat() {
        // For example, metadata {"fixed_width": true} gives true; a missing key, a false value or
        // a non-chat version gives false.
        if (isChatForm()) {
            Field chat = getChatField();
            Map<String, JsonElement> data = chat.getMetadataJson();
            if (data != null && data.get("fixed_width") != null) {
                JsonElement elem = data.get("fixed_width");
                // The primitive check keeps getAsBoolean away from object and array values.
                if (elem.isJsonPrimitive() && elem.getAsBoolean()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the chat field of the form, if there is one.
     */
    public Field getChatField() {
        // Returns null whenever isChatForm is false.
        return isChatForm() ? this.getFields().get(0) : null;
    }

    /**
     * Returns true if the minimum field types version is supported by this build.
     */
    public boolean isSupported() {
        // Compares the stored string with the entries of Config.SUPPORTED_FORM_VERSIONS for an
        // exact match.
        return Config.SUPPORTED_FORM_VERSIONS.contains(this.minimumFieldTypesVersion);
    }
    
    public void setFieldsInTestEnv(List<Field> fields) {
    	// Sets the list directly, so getFields and the chat helpers work without a session.
    	this.fields = fields;
    }
    
    /**
     * Public fields are filled from incoming sync data; update overwrites an existing version and
     * create builds a new, unsaved one.
     */
    public static class Serializer implements EntitySerializer<FormVersion> {
	    public String uuid;
	    public Date createdAt;
	    public String name;
	    public String displayVersion;
	    public String minimumFieldTypesVersion;
	    public String formUuid;
	    public String hash;
	    public Boolean hideName;
	    public String visibilityJavascript;
	    public String serializationJavascript;
	    
		@Override
		public void update(FormVersion formVersion) {
			// uuid, createdAt, formUuid and active are not touched, so an existing version keeps
			// its link and active state.
			formVersion.setName(this.name);
			formVersion.setDisplayVersion(this.displayVersion);
			formVersion.setMinimumFieldTypesVersion(this.minimumFieldTypesVersion);
			formVersion.setHash(this.hash);
			formVersion.setHideName(this.hideName);
			formVersion.setVisibilityJavascript(this.visibilityJavascript);
			formVersion.setSerializationJavascript(this.serializationJavascript);
		}

		@Override
		public FormVersion create(DaoSession session) {
			// The new version has no id and no session; it must be inserted before
			// completeInactive can link it and call update.
			FormVersion formVersion = new FormVersion();
			formVersion.setUuid(this.uuid);
			formVersion.setName(this.name);
			formVersion.setCreatedAt(this.createdAt);
			formVersion.setDisplayVersion(this.displayVersion);
			formVersion.setMinimumFieldTypesVersion(this.minimumFieldTypesVersion);
			formVersion.setHash(this.hash);
			formVersion.setVisibilityJavascript(this.visibilityJavascript);
			formVersion.setSerializationJavascript(this.serializationJavascript);
			formVersion.setFormUuid(this.formUuid);
			formVersion.setHideName(this.hideName);
			// Inactive, with formUuid pending, until completeInactive resolves the owning form.
			formVersion.setActive(false);
			return formVersion;
		}
	}
}
