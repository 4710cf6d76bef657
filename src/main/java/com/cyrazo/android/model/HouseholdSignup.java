/*
 * Builds the JSON body for creating a household. It holds top-level fields such as family name,
 * password, postal code, time zone and cobrand. The first adult's name and email go inside the
 * first object of the adultUsers array, alongside the legal acceptance entries. Both constructors
 * finish by writing the device locale's language and country, so those two fields reflect the
 * current default locale rather than any values in the supplied JSON. The record has no id field
 * of its own and always reports the fixed id "householdSignup".
 */
package com.cyrazo.android.model;

import com.cyrazo.android.util.LogUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseholdSignup extends Model {
    
    private static final String LOG_TAG = "HouseholdSignup";
    
    private static final String NAME = "name";
    private static final String FAMILY_NAME = "familyName";
    private static final String REGION_DESIGNATOR = "regionDesignator";
    private static final String LANGUAGE_DESIGNATOR = "languageDesignator";
    private static final String TIME_ZONE = "timezone";
    private static final String POSTAL_CODE = "postalCode";
    private static final String PASSWORD = "password";
    private static final String EMAIL = "email";
    private static final String COBRAND = "cobrand";
    private static final String ADULT_USERS = "adultUsers";
    private static final String LEGAL_ACCEPT = "legalAcceptances";

    public static final String ID = "householdSignup"; 

    public HouseholdSignup() {
        super();
        setDefaultLanguageAndRegion();
    }
    
    public HouseholdSignup(String jsonString) {
        super(jsonString);
        setDefaultLanguageAndRegion();
    }
    
    /**
     * Locale.getDefault is read only at construction, so a later locale change does not update an
     * existing instance.
     */
    private void setDefaultLanguageAndRegion() {
        Locale current = Locale.getDefault();
        setLanguageDesignator(current.getLanguage());
        setRegionDesignator(current.getCountry());
    }

    private void setLanguageDesignator(String language) {
        set(LANGUAGE_DESIGNATOR, language);
    }
    
    private void setRegionDesignator(String region) {
        set(REGION_DESIGNATOR, region);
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
     * Writes name=data into the object at index pos of the array under id. An index at or past the
     * end appends a new object instead, so the object lands at the current length, not at pos:
     * with an empty array, pos 1 creates the object at index 0. JSON errors are logged and the
     * write is dropped.
     */
    private void set(String id, int pos, String name, String data) {
        try {
            JSONArray array = getOrCreateChildArray(id);
            JSONObject child;
            if (array.length() > pos) {
                child = array.getJSONObject(pos);
            } else {
                child = new JSONObject();
                array.put(child);
            }
            child.put(name, data);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }
    
    /**
     * Returns null when the array has no object at pos; a missing name makes getString throw,
     * which is logged and also yields null.
     */
    private String getString(String id, int pos, String name) {
        try {
            JSONArray array = getOrCreateChildArray(id);
            if (array.length() > pos) {
                JSONObject child = array.getJSONObject(pos);
                return child.getString(name);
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
        return getString(ADULT_USERS, 0, NAME);
    }
    
    public void setAdult1Email(String email) {
        set(ADULT_USERS, 0, EMAIL, email);
    }
    public String getAdult1Email() {
        return getString(ADULT_USERS, 0, EMAIL);
    }
    
    public void setFamilyName(String familyName) {
        set(FAMILY_NAME, familyName);
    }
    public String getFamilyName() {
        return getString(FAMILY_NAME);
    }
    
    public void setPassword(String password) {
        set(PASSWORD, password);
    }
    public String getPassword() {
        return getString(PASSWORD);
    }

    /**
     * On an empty array the first call appends index 0 and the second appends index 1, giving two
     * entries. Repeating the call overwrites those two entries instead of adding more. Declining
     * clears all acceptance entries.
     */
    public void setAcceptTerms(boolean accept) {
        if (accept) {
            set(LEGAL_ACCEPT, 0, NAME, "privacy_policy_all_family_members");
            set(LEGAL_ACCEPT, 1, NAME, "privacy_policy_13_over_only");
        } else {
            clearChildren(LEGAL_ACCEPT);
        }
    }
    
    /**
     * Only index 0 is checked, so any record whose first acceptance entry has a name counts as
     * accepted.
     */
    public boolean acceptedTerms() {
        return null != getString(LEGAL_ACCEPT, 0, NAME);
    }
    
    /**
     * No field holds an id; getId below supplies a constant and setRandomId does nothing.
     */
    @Override
    protected String getIdFieldName() {
        return null;
    }

    @Override
    public void setRandomId() {
    }

    @Override
    public String getId() {
        return ID;
    }

}
