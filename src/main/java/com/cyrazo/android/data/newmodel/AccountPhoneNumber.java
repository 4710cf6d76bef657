package com.cyrazo.android.data.newmodel;

/**
 * 
 * Represents the Account Phone Number Object from the New COZI REST API
 * 
 *
 */
public class AccountPhoneNumber
{


    /**
     * The key for the collection
     */
	private String mPhoneNumberKey = null;
	
    /**
     * The variable is mapped to "phone" attribute on the REST API object model.
     */
    private String mPhone = null;
    
    /**
     * The variable is mapped to "countryCode" attribute on the REST API object model.
     */
    private String mCountryCode = null;
    
    /**
     * The variable is mapped to "carrierId" attribute on the REST API object model.
     */
    private String mCarrierId = null;
    
    /**
     * The variable is mapped to "status" attribute on the REST API object model.
     */
    private String mStatus = null;
    
    /**
     * Id of the household member this phone number belongs to.
     */
    private String mHouseholdMemberId = null;
    
	/**
	 * Verification status values of the phone number. Anything other than OK or pending
	 * is treated as an error.
	 */
	public static final String STATUS_OK = "OK";
	/**
	 * Status strings are compared as exact values; anything other than OK or pending counts as an
	 * error.
	 */
	public static final String STATUS_PENDING = "PENDINGVERIFICATION";
	public static final String STATUS_UNSUPPORTED_CARRIER = "UNSUPPORTEDCARRIER";
	public static final String STATUS_CARRIER_ERROR = "CARRIERERROR";
	public static final String STATUS_CARRIER_ACCOUNT_ERROR = "CARRIERACCOUNTERROR";
	public static final String STATUS_CARRIER_BLOCKED = "CARRIERBLOCKED";
	public static final String STATUS_COZI_ERROR = "COZIERROR";
	public static final String STATUS_UNKNOWN_ERROR = "UNKNOWNERROR";
	public static final String STATUS_UNDELIVERABLE_NUMBER = "UNDELIVERABLENUMBER";
	public static final String STATUS_OPT_OUT = "OPTOUT";


	/**
	 * Attribute key names for the REST object, kept next to the fields they map to.
	 */
	public static final String PHONE_NUMBER_KEY = "phoneNumberKey";
	public static final String PHONE = "phone";
	public static final String COUNTRY_CODE = "countryCode";
	public static final String CARRIER_ID = "carrierId";
	public static final String STATUS = "status";
	public static final String HOUSEHOLD_MEMBERS= "householdMembers";

	
	
	/**
	 * Every new number starts with country code "1"; callers only need to set it for other
	 * countries.
	 */
	public AccountPhoneNumber()
	{
		//set default country code to US
		this.setCountryCode("1");
	}

	public String getPhoneNumberKey() {
		return mPhoneNumberKey;
	}

	public void setPhoneNumberKey(String phoneNumberKey) {
		this.mPhoneNumberKey = phoneNumberKey;
	}

    public String  getPhoneNumber()
    {
        return(mPhone);
    }

    public void  setPhoneNumber(String number)
    {
    	//if we are changing the value of the phone number we must reset the verification status
    	if(this.mPhone != null)
    	{
        	// A changed number clears the status, so a stale verification never carries over. The
        	// first assignment, or setting the same value again, keeps the status; setting null
        	// from a non-null value also clears it.
        	if(!this.mPhone.equals(number))
        		this.mStatus = null;
    	}
    	this.mPhone = number;
    }

    public String getCountryCode()
    {
        return(mCountryCode);
    }

    public void setCountryCode(String code)
    {
        this.mCountryCode = code;
    }
    
    
    public String getCarrierId()
    {
        return(this.mCarrierId);
    }
    public void setCarrierId(String id)
    {
        this.mCarrierId = id;
    }
    
    public void setStatus(String status)
    {
    	this.mStatus = status;
    }
    
    public String getStatus()
    {
    	return this.mStatus;
    }

	public String getHouseholdMemberId() {
		return mHouseholdMemberId;
	}

	public void setHouseholdMemberId(String householdMemberId) {
		this.mHouseholdMemberId = householdMemberId;
	}
}
