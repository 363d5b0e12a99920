package com.tordevio.sdk.loads.dao;

import com.google.gson.Gson;

import java.util.Date;

/**
 * Entity for a stored load: the load number, sort order and Active flag as columns for queries,
 * and the whole load as JSON text.
 */
public class Load {

    private Long id;
    private String loadNumber;
    private String json;
    private Date lastUpdated;
    private Boolean active;
    private Integer sortOrder;

    public Load() {
    }

    public Load(Long id) {
        this.id = id;
    }

    public Load(Long id, String loadNumber, String json, Date lastUpdated, Boolean active, Integer sortOrder) {
        this.id = id;
        this.loadNumber = loadNumber;
        this.json = json;
        this.lastUpdated = lastUpdated;
        this.active = active;
        this.sortOrder = sortOrder;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Parses the stored JSON with the given Gson (LoadManager.createGson(), which wrote it).
     */
    public com.tordevio.sdk.loads.Load getLoad(Gson gson) {
        return gson.fromJson(json, com.tordevio.sdk.loads.Load.class);
    }
}
