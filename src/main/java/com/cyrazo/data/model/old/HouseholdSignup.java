/*
 * Builds the JSON body for creating a household account under a fixed id. It holds locale
 * designators, cobrand, postal code, timezone, family name, password, the first adult's name and
 * email, and legal acceptances. Top-level values go through the inherited set and getString.
 * First-adult and acceptance values live as objects inside arrays and are handled by the
 * index-based set and getString overloads here.
 */
package com.cyrazo.data.model.old;

import com.cyrazo.data.util.LogUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseholdSignup extends OldModel {
    private static final String LOG_TAG = "HouseholdSignup";

    public static final String ID = "householdSignup";

    private static final String ADULT_USERS = "adultUsers";
    private static final String LEGAL_ACCEPT = "legalAcceptances";
    private static final String EMAIL = "email";
    private static final String NAME = "name";
    private static final String PASSWORD = "password";
    private static final String FAMILY_NAME = "familyName";
    private static final String LANGUAGE_DESIGNATOR = "languageDesignator";
    private static final String REGION_DESIGNATOR = "regionDesignator";
    private static final String TIME_ZONE = "timezone";
    private static final String POSTAL_CODE = "postalCode";
    private static final String COBRAND = "cobrand";

    @Override
    protected String getIdFieldName() {
        return null;
    }

    @Override
    public void setRandomId() {
        // don't use random id
    }

    @Override
    public String getId() {
        return ID;
    }

    public HouseholdSignup(String json) {
        super(json);
        // Runs after the JSON is parsed, so the language and region from the device's default
        // locale replace any values the string carried.
        setDefaultLanguageAndRegion();
    }

    public HouseholdSignup() {
        super();
        setDefaultLanguageAndRegion();
    }
    
    private void setDefaultLanguageAndRegion() {
        // For a default locale of en_US this stores "en" and "US".
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        setLanguageDesignator(language);
        setRegionDesignator(country);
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
    private void set(String fieldName, int index, String key, String value) {
        try {
            final JSONArray array = getOrCreateChildArray(fieldName);
            final JSONObject obj;
            // An index past the end appends a new object at the end rather than at that index, so
            // for an empty array index 1 lands at position 0; callers must fill indexes in
            // ascending order.
            if (array.length() > index) {
                obj = array.getJSONObject(index);
            } else {
                obj = new JSONObject();
                array.put(obj);
            }
            obj.put(key, value);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    private String getString(String fieldName, int index, String key) {
        String value = null;
        try {
            final JSONArray array = getOrCreateChildArray(fieldName);
            if (array.length() > index) {
                // Null comes back when the index is out of range; a missing key raises
                // JSONException, which is logged and also leaves the result null.
                value = array.getJSONObject(index).getString(key);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return value;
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

    public void setFamilyName(String name) {
        set(FAMILY_NAME, name);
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

    public void setAcceptTerms(boolean accept) {
        // Indexes 0 and 1 are written in this order so each append lands at its own position;
        // calling again overwrites the names in place.
        if (accept) {
            set(LEGAL_ACCEPT, 0, NAME, "privacy_policy_all_family_members");
            set(LEGAL_ACCEPT, 1, NAME, "privacy_policy_13_over_only");
        } else {
            this.clearChildren(LEGAL_ACCEPT);
        }
    }

    public boolean acceptedTerms() {
        // Only entry 0 is checked, so acceptance is reported as soon as the first object has a
        // name.
        return (getString(LEGAL_ACCEPT, 0, NAME) != null);
    }
}
