/*
 * Holds one user's consent choices: an email, a service-data-collection flag and an
 * ad-customization value, the last two bound to JSON under explicit names. setEmail is excluded
 * from JSON binding, so the email is set from code. getId returns a fixed key shared by every
 * instance.
 */
package com.cyrazo.android.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EmailData extends Model
{
    private String email;
    
    private boolean serviceDataCollection;
    
    private String adCustomization;
    
    public String getEmail()
    {
        return email;
    }
    
    @JsonIgnore
    public void setEmail(String email)
    {
        this.email = email;
    }
    
    @JsonProperty("serviceDataCollection")
    public boolean getServiceDataCollection()
    {
        return serviceDataCollection;
    }
    
    public void setServiceDataCollection(boolean serviceDataCollection)
    {
        this.serviceDataCollection = serviceDataCollection;
    }
    
    @JsonProperty("adCustomization")
    public String getAdCustomization()
    {
        return adCustomization;
    }
    
    public void setAdCustomization(String adCustomization)
    {
        this.adCustomization = adCustomization;
    }
    
    private static final String EMAIL_DATA = "emailData";
    
    @Override
    public String getId()
    {
        return EMAIL_DATA;
    }
}
