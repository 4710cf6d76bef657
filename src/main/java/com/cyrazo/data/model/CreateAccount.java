package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

/**
 * JSON object definition: Create account model.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateAccount extends Model
{
    /**
     * Constant: Create account id.
     */
    public static final String ID = "householdSignup";

    /**
     * Gets the create account id.
     *
     * @return ID
     */
    @Override
    public String getId()
    {
        // This constant id keys the signup payload in the store.
        return ID;
    }


    /**
     * New account data.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class NewAccount
    {
        /**
         * Account adults; the first one is the account creator.
         */
        @JsonProperty("adults")
        public AccountPerson[] mAdults;

        /**
         * Cobrand.
         */
        @JsonProperty("cobrand")
        public String mCobrand;

        /**
         * Language designator.
         */
        @JsonProperty("languageDesignator")
        public String mLanguageDesignator;

        /**
         * Region designator.
         */
        @JsonProperty("regionDesignator")
        public String mRegionDesignator;

        /**
         * Timezone.
         */
        @JsonProperty("timezone")
        public String mTimezone;

        @JsonProperty("name")
        public String mName;
    }

    @JsonProperty("account")
    public NewAccount mAccount;

    /**
     * User anonymous id.
     */
    @JsonProperty("anonymousId")
    public String mAnonymousId;

    /**
     * Password - optional (can be accessed as property).
     */
    private String mPassword;

    /**
     * The name is set to an empty string, not null, so NON_NULL still writes it. Language and
     * region come from the device default locale at construction time.
     */
    public CreateAccount()
    {
        super();
        mAccount = new NewAccount();
        mAccount.mName ="";
        setDefaultLanguageAndRegion();
    }

    private void setDefaultLanguageAndRegion()
    {
        Locale locale = Locale.getDefault();
        // ISO codes, e.g. "en" and "US"; the country may be an empty string when the locale has
        // none.
        mAccount.mLanguageDesignator = locale.getLanguage();
        mAccount.mRegionDesignator = locale.getCountry();
    }

    @JsonProperty("password")
    public String getPassword()
    {
        return mPassword;
    }

    @JsonProperty("password")
    public void setPassword(String newPassword)
    {
        mPassword = newPassword;
    }

    /**
     * Account person.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class AccountPerson
    {
        @JsonProperty("colorIndex")
        public int mColorIndex;

        @JsonProperty("email")
        public String mEmail;

        @JsonProperty("name")
        public String mName;
    }

    /**
     * Sets the account creator pre-determined color index (1).
     */
    @JsonIgnore
    private void setCreatorWithNonzeroColorIdx()
    {
        // The creator is always at index 0. When the array is null or empty, a one-element array
        // is made; otherwise only the color is set, leaving the other adults alone.
        if (mAccount.mAdults == null || mAccount.mAdults.length <= 0)
        {
            AccountPerson adult = new AccountPerson();
            adult.mColorIndex = 1;
            mAccount.mAdults = new AccountPerson[1];
            mAccount.mAdults[0] = adult;
        }
        else
        {
            mAccount.mAdults[0].mColorIndex = 1;
        }
    }

    /**
     * Sets account 1 name.
     * @param newName The name.
     */
    @JsonIgnore
    public void setAdult1Name(String newName)
    {
        // Must run first, because index 0 may not exist yet.
        setCreatorWithNonzeroColorIdx();
        mAccount.mAdults[0].mName = newName;
    }

    /**
     * Adult 1 name.
     * @return Adult 1 name.
     */
    @JsonIgnore
    public String getAdult1Name()
    {
        // Read only: returns null with no adults and never creates one.
        String output = null;
        if (mAccount.mAdults != null && mAccount.mAdults.length > 0)
        {
            output = mAccount.mAdults[0].mName;
        }

        return output;
    }

    /**
     * Sets account 1 email.
     * @param newEmail The email.
     */
    @JsonIgnore
    public void setAdult1Email(String newEmail)
    {
        // Same ordering rule as setAdult1Name.
        setCreatorWithNonzeroColorIdx();
        mAccount.mAdults[0].mEmail = newEmail;
    }

    /**
     * Adult 1 email.
     * @return Adult 1 email.
     */
    @JsonIgnore
    public String getAdult1Email()
    {
        String output = null;
        if (mAccount.mAdults != null && mAccount.mAdults.length > 0)
        {
            output = mAccount.mAdults[0].mEmail;
        }

        return output;
    }
}
