/*
 * Wraps a JSON carrier-information document and answers questions about Canadian phone numbers and
 * carriers. Area codes come from a string array, and carriers from a "carriers" array of objects,
 * each read into a Carrier holding id, country and name. The Canadian carrier list is built on
 * first request and cached in mCanada, so changes made to the JSON after that are not reflected.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.newmodel.AccountPhoneNumber;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarrierInformation extends Model {

    private static final String LOG_TAG = "CarrierInformation";
    
    private static final String ID_CARRIER_INFORMATION = "carrierInformationId";
    
    private static final String CARRIERS = "carriers";
    private static final String COUNTRY = "country";
    private static final String CARRIER_ID = "carrierId";
    private static final String NAME = "name";
    
    private static final String CANADA = "CA";
    
    private static final String CANADIAN_AREA_CODES = "canadianAreaCodes";
    
    private List<Carrier> mCanada = null;
    
    public CarrierInformation(String value) {
        super(value);
    }

    public CarrierInformation(JSONObject value) {
        super(value);
    }

    /**
     * The document is singular, so its id is a constant, and setRandomId and setId do nothing.
     */
    @Override
    public String getId() {
        return ID_CARRIER_INFORMATION;
    }

    @Override
    public void setRandomId() {
    }

    @Override
    public void setId(String id) {
    }

    @Override
    protected String getIdFieldName() {
        return null;
    }
    
    public String[] getCanadianAreaCodes() {
        return getStringArray(CANADIAN_AREA_CODES);
    }
    
    public boolean isCanadian(AccountPhoneNumber phoneNum) {
        boolean result = false;
        
        if (phoneNum != null &&
            !StringUtils.isNullOrEmpty(phoneNum.getPhoneNumber())) {
            // Every non-digit is stripped and the first three digits are taken as the area code;
            // for example "(604) 555-0199" becomes "6045550199", giving area code "604". A number
            // with three or fewer digits is never treated as Canadian.
            String num = phoneNum.getPhoneNumber().replaceAll("\\D", "");
            if (num.length() > 3) {
                String areaCode = num.substring(0, 3);

                String[] areaCodes = getCanadianAreaCodes();
                
                for (int i = 0; i < areaCodes.length; i++) {
                    if (areaCode.equals(areaCodes[i])) {
                        result = true;
                        break;
                    }
                }
            }
        }
        
        return result;
    }
        
    public List<Carrier> getCanadianCarriers() {
        // The first call filters the carriers array for country "CA", and later calls return the
        // same list.
        if (mCanada == null) {
            mCanada = getCarriers(CANADA);
        }
        return mCanada;
    }
    
    public Carrier getCanadianCarrier(String id) {
        List<Carrier> carriers = getCanadianCarriers();
        Carrier carrier = null;
        
        for(Carrier c : carriers) {
            // id must not be null because equals is called on it; when no carrier matches, null is
            // returned.
            if (id.equals(c.getCarrierId())) {
                carrier = c;
                break;
            }
        }
        
        return carrier;
    }
        
    private List<Carrier> getCarriers(String country) {
        List<Carrier> carriers = new LinkedList<Carrier>();
        
        // Read carriers from the carriers array
        JSONArray cArray = getOrCreateChildArray(CARRIERS);

        // An entry missing country, carrierId or name makes getString throw; it is logged and
        // skipped, so the list can be shorter than the array. A null country keeps every readable
        // entry.
        for(int i=0; i<cArray.length(); i++) {

            try {
                JSONObject carrier = cArray.getJSONObject(i);
                
                String c = carrier.getString(COUNTRY);
                if (country == null || country.equals(c)) {
                    String carrierCode = carrier.getString(CARRIER_ID);
                    String name = carrier.getString(NAME);
                    carriers.add(new Carrier(carrierCode, c, name));
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, e.getMessage(), e);
            }
        }

        return carriers;
    }
        
    public class Carrier {
        
        private String mCarrierId;
        private String mCountry;
        private String mName;
        
        Carrier(String carrierId, String country, String name) {
            mCarrierId = carrierId;
            mCountry = country;
            mName = name;
        }

        public String getCarrierId() {
            return mCarrierId;
        }

        public String getCountry() {
            return mCountry;
        }

        public String getName() {
            return mName;
        }
        
    };
}
