/*
 * Stores consent data per email address under the fixed id gdprConsent. Entries are serialized as
 * the users map with their original keys. Lookups go through a lazily built copy with lowercase
 * keys, so they ignore case.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class GDPRConsent extends Model {
    @JsonIgnore
    private static final String GDPR_CONSENT = "gdprConsent";

    @JsonIgnore
    private final Map<String, EmailData> emailData = new HashMap<>();

    @JsonIgnore
    private Map<String, EmailData> emailDataLowercase = null;

    @JsonIgnore
    private Map<String, EmailData> getEmailData() {
        // The copy is built once, on the first lookup, from the entries present at that moment; if
        // two keys differ only in case, the one iterated last wins.
        if(emailDataLowercase == null) {
            emailDataLowercase = new HashMap<>();
            for(Map.Entry<String, EmailData> entry: emailData.entrySet()) {
                emailDataLowercase.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        }

        return emailDataLowercase;
    }

    @JsonIgnore
    public EmailData getEmailData(String email) {
        return getEmailData().get(email.toLowerCase());
    }

    @JsonIgnore
    public void addUser(String email, EmailData ed) {
        // The stored email is lowercased, but the map key keeps the caller's casing, which is what
        // getUsers serializes.
        ed.setEmail(email.toLowerCase());
        emailData.put(email,ed);
    }

    @JsonProperty("users")
    public Map<String, EmailData> getUsers() {
        return emailData;
    }

    @Override
    public String getId() {
        return GDPR_CONSENT;
    }
}
