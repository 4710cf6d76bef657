/*
 * A plain holder for one account phone number: its key, digits, country code, carrier,
 * verification status and linked household member. The string constants name the fields and the
 * status values this data uses. Nothing here converts to or from JSON.
 */
package com.cyrazo.androidfree.newmodel;

public class AccountPhoneNumber {
    public static final String PHONE_NUMBER_KEY = "phoneNumberKey";
    public static final String PHONE = "phone";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String CARRIER_ID = "carrierId";
    public static final String HOUSEHOLD_MEMBERS = "householdMembers";
    public static final String STATUS = "status";

    public static final String STATUS_OPT_OUT = "OPTOUT";
    public static final String STATUS_PENDING = "PENDINGVERIFICATION";
    public static final String STATUS_OK = "OK";
    public static final String STATUS_UNDELIVERABLE_NUMBER = "UNDELIVERABLENUMBER";
    public static final String STATUS_CARRIER_ACCOUNT_ERROR = "CARRIERACCOUNTERROR";
    public static final String STATUS_CARRIER_BLOCKED = "CARRIERBLOCKED";
    public static final String STATUS_UNSUPPORTED_CARRIER = "UNSUPPORTEDCARRIER";
    public static final String STATUS_CARRIER_ERROR = "CARRIERERROR";
    public static final String STATUS_COZI_ERROR = "COZIERROR";
    public static final String STATUS_UNKNOWN_ERROR = "UNKNOWNERROR";

    private String mPhoneNumberKey = null;
    private String mPhone = null;
    private String mCountryCode = null;
    private String mCarrierId = null;
    /**
     * Null until setStatus is called, and reset to null when setPhoneNumber changes an existing
     * number.
     */
    private String mStatus = null;
    private String mHouseholdMemberId = null;

    public AccountPhoneNumber() {
        // New instances default to country code "1", which setCountryCode can replace.
        setCountryCode("1");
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

    public void setPhoneNumber(String phone) {
        // a changed number invalidates the previous verification status
        if (mPhone != null && !mPhone.equals(phone))
            mStatus = null;
        this.mPhone = phone;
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
        this.mCarrierId = carrierId;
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
        this.mHouseholdMemberId = householdMemberId;
    }
}
