package com.cyrazo.android.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

/**
 * Used for setting up a new user to Cozi.
 */
public class CreateAccount extends Model
{
    /**
     * Request body for the new household; Jackson omits each null field when this is written out.
     */
    public static class NewAccount
    {
        @JsonProperty("name")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mName;
        
        @JsonProperty("timezone")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mTimezone;
        
        @JsonProperty("languageDesignator")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mLanguageDesignator;
        
        @JsonProperty("regionDesignator")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mRegionDesignator;
        
        @JsonProperty("adults")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public AccountPerson[] mAdults;
        
        @JsonProperty("cobrand")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mCobrand;
    }
    
    public static class AccountPerson
    {
        @JsonProperty("name")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mName;
        
        /**
         * NON_NULL never drops a primitive int, so colorIndex is always sent, as 0 when unset.
         */
        @JsonProperty("colorIndex") 
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public int mColorIndex;

        @JsonProperty("email")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mEmail;
    }
    
    /**
     * Shares its ID with CreateAccountResponse, so request and response use the same model ID.
     */
    public static final String ID = "householdSignup";
    
    public CreateAccount()
    {
        // The name starts as an empty string rather than null, so "name" is always written out.
        mAccount = new NewAccount(); // Starts off blank
        mAccount.mName = "";
        setDefaultLanguageAndRegion();
    }
    
    /**
     * Copies language and country from the device locale at construction; a locale without a
     * country gives an empty region, not null.
     */
    private void setDefaultLanguageAndRegion()
    {
        Locale defaultLocale = Locale.getDefault();
        String defaultLanguage = defaultLocale.getLanguage();
        String defaultCountry = defaultLocale.getCountry();
        mAccount.mLanguageDesignator = defaultLanguage;
        mAccount.mRegionDesignator = defaultCountry;
    }
    
    /**
     * The password is held outside the nested account and is written at the top level of the
     * request.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
    @JsonProperty("password")
    public String getPassword() {return mPassword;}
    
    @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
    @JsonProperty("password")
    public void setPassword(String password) {mPassword = password;}
    
    private String mPassword;
    
    @JsonIgnore
    public void setAdult1Name(String adult1Name)
    {
    	// Creates a one-element adults array on first use; an existing array is reused, and an
    	// empty one would throw here.
    	if (mAccount.mAdults==null)
    		mAccount.mAdults = new AccountPerson[]{new AccountPerson()};
    	
    	mAccount.mAdults[0].mName = adult1Name;
    }
    
    @JsonIgnore
    public String getAdult1Name()
    {
        // Only the first adult is read; null means no adults array or an empty one.
        AccountPerson[] adults = mAccount.mAdults;
        if (adults!=null && adults.length>0)
        {
            AccountPerson person = adults[0];
            return person.mName;
        }
        else
        {
            return null;
        }
    }
    
    @JsonIgnore
    public void setAdult1Email(String adult1Email)
    {
        // Shares the lazy one-element array with setAdult1Name, so name and email land on the same
        // person.
        if (mAccount.mAdults == null)
            mAccount.mAdults = new AccountPerson[]{new AccountPerson()};
        mAccount.mAdults[0].mEmail = adult1Email;
    }
    
    @JsonIgnore
    public String getAdult1Email()
    {
        AccountPerson[] adults = mAccount.mAdults;
        if (adults!=null && adults.length>0)
        {
            AccountPerson person = adults[0];
            return person.mEmail;
        }
        else
        {
            return null;
        }
    }
    
    @Override
    public String getId()
    {
        return ID;
    }
    
    @JsonProperty("account")
    @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
    public NewAccount mAccount;
    
    @JsonProperty("anonymousId")
    @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
    public String mAnonymousId;
}
