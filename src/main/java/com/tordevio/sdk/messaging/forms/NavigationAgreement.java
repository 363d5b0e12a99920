/*
 * Holds one navigation agreement, meaning its text and the time it was agreed, as a SyncableEntity
 * that gives the sync code a type tag, a snake_case property map and an empty relationship list.
 * The nested Serializer carries incoming values. create builds a fresh entity from them. update
 * copies them onto an existing entity but keeps that entity's uuid.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationAgreement implements SyncableEntity {

    public static final String SERIALIZATION_TYPE = "navigation_agreement";

    /**
     * Local database key. Neither the property map nor the serializer touches it, so entities
     * built by Serializer.create keep a null id until it is set elsewhere.
     */
    private Long id;
    private String uuid;
    private String hash;
    private String agreementText;
    private java.util.Date agreedAt;

    public NavigationAgreement() {
    }

    public NavigationAgreement(Long id) {
        this.id = id;
    }

    public NavigationAgreement(Long id, String uuid, String hash, String agreementText, java.util.Date agreedAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.agreementText = agreementText;
        this.agreedAt = agreedAt;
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

    public java.util.Date getAgreedAt() {
        return agreedAt;
    }

    public void setAgreedAt(java.util.Date agreedAt) {
        this.agreedAt = agreedAt;
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Builds a new map on each call. Keys are snake_case while fields are camelCase, and a
        // null field becomes a null entry because HashMap accepts null values. id is not included.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", this.uuid);
        props.put("agreement_text", this.agreementText);
        props.put("agreed_at", this.agreedAt);
        props.put("hash", this.hash);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Always a new, empty list, so this entity reports no related entities.
        List<SyncableEntity> rel = Lists.newArrayList();
        return rel;
    }

    public static class Serializer implements EntitySerializer<NavigationAgreement> {

        public String uuid;
        public Date agreedAt;
        public String agreementText;
        public String hash;
        public Boolean active;

        /**
         * uuid is not copied, so the existing entity keeps its identity. Agreement time, text and
         * hash are overwritten even when the incoming value is null.
         */
        public void update(NavigationAgreement item) {
            item.setAgreedAt(agreedAt);
            item.setAgreementText(agreementText);
            item.setHash(hash);
        }

        public NavigationAgreement create(com.tordevio.sdk.messaging.forms.DaoSession session) {
            // Copies uuid as well as the other three fields. id stays null, and the session
            // argument is not read.
            NavigationAgreement item = new NavigationAgreement();
            item.setUuid(uuid);
            item.setAgreedAt(agreedAt);
            item.setAgreementText(agreementText);
            item.setHash(hash);
            return item;
        }
    }
}
