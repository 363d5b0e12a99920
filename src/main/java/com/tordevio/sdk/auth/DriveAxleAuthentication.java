/*
 * Holds a DriveAxle account's access token, phone number, email and name, an inner set of quality
 * settings, and an array of document types. getDocumentType finds a document type by exact name,
 * and toString prints only the name and email.
 */
package com.tordevio.sdk.auth;

public class DriveAxleAuthentication {
    protected String accessToken;
    protected String phoneNumber;
    protected String email;
    protected String name;
    protected DriveAxleConfigurationFields configuration;
    protected DocumentType[] documentTypes;

    /**
     * Non-static inner class, so each instance belongs to an enclosing DriveAxleAuthentication.
     * Its boxed fields may be null and are returned as they are.
     */
    public class DriveAxleConfigurationFields {

        protected Double minGoodQuality;
        protected Double maxBadQuality;
        protected Boolean showQualityDialog;

        public DriveAxleConfigurationFields() {
        }

        public Double getMinGoodQuality() {
            return minGoodQuality;
        }

        public Double getMaxBadQuality() {
            return maxBadQuality;
        }

        public Boolean getShowQualityDialog() {
            return showQualityDialog;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public DriveAxleConfigurationFields getConfiguration() {
        return configuration;
    }

    public DocumentType[] getDocumentTypes() {
        return documentTypes;
    }

    /**
     * Linear search by exact, case-sensitive name. Returns null when name is null, when there are
     * no document types, or when nothing matches.
     */
    public DocumentType getDocumentType(String name) {
        if (name == null
                || documentTypes == null
                || documentTypes.length == 0) {
            return null;
        }
        DocumentType documentType = null;
        // The first matching entry wins, so if two types share a name the later one is never
        // returned.
        for (DocumentType docType : documentTypes) {
            if (name.equals(docType.getName())) {
                documentType = docType;
                break;
            }
        }
        return documentType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<DriveAxleAuthentication")
                .append(" name=").append(name)
                .append(" email=").append(email)
                .append(">");
        return sb.toString();
    }
}
