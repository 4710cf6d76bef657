package com.cyrazo.android.data.model;

import com.cyrazo.android.data.newmodel.AccountPhoneNumber;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model backed by a JSON object holding Canadian area codes and a carrier list; it has a fixed id
 * and no id field.
 */
public class CarrierInformation extends Model {

    private static final String LOG_TAG = "CarrierInformation";
    private static final String ID_CARRIER_INFORMATION = "carrierInformationId";
	private static final String CANADIAN_AREA_CODES = "canadianAreaCodes";
	private static final String CANADA = "CA";
	private static final String CARRIERS = "carriers";
	private static final String CARRIER_ID = "carrierId";
	private static final String COUNTRY = "country";
	private static final String NAME = "name";
	
	/**
	 * Cached result of getCanadianCarriers; it stays null until the first call and is never
	 * refreshed afterwards.
	 */
	private List<Carrier> mCanada = null;
	
    public CarrierInformation(String jsonString) {
        super(jsonString);
    }

    public CarrierInformation(JSONObject json) {
        super(json);
    }
    
    /**
     * Get the canadian area codes.
     * @return the canadian area codes
     */
    public String[] getCanadianAreaCodes() {
    	return getStringArray(CANADIAN_AREA_CODES);
    }
    
    /**
     * Checks to see if a phone number originated in Canada or not based on the
     * area code of the phone number.
     * @param phoneNumber - Phone number to check
     * @return true if the phone number is from Canada, false if not
     */
    public boolean isCanadian(AccountPhoneNumber phoneNumber) {
    	boolean canadian = false;
    	
    	//Make sure the phone number is not null and is not an empty string.
    	if (phoneNumber != null && !StringUtils.isNullOrEmpty(phoneNumber.getPhoneNumber())) {
    		//Replace all non digits in the phone number with an empty string.
    		String phoneNumberAreaCode = phoneNumber.getPhoneNumber().replaceAll("\\D", "");
    		
    		//Make sure the length of the area code is greater than 3 (make sure the area code
    		//is actually there).
    		if (phoneNumberAreaCode.length() > 3) {
    			//Take the 3 digit area code from the phone number.
    			phoneNumberAreaCode = phoneNumberAreaCode.substring(0, 3);
    			//Get the canadian area codes.
    			final String[] canadianAreaCodes = getCanadianAreaCodes();
    			
    			//Loop through all of the canadian area codes and check if that phone numbers area
    			//code is in the list of Canadian area codes.
    			for (int i = 0; i < canadianAreaCodes.length; i++) {
    				//If a match is found, then assign canadian to true and break.
    				if (phoneNumberAreaCode.equals(canadianAreaCodes[i])) {
    					canadian = true;
    					break;
    				}
    			}
    		}
    	}
    	
    	return canadian;
    }
    
    /**
     * Get all of the Canadian carriers.
     * @return a list of carriers
     */
    public List<Carrier> getCanadianCarriers() {
    	// The list is built once from the JSON; later edits to the carriers array are not
    	// reflected in the cached list.
    	if (mCanada == null) {
    		mCanada = getCarriers(CANADA);
    	}
    	
    	return mCanada;
    }

    /**
     * Return a Carrier for a Canadian's (CA) carrier id
     * @param carrierId - The carrier id to get the carrier for
     * @return a Carrier
     */
    public Carrier getCanadianCarrier(String carrierId) {
    	// carrierId must not be null, because equals is called on it; null is returned when no
    	// carrier matches.
    	for (Carrier carrier : getCanadianCarriers()) {
    		if (carrierId.equals(carrier.getCarrierId())) {
    			return carrier;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Gets a list of carriers for a specific country, can be null to get all carriers
     * @param country - country to get carriers for
     * @return List of carriers determined by the country
     */
    private List<Carrier> getCarriers(String country) {
    	// A null country keeps every carrier; otherwise only exact, case-sensitive matches are
    	// kept.
    	final List<Carrier> carriers = new LinkedList<Carrier>();
    	
		final JSONArray carriersJsonArray = getOrCreateChildArray(CARRIERS);
		for (int i = 0; i < carriersJsonArray.length(); i++) {
			// A bad entry is logged and skipped, so one carrier missing country, carrierId or name
			// does not drop the rest.
			try {
				final JSONObject carrierObject = carriersJsonArray.getJSONObject(i);
				
				//Check the country, if the country variable is not null, and if the 
				//carrier country does not equal the country then don't add the carrier
				final String carrierCountry = carrierObject.getString(COUNTRY);
				if (country == null || country.equals(carrierCountry)) {
					final String carrierId = carrierObject.getString(CARRIER_ID);
					final String carrierName = carrierObject.getString(NAME);
					carriers.add(new Carrier(carrierId, carrierCountry, carrierName));
				}
			} catch (JSONException e) {
				//Just log the error
				LogUtils.log(LOG_TAG, e.getMessage(), e);
			}
		}
    	
		return carriers;
    }
    
	@Override
	protected String getIdFieldName() {
		// No field in the JSON holds an id; getId returns a constant key instead.
		return null;
	}

	/**
	 * Class that represents carrier information.
	 */
	public class Carrier {
		private final String mCarrierId;
		private final String mCountry;
		private final String mName;
		
		/**
		 * Creates a Carrier object.
		 * @param carrierId the carrier's ID
		 * @param country the country the carrier is from
		 * @param name the name of the carrier
		 */
		Carrier(final String carrierId, final String country, final String name) {
			mCarrierId = carrierId;
			mCountry = country;
			mName = name;
		}
		
		/**
		 * Get a carrier's id.
		 * @return a carrier's id
		 */
		public String getCarrierId() {
			return mCarrierId;
		}
		
		/**
		 * Get the country the carrier is from.
		 * @return the country the carrier is from
		 */
		public String getCountry() {
			return mCountry;
		}
		
		/**
		 * Get the name of the carrier.
		 * @return the name of a carrier
		 */
		public String getName() {
			return mName;
		}
	}
	
    @Override
    public String getId() {
        return ID_CARRIER_INFORMATION;
    }
 
    @Override
    public void setId(String id) {
        // no-op
    }

    @Override
    public void setRandomId() {
        // no-op
    }
}
