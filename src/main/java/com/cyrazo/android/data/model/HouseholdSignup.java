package com.cyrazo.android.data.model;

import com.cyrazo.android.util.LogUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signup payload with fixed id "householdSignup"; language and region come from the device locale
 * on every construction.
 */
public class HouseholdSignup extends Model {
    public static final String ID = "householdSignup";

    private static final String LOG_TAG = "HouseholdSignup";

    private static final String LANGUAGE_DESIGNATOR = "languageDesignator";
    private static final String REGION_DESIGNATOR = "regionDesignator";
    private static final String COBRAND = "cobrand";
    private static final String POSTAL_CODE = "postalCode";
    private static final String ADULT_USERS = "adultUsers";
    private static final String FAMILY_NAME = "familyName";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String LEGAL_ACCEPT = "legalAcceptances";
    private static final String NAME = "name";
    private static final String TIME_ZONE = "timezone";

    public HouseholdSignup() {
        super();
        setDefaultLanguageAndRegion();
    }

    public HouseholdSignup(String jsonString) {
        super(jsonString);
        // This overwrites any language or region already present in jsonString with the current
        // default locale.
        setDefaultLanguageAndRegion();
    }

    private void setDefaultLanguageAndRegion() {
        Locale l = Locale.getDefault();
        setLanguageDesignator(l.getLanguage());
        // getCountry may return an empty string when the locale has no region.
        setRegionDesignator(l.getCountry());
    }
    
    private void setLanguageDesignator(String languageDesignator) {
        set(LANGUAGE_DESIGNATOR, languageDesignator);
    }

    private void setRegionDesignator(String regionDesignator) {
        set(REGION_DESIGNATOR, regionDesignator);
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
     * Sets the value of a field within a child object. If the parent array and 
     * the child object do not exist yet, they are created (i.e. if index is 0,
     * and the array is empty, we create an object within the array).
     * 
     * @param arrayName name of parent array containing the object
     * @param index the child index to set
     * @param key name of field to set in child object
     * @param value the value to set
     */
    private void set(String arrayName, int index, String key, String value) {
        try {
            JSONArray members = getOrCreateChildArray(arrayName);
            JSONObject member;
            if (members.length() > index) {
                member = members.getJSONObject(index);
            } else {
                member = new JSONObject();
                members.put(member);
            }
            member.put(key, value);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
 	}
    
    /**
     * Gets the value of a field within a child object. If the either the
     * parent array or the child object do not exist, returns null.
     * 
     * @param arrayName name of parent array containing the object
     * @param index the child index to get
     * @param key name of field to get in child object
     */
    private String getString(String arrayName, int index, String key) {
        try {
            JSONArray members = getOrCreateChildArray(arrayName);
            // getOrCreateChildArray may create an empty array, so even a read can add the array to
            // the JSON.
            if (members.length() > index) {
                // A missing key throws JSONException, which is logged and gives null.
                return members.getJSONObject(index).getString(key);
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

    public void setAcceptTerms(boolean acceptTerms) {
        // Both acceptances are written at fixed indices 0 and 1, in that order, so the array grows
        // in step.
        if (acceptTerms) {
            set(LEGAL_ACCEPT, 0, NAME, "privacy_policy_all_family_members");
            set(LEGAL_ACCEPT, 1, NAME, "privacy_policy_13_over_only");
        } else {
            // Declining removes every acceptance entry, so acceptedTerms then returns false.
            clearChildren(LEGAL_ACCEPT);
        }
    }

    public boolean acceptedTerms() {
        // see if the first known acceptance is there. If not, we haven't accepted the
        // terms.
        return getString(LEGAL_ACCEPT, 0, NAME) != null;
    }

    @Override
    protected String getIdFieldName() {
        return null;
    }

    @Override
    public String getId() {
        return ID;
    }
    
    @Override
    public void setRandomId() {
        // no-op for the purposes of this object
        return;
    }
    
}
