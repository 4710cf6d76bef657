/*
 * Holds one phone number with its key, country code, carrier, status and owning member. The status
 * is cleared whenever the number is changed to a different value.
 */
package com.cyrazo.data.model;

public class AccountPhoneNumber {
    private String mPhoneNumberKey = null;
    private String mPhone = null;
    private String mCountryCode = null;
    private String mCarrierId = null;
    /**
     * Cleared by setPhoneNumber whenever the number changes.
     */
    private String mStatus = null;
    private String mHouseholdMemberId = null; // the person associated to this number.
    
    public AccountPhoneNumber() {
        // Every new instance starts with country code "1"; callers replace it with setCountryCode.
        setCountryCode("1"); // default country code of 1
    }
    
    public String getPhoneNumberKey() {
        return mPhoneNumberKey;
    }

    public void setPhoneNumberKey(String phoneNumberKey) {
        this.mPhoneNumberKey = phoneNumberKey;
    }
    
    public String getPhoneNumber() {
        return mPhone;
    }
    
    public void setPhoneNumber(String p) {
        // The first assignment, from null, keeps the status, and so does setting the same value
        // again. Changing "555" to "556", or to null, clears it.
        if (mPhone != null && !mPhone.equals(p)) {
            // reset the status when the phone number is being changed
            mStatus = null;
        }
        mPhone = p;
    }
    
    public String getCountryCode() {
        return mCountryCode;
    }
    
    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }
    
    public String getCarrierId() {
        return mCarrierId;
    }
    
    public void setCarrierId(String carrierId) {
        mCarrierId = carrierId;
    }
   
    public void setStatus(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getHouseholdMemberId() {
        return mHouseholdMemberId;
    }
    
    public void setHouseholdMemberId(String householdMemberId) {
        mHouseholdMemberId = householdMemberId;
    }
    


}
