/*
 * Reads carrier and area-code data from one fixed-id JSON model and answers Canada-specific
 * questions about it. isCanadian reduces a phone number to its digits and matches the first three
 * against the area-code array. The carrier methods filter the carriers array by country code into
 * Carrier value objects. The Canadian carrier list is built on first request and cached in
 * mCanada, and later lookups reuse it.
 */
package com.cyrazo.data.model.old;

import com.cyrazo.data.model.AccountPhoneNumber;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarrierInformation extends OldModel {
    private static final String   LOG_TAG             = "CarrierInformation";

    private static final String   COUNTRY             = "country";

    private static final String   NAME                = "name";
    private static final String   CARRIER_ID          = "carrierId";
    private static final String   ID_CARRIER_INFORMATION = "carrierInformationId";

    private static final String   CANADIAN_AREA_CODES = "canadianAreaCodes";
    private static final String   CARRIERS            = "carriers";
    private static final String   CANADA              = "CA";

    /**
     * Cached result of getCarriers for the Canadian code; null until getCanadianCarriers first
     * runs.
     */
    private List<CarrierInformation.Carrier> mCanada           = null;

    @Override
    protected String getIdFieldName() {
        // With no id field, the id comes from getId, and setId and setRandomId ignore their input,
        // so every instance reports the same constant id.
        return null;      // This is a singleton
    }

    @Override
    public void setId(String id) {
        // Read only
    }

    @Override
    public void setRandomId() {
        // Read only
    }

    @Override
    public String getId() {
        return ID_CARRIER_INFORMATION;
    }

    public CarrierInformation(String json) {
        super(json);
    }

    public CarrierInformation(JSONObject json) {
        super(json);
    }


    public String[] getCanadianAreaCodes() {
        return this.getStringArray(CANADIAN_AREA_CODES);
    }

    public boolean isCanadian(AccountPhoneNumber number) {
        if (number == null || StringUtils.isNullOrEmpty(number.getPhoneNumber())) {
            return false;
        }

        // Get just the numbers
        final String num = number.getPhoneNumber().replaceAll("\\D", "");

        // Only numbers with more than three digits are checked, so a bare three-digit entry such
        // as "604" returns false.
        if (num.length() <= 3) {
            return false;
        }

        // For example "(604) 555-1234" is reduced above to "6045551234", giving area code "604",
        // which must then appear exactly in the area-code array.
        final String areaCode = num.substring(0, 3);

        final String[] canada = getCanadianAreaCodes();

        for (int i = 0; i < canada.length; i++) {
            if (areaCode.equals(canada[i])) {
                return true;
            }
        }

        return false;
    }


    public List<CarrierInformation.Carrier> getCanadianCarriers() {
        // Built on the first call and returned as the same list afterwards.
        if (mCanada == null) mCanada = this.getCarriers(CANADA);
        return mCanada;
    }

    public CarrierInformation.Carrier getCanadianCarrier(String carrierId) {
        // Linear search by exact carrier id; returns null when no Canadian carrier matches.
        for (CarrierInformation.Carrier carrier : getCanadianCarriers())
            if (carrierId.equals(carrier.getCarrierId()))
                return carrier;
        return null;
    }

    private List<CarrierInformation.Carrier> getCarriers(String country) {
        final List<CarrierInformation.Carrier> list = new LinkedList<CarrierInformation.Carrier>();

        final JSONArray array = this.getOrCreateChildArray(CARRIERS);
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject obj = array.getJSONObject(i);
                final String c = obj.getString(COUNTRY);
                // A null country keeps every entry; otherwise the country must match exactly, e.g.
                // "CA".
                if (country == null || country.equals(c)) {
                    final String carrierId = obj.getString(CARRIER_ID);
                    final String name = obj.getString(NAME);
                    list.add(new CarrierInformation.Carrier(carrierId, c, name));
                }
            } catch (JSONException e) {
                // getString throws when a key is absent, so an entry lacking country, carrierId or
                // name is logged and skipped while the loop goes on.
                LogUtils.log(LOG_TAG, e.getMessage(), e);
            }
        }
        return list;
    }

    /**
     * Immutable carrier record; as a non-static inner class each instance also holds a reference
     * to its enclosing CarrierInformation.
     */
    public class Carrier {
        private final String mCarrierId;
        private final String mCountry;
        private final String mName;

        Carrier(String carrierId, String country, String name) {
            this.mCarrierId = carrierId;
            this.mCountry = country;
            this.mName = name;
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

    }

}
