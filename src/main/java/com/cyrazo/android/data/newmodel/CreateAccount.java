/*
 * Builds the sign-up request body: an optional password and anonymous id at the top level, and an
 * "account" object holding the name, language and region, cobrand, timezone and an array of
 * adults. The constructor always creates the account object, so the adult helpers can dereference
 * mAccount without a check. Those helpers read and write only the first adult, creating a
 * one-element array on the first set.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

public class CreateAccount extends Model {
    public static class AccountPerson {
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("name")
        public String mName;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("email")
        public String mEmail;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("colorIndex")
        public int mColorIndex;
    }

    public static class NewAccount {
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("name")
        public String mName;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("languageDesignator")
        public String mLanguageDesignator;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("regionDesignator")
        public String mRegionDesignator;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("cobrand")
        public String mCobrand;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("timezone")
        public String mTimezone;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("adults")
        public AccountPerson[] mAdults;
    }

    public static final String ID = "householdSignup";

    private String mPassword;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("anonymousId")
    public String mAnonymousId;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("account")
    public NewAccount mAccount;

    /**
     * Takes both designators from the device's default locale at construction time; for en_US this
     * gives "en" and "US". For a locale without a country the region is the empty string, which
     * NON_NULL still writes out.
     */
    private void setDefaultLanguageAndRegion() {
        Locale locale = Locale.getDefault();
        mAccount.mLanguageDesignator = locale.getLanguage();
        mAccount.mRegionDesignator = locale.getCountry();
    }

    public CreateAccount() {
        mAccount = new NewAccount();
        // Empty rather than null, so the "name" key is always present in the serialized account.
        mAccount.mName = "";
        setDefaultLanguageAndRegion();
    }

    @JsonProperty("password")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getPassword() {
        return mPassword;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("password")
    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Creates a single-element adults array on first use. An existing array is reused and only
     * index 0 changes, so setAdult1Email then writes to the same person.
     */
    @JsonIgnore
    public void setAdult1Name(String name) {
        if (mAccount.mAdults == null) {
            mAccount.mAdults = new AccountPerson[]{new AccountPerson()};
        }

        mAccount.mAdults[0].mName = name;
    }

    /**
     * Returns null when no adult exists yet, for example before either setter has run.
     */
    @JsonIgnore
    public String getAdult1Name() {
        if (mAccount.mAdults != null && mAccount.mAdults.length > 0) {
            return mAccount.mAdults[0].mName;
        }

        return null;
    }

    @JsonIgnore
    public void setAdult1Email(String email) {
        if (mAccount.mAdults == null) {
            mAccount.mAdults = new AccountPerson[]{new AccountPerson()};
        }

        mAccount.mAdults[0].mEmail = email;
    }

    @JsonIgnore
    public String getAdult1Email() {
        if (mAccount.mAdults != null && mAccount.mAdults.length > 0) {
            return mAccount.mAdults[0].mEmail;
        }

        return null;
    }

    @Override
    public String getId() {
        return ID;
    }

}
