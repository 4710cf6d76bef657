/*
 * Holds email preferences: a service data collection flag and an ad customization string, each
 * serialized under its own name, plus an email address. Every instance reports the id "emailData".
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Email preferences model
 */

public class EmailData extends Model {
    private final static String EMAIL_DATA = "emailData";
    private String email;
    private boolean serviceDataCollection;
    private String adCustomization;

    public String getEmail() {
        return email;
    }

    /**
     * With the setter ignored and the getter not annotated, Jackson drops the email property in
     * both directions, so it lives only in memory.
     */
    @JsonIgnore
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("serviceDataCollection")
    public boolean getServiceDataCollection() {
        return serviceDataCollection;
    }

    public void setServiceDataCollection(boolean serviceDataCollection) {
        this.serviceDataCollection = serviceDataCollection;
    }

    @JsonProperty("adCustomization")
    public String getAdCustomization() {
        return adCustomization;
    }

    public void setAdCustomization(String adCustomization) {
        this.adCustomization = adCustomization;
    }

    @Override
    public String getId() {
        return EMAIL_DATA;
    }
}
