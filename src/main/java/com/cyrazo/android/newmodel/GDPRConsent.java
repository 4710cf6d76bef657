package com.cyrazo.android.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class GDPRConsent extends Model
{
    /**
     * Keys keep the caller's casing; lookups use the lowercase copy below.
     */
    @JsonIgnore
    private final Map<String, EmailData> emailData = new HashMap<String, EmailData>();
    
    // This, plus the lowercase email getter below, is a performance hack to avoid calling toLowerCase() on all of the 
    // email data on every single call to getEmailData(). It lower-cases the data for us and then caches it as a map.
    @JsonIgnore
    private Map<String, EmailData> emailDataLowercase = null;
    
    @JsonIgnore
    private Map<String, EmailData> getEmailData()
    {
        if (emailDataLowercase==null)
        {
            // If two keys differ only in case, the entry read last wins.
            emailDataLowercase = new HashMap<String, EmailData>();
            for (Map.Entry<String, EmailData> entry : emailData.entrySet())
            {
                emailDataLowercase.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        }
        
        return emailDataLowercase;
    }
    @JsonIgnore
    public EmailData getEmailData(String email)
    {
        // Case-insensitive lookup; a null email throws.
        return getEmailData().get(email.toLowerCase());
    }
    
    @JsonIgnore
    public void addUser(String email, EmailData emailData)
    {
        // The stored email is lowercased, but the map key keeps the original casing.
        emailData.setEmail(email.toLowerCase());
        this.emailData.put(email, emailData);
        // The lowercase cache no longer matches, rebuild it on next lookup
        emailDataLowercase = null;
    }
    
    @JsonProperty("users")
    public Map<String, EmailData> getUsers()
    {
        return emailData;
    }
    
    @JsonIgnore
    private static final String GDPR_CONSENT = "gdprConsent";

    @Override
    public String getId() {
        return GDPR_CONSENT;
    }
    
}
