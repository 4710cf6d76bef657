/*
 * Holds one phone number on an account: its key, number, country code, carrier id, verification
 * status and household member id, along with the key names and the known status strings. The
 * country code starts as "1", and changing the number to a different value resets the status so
 * that an earlier verification result does not stay with the new number.
 */
package com.cyrazo.androidfree.model;

public class AccountPhoneNumber {
    private String mPhoneNumberKey = null;
    private String mPhone = null;
    private String mCountryCode = null;
    private String mCarrierId = null;
    private String mStatus = null;
    private String mHouseholdmember = null;
    
    /**
     * Key names for each field, visible only within the model package.
     */
    static final String PHONE_NUMBER_KEY = "phoneNumberKey";
    static final String PHONE = "phone";
    static final String COUNTRY_CODE = "countryCode";
    static final String CARRIER_ID = "carrierId";
    static final String STATUS = "status";
    static final String HOUSEHOLD_MEMBERS = "householdMembers";
    
    // pending: before a validation
    public static final String STATUS_PENDING = "PENDINGVERIFICATION"; 
    // ok: after validation. 
    public static final String STATUS_OK = "OK"; 
    // validation has failed: cozi failed; carrier failed; carrier reported that the code was not sent because the number is blocked or landline
    public static final String STATUS_CARRIER_BLOCKED = "CARRIERBLOCKED"; 
    public static final String STATUS_COZI_ERROR = "COZIERROR"; 
    public static final String STATUS_CARRIER_ERROR = "CARRIERERROR"; 
    public static final String STATUS_CARRIER_ACCOUNT_ERROR = "CARRIERACCOUNTERROR"; 
    public static final String STATUS_UNKNOWN_ERROR = "UNKNOWNERROR"; 
    
    public static final String STATUS_UNDELIVERABLE_NUMBER = "UNDELIVERABLENUMBER";
    public static final String STATUS_OPT_OUT = "OPTOUT";
    public static final String STATUS_UNSUPPORTED_CARRIER = "UNSUPPORTEDCARRIER";
            
    /**
     * Every new instance starts with country code "1"; a later setCountryCode call replaces it.
     */
    public AccountPhoneNumber() {
        setCountryCode("1");
    }
    
    public String getPhoneNumberKey() {
        return mPhoneNumberKey;
    }

    public void setPhoneNumberKey(String key) {
        mPhoneNumberKey = key;
    }

    public String getPhoneNumber() {
        return mPhone;
    }

    public void setPhoneNumber(String number) {
        // Status is cleared only when a number was already set and the new one differs. For
        // example, "5551234" followed by "5551235" resets the status to null, and so does passing
        // null over an existing number. Setting the first number on a fresh object, or setting the
        // same number again, keeps the current status.
        if (mPhone != null && !mPhone.equals(number)){
            mStatus = null;
        }
        mPhone = number;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String code) {
        mCountryCode = code;
    }

    public String getCarrierId() {
        return mCarrierId;
    }

    public void setCarrierId(String carrierId) {
        mCarrierId = carrierId;
    }
    
    /**
     * Any string is stored as given; nothing checks it against the STATUS_ constants.
     */
    public void setStatus(String status){
        mStatus = status;
    }
    
    public String getStatus(){
        return mStatus;
    }
    
    public String getHouseHoldMemberId(){
        return mHouseholdmember;
    }
    public void setHouseHoldMembeId(String id){
        mHouseholdmember = id;
    }
}
