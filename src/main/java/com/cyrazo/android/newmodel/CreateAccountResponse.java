package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.CreateAccount;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Photo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply to the household signup, holding the auth value, the created account and its
 * configuration.
 */
public class CreateAccountResponse extends Model
{
    public static class ExistingAccount
    {
        @JsonProperty("accountId")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mAccountId;
        
        @JsonProperty("name")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mName;
        
        @JsonProperty("timezone")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mTimezone;
        
        @JsonProperty("postalCode")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mPostalCode;
        
        @JsonProperty("languageDesignator")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mLanguageDesignator;
        
        @JsonProperty("regionDesignator")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mRegionDesignator;
        
        /**
         * Primitive fields are never skipped by NON_NULL; a missing colorIndex reads as 0.
         */
        @JsonProperty("colorIndex")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public int mColorIndex;
        
        @JsonProperty("creationDate")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mCreationDate;

        /**
         * A missing eulaCoppaAccepted reads as false, since the field is a primitive boolean.
         */
        @JsonProperty("eulaCoppaAccepted")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public boolean mEulaCoppaAccepted;

        @JsonProperty("adults")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public CreateAccount.AccountPerson[] mAdults;
        
        @JsonProperty("others")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public CreateAccount.AccountPerson[] mOthers;
        
        @JsonProperty("photo")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public Photo mPhoto;

        @JsonProperty("cobrand")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mCobrand;
    }
    
    public static class HouseholdConfig
    {
        @JsonProperty("lookAndFeel")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String[] mLookAndFeel;
        
        /**
         * Both ad flags are primitives, so absent values read as false.
         */
        @JsonProperty("suppressMobileAds")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public boolean mSuppressMobileAds;
        
        @JsonProperty("suppressAds")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public boolean mSuppressAds;
        
        @JsonProperty("skin")
        @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
        public String mSkin;
    }
    
    /**
     * Same ID as CreateAccount, so the reply is stored under the request's model ID.
     */
    public static final String ID = "householdSignup";
    
    public CreateAccountResponse() {};

    @Override
    public String getId()
    {
        return ID;
    }
    
    @JsonProperty("auth")
    @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
    public String mAuth;
    
    @JsonProperty("account")
    @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
    public ExistingAccount mAccount;
    
    @JsonProperty("householdConfig")
    @JsonInclude(JsonInclude.Include.NON_NULL) // If the client sends us null or it is missing, do not report it
    public HouseholdConfig mHouseholdConfig;
}
