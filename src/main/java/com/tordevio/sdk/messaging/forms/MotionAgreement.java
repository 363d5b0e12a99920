/*
 * Holds an agreement record that syncs without any DAO relations: its text, the dates it was
 * agreed and cleared, a hash and an active flag. It reports these to the sync layer under the type
 * "motion_agreement" with no related entities. The nested Serializer creates new records already
 * active and updates existing ones in place; unlike Form and FormVersion, no completeInactive step
 * exists here.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotionAgreement implements SyncableEntity {

    public static final String SERIALIZATION_TYPE = "motion_agreement";

    private Long id;
    private String uuid;
    private String hash;
    private String agreementText;
    private Date agreedAt;
    private Date clearedAt;
    private Boolean active;

    public MotionAgreement() {
    }

    public MotionAgreement(Long id) {
        this.id = id;
    }

    public MotionAgreement(Long id, String uuid, String hash, String agreementText, Date agreedAt, Date clearedAt, Boolean active) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.agreementText = agreementText;
        this.agreedAt = agreedAt;
        this.clearedAt = clearedAt;
        this.active = active;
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

    @Override
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getAgreementText() {
        return agreementText;
    }

    public void setAgreementText(String agreementText) {
        this.agreementText = agreementText;
    }

    public Date getAgreedAt() {
        return agreedAt;
    }

    public void setAgreedAt(Date agreedAt) {
        this.agreedAt = agreedAt;
    }

    public Date getClearedAt() {
        return clearedAt;
    }

    public void setClearedAt(Date clearedAt) {
        this.clearedAt = clearedAt;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    
	/**
     * {@inheritDoc}
     */
    @Override
    public String getType() {
      return MotionAgreement.SERIALIZATION_TYPE;
    }
    
	/**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> getProperties() {
        // Every value comes straight from a field, so unlike the other entities this call needs no
        // session; keys use snake_case names.
        Map<String, Object> props = new HashMap<String, Object>();

        props.put("uuid", uuid);
        props.put("agreement_text", agreementText);
        props.put("agreed_at", agreedAt);
        props.put("cleared_at", clearedAt);
        props.put("active", active);
        props.put("hash", hash);

        return props;
    }   
   
    /* (non-Javadoc)
     * @see com.tordevio.sdk.messaging.forms.internal.SyncableEntity#getRelationships()
     */
    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Returns a new empty list on each call, so the sync layer finds no related entities to
        // follow.
        List<? extends SyncableEntity> rel = Lists.newArrayList();
        return rel;
    }
    
    /**
     * Public fields are filled from incoming sync data; the active field is read by neither method
     * below.
     */
    public static class Serializer implements EntitySerializer<MotionAgreement> {
        public String uuid;
        public String hash;
    	public String agreementText;
        public Date agreedAt;
        public Date clearedAt;
        public Boolean active;
        
        @Override
        public void update(MotionAgreement item) {
            // Overwrites the dates, text and hash but not uuid or active, so an existing record
            // keeps its identity and active state.
            item.setAgreedAt(agreedAt);
            item.setClearedAt(clearedAt);
            item.setAgreementText(agreementText);
            item.setHash(hash);
        }

        @Override
        public MotionAgreement create(DaoSession session) {
            MotionAgreement item = new MotionAgreement();
            item.setUuid(uuid);
            item.setAgreedAt(agreedAt);
            item.setClearedAt(clearedAt);
            item.setAgreementText(agreementText);
            item.setHash(hash);
            // New records start active, since there is no second pass to resolve them.
            item.setActive(true);
            return item;
        }
    }
}
