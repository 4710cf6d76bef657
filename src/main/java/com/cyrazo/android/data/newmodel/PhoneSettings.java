/*
 * Keeps one AccountPhoneNumber per household member in a map keyed by member id, and exposes it to
 * JSON as a flat "phones" list under a fixed id. Parsing rebuilds the map from that list, while
 * the JsonIgnore accessors read, replace or remove single entries.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone numbers for each household member, keyed by household member id.
 *
 */
public class PhoneSettings extends Model {

    private static final String ID_PHONE_SETTINGS = "phoneSettingsId";

    private final Map<String, AccountPhoneNumber> mMap = new HashMap<String, AccountPhoneNumber>();


    public PhoneSettings() {
    }

    @JsonProperty("phones")
    public List<AccountPhoneNumber> getPhones() {
        // Returns a copy, so edits to the list do not reach the map; element order follows the
        // HashMap and is unspecified.
        List<AccountPhoneNumber> s = new ArrayList<AccountPhoneNumber>(this.mMap.values());
        return s;
    }

    @JsonProperty("phones")
    public void setPhones(List<AccountPhoneNumber> accountPhoneNumbers) {
        // accountPhoneNumbers must not be null. When two entries share a household member id, the
        // later one wins, so three numbers for two members leave two entries.
        this.mMap.clear();

        for (int i = 0; i < accountPhoneNumbers.size(); i++) {
            AccountPhoneNumber num = accountPhoneNumbers.get(i);
            this.mMap.put(num.getHouseholdMemberId(), num);
        }
    }

    @JsonIgnore
    public AccountPhoneNumber getAccountPhoneNumber(String accountId) {
        return this.mMap.get(accountId);
    }

    @JsonIgnore
    public void setAccountPhoneNumber(String accountId, AccountPhoneNumber accountPhoneNumber) {
        if (accountPhoneNumber != null) {
            this.mMap.put(accountId, accountPhoneNumber);
        } else {
            this.mMap.remove(accountId);
        }
    }

    @Override
    public String getId() {
        return ID_PHONE_SETTINGS;
    }

}
