/*
 * Collects the fields of a new-household sign-up request in one JSON record: cobrand, locale
 * designators, postal code, time zone, family name, password, the first adult's name and email,
 * and legal acceptances. The id is a fixed string and random ids are never assigned. Both
 * constructors fill language and region from the device's default Locale after any initialization
 * data, so those two values always reflect the device. Entries inside arrays go through private
 * indexed set and getString helpers that address an element by position.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.LogUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseholdSignup extends Model {
    private static final String LOG_TAG = "HouseholdSignup";

    /**
     * Returned by getId for every instance, regardless of the record's contents.
     */
    public static final String ID = "householdSignup";
    private static final String COBRAND = "cobrand";
    private static final String LANGUAGE_DESIGNATOR = "languageDesignator";
    private static final String REGION_DESIGNATOR = "regionDesignator";
    private static final String POSTAL_CODE = "postalCode";
    private static final String TIME_ZONE = "timezone";
    private static final String FAMILY_NAME = "familyName";
    private static final String ADULT_USERS = "adultUsers";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String LEGAL_ACCEPT = "legalAcceptances";

    public HouseholdSignup() {
        setDefaultLanguageAndRegion();
    }

    public HouseholdSignup(String initialization) {
        super(initialization);
        // Runs after super, so any language and region in the initialization string are replaced
        // by the device locale.
        setDefaultLanguageAndRegion();
    }

    @Override
    public void setRandomId() {
        // we never set a random ID for this kind of object
    }

    @Override
    public String getId() {
        // the ID is a fixed string
        return ID;
    }

    @Override
    protected String getIdFieldName() {
        // no id field; the id is fixed
        return null;
    }
    
    private void setDefaultLanguageAndRegion() {
        // Uses the language and country codes as Locale reports them; the country can be empty
        // when the default locale has none.
        Locale locale = Locale.getDefault();
        setLanguageDesignator(locale.getLanguage());
        setRegionDesignator(locale.getCountry());
    }
    
    private void setLanguageDesignator(String newLanguageDesignator) {
        set(LANGUAGE_DESIGNATOR, newLanguageDesignator);
    }
    
    private void setRegionDesignator(String newRegionDesignator) {
        set(REGION_DESIGNATOR, newRegionDesignator);
    }

    public void setCobrand(String cobrand) {
        set(COBRAND, cobrand);
    }

    public String getCobrand() {
        return getString(COBRAND);
    }

    public void setPostalCode(String postalCode) {
        set(POSTAL_CODE, postalCode);
    }

    public String getPostalCode() {
        return getString(POSTAL_CODE);
    }

    public void setTimezone(String timezone) {
        set(TIME_ZONE, timezone);
    }

    public String getTimezone() {
        return getString(TIME_ZONE);
    }

    /**
     * Updates the entry at position item when it exists; otherwise it appends a new object at the
     * end, so on an empty array item 1 lands at index 0. A JSON error is logged and the value is
     * dropped.
     */
    private void set(String childKey, int item, String key, String value) {
        try {
            JSONObject subValue;
            JSONArray adultUsers = getOrCreateChildArray(childKey);
            if (adultUsers.length() > item) {
                subValue = adultUsers.getJSONObject(item);
            } else {
                subValue = new JSONObject();
                adultUsers.put(subValue);
            }
            subValue.put(key, value);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }
   
    /**
     * Returns null when the entry does not exist or lacks the key, since JSONObject.getString
     * throws for an absent key and that exception is caught and logged here.
     */
    private String getString(String childKey, int item, String key) {
        try {
            JSONArray adultUsers = getOrCreateChildArray(childKey);
            if(adultUsers.length() > item) {
                JSONObject adultUser = adultUsers.getJSONObject(item);
                return adultUser.getString(key);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return null;
    }
    
    public void setAdult1Name(String name) {
        set(ADULT_USERS, 0, NAME, name);
    }

    public String getAdult1Name() {
        return(getString(ADULT_USERS, 0, NAME));
    }

    public void setAdult1Email(String email) {
        set(ADULT_USERS, 0, EMAIL, email);
    }

    public String getAdult1Email() {
        return(getString(ADULT_USERS, 0, EMAIL));
    }

    public void setFamilyName(String familyName) {
        set(FAMILY_NAME, familyName);
    }

    public String getFamilyName() {
        return(getString(FAMILY_NAME));
    }

    public void setPassword(String password) {
        set(PASSWORD, password);
    }

    public String getPassword() {
        return(getString(PASSWORD));
    }

    /**
     * setAcceptTerms
     * 
     * Add the codes that accept the terms of privacy policy
     * 
     * accept: true -- accept the privacy policy terms
     * accept: false -- clear any accepted legal items
     * 
     */
    public void setAcceptTerms(boolean accept) {
        // On an empty list the two calls append entries 0 and 1 in that order; the second lands at
        // index 1 only because the first has already filled index 0. Calling again overwrites the
        // same two entries instead of adding more.
        if (accept) {
            set(LEGAL_ACCEPT, 0, "name", "privacy_policy_all_family_members"); //NON-NLS
            set(LEGAL_ACCEPT, 1, "name", "privacy_policy_13_over_only"); //NON-NLS
        } else {
            clearChildren(LEGAL_ACCEPT);
        }
    }
    
    /**
     * acceptedTerms - return true if the user has accepted the terms of privacy policy
     */
    public boolean acceptedTerms() {
        // Only the first legal-acceptance entry is checked, and only for the presence of its name.
        String policy = getString(LEGAL_ACCEPT, 0, "name");
        return policy != null;
    }

}
