package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Represents the account's phone settings
 */

public class PhoneSettings extends Model {

    /**
     * Fixed ID: the phone settings exist as a single instance.
     */
    private static final String ID_PHONE_SETTINGS = "phoneSettingsId";

    // phone numbers keyed by household member id
    final private Map<String, AccountPhoneNumber> mMap;

    public PhoneSettings() {
        mMap = new HashMap<String, AccountPhoneNumber>();
    }

    @Override
    public String getId() {
        return ID_PHONE_SETTINGS;
    }

    /**
     * Getter used to serialize object
     */
    @JsonProperty("phones")
    public List<AccountPhoneNumber> getPhones() {
        // Returns a new list on each call; order follows the HashMap and is not stable.
        return new ArrayList<AccountPhoneNumber>(mMap.values());
    }

    /**
     * Setter used to deserialize object
     * @param phones
     */
    @JsonProperty("phones")
    public void setPhones(List<AccountPhoneNumber> phones) {
        mMap.clear();
        // A null list throws NullPointerException, since size() is called without a check.
        for (int i=0; i<phones.size(); i++)
        {
            AccountPhoneNumber phone = phones.get(i);
            // one number per household member
            mMap.put(phone.getHouseholdMemberId(),phone);

        }
    }

    @JsonIgnore
    public AccountPhoneNumber getAccountPhoneNumber(String householdMemberId)
    {
        return mMap.get(householdMemberId);
    }

    @JsonIgnore
    public void setAccountPhoneNumber(String householdMemberId, AccountPhoneNumber accountPhone)
    {
        // null removes the member's number
        if (accountPhone == null) {
            mMap.remove(householdMemberId);
        } else {
            mMap.put(householdMemberId, accountPhone);
        }
    }


}
