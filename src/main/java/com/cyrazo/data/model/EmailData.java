package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Email data model.
 */
public class EmailData extends Model
{
    /**
     * A fixed id, so there is one email data record.
     */
    private final static String EMAIL_DATA = "emailData";
    private String email;
    private boolean serviceDataCollection;
    private String adCustomization;

    @Override
    public String getId()
    {
        return EMAIL_DATA;
    }

    public String getEmail()
    {
        return email;
    }

    /**
     * Setter ignored for JSON; Jackson then leaves the whole "email" property out, so it is
     * neither written out nor read in.
     */
    @JsonIgnore
    public void setEmail(String email)
    {
        this.email = email;
    }

    @JsonProperty("serviceDataCollection")
    public boolean getServiceDataCollection()
    {
        return this.serviceDataCollection;
    }

    public void setServiceDataCollection(boolean serviceDataCollection)
    {
        this.serviceDataCollection = serviceDataCollection;
    }

    @JsonProperty("adCustomization")
    public String getAdCustomization()
    {
        return this.adCustomization;
    }

    public void setAdCustomization(String adCustomization)
    {
        this.adCustomization = adCustomization;
    }
}
