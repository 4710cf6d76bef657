/*
 * Keeps household phone settings as a JSON "phones" array and offers a per-member view of it. The
 * first lookup or write expands each phone entry into one AccountPhoneNumber per household member
 * listed in it, cached in mMap. After any write, getJSONObject and getJSONString rebuild the array
 * from that map, one entry per member, before serializing. The record has no id field and always
 * reports a constant id.
 */
package com.cyrazo.android.model;

import com.cyrazo.android.newmodel.AccountPhoneNumber;
import com.cyrazo.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSettings extends Model {

    private static final String LOG_TAG = "PhoneSettings";
    private static final String PHONES = "phones"; 
    private static final String ID_PHONE_SETTINGS = "phoneSettingsId";
    
    /**
     * Null until first loaded; after that it, not the JSON, is the source of phone data.
     */
    private Map<String, AccountPhoneNumber> mMap;
    
    /**
     * Once set it is never cleared, so every later serialization rebuilds the array.
     */
    private boolean mIsModified = false;
    
    public PhoneSettings(String jsonString) {
        super(jsonString);
    }
    
    public PhoneSettings(JSONObject jo) {
        super(jo);
    }

    /**
     * Example: an entry with a phone and householdMembers [a, b] yields two map entries, a and b,
     * sharing key, number, country code (default "1"), carrier and status. Entries without a phone
     * are skipped. An entry lacking householdMembers throws, is logged and is skipped whole. A
     * member listed twice keeps the last entry read.
     */
    public AccountPhoneNumber getAccountPhoneNumber(String householdMemberId) {
        if (null == mMap) {
            mMap = new HashMap<String, AccountPhoneNumber>();
            JSONArray array = getOrCreateChildArray(PHONES);
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jo = array.getJSONObject(i);
                    String phone_number = jo.optString("phone", null);
                    if (null != phone_number) {
                        String apnKey = jo.optString("phoneNumberKey");
                        String countryCode = jo.optString("countryCode", "1");
                        String carrierId = jo.optString("carrierId", null);
                        String status = jo.optString("status", null);
                        JSONArray members = jo.getJSONArray("householdMembers");
                        for (int j = 0; j < members.length(); j++) {
                            String member = members.getString(j);
                            AccountPhoneNumber apn = new AccountPhoneNumber();
                            apn.setPhoneNumberKey(apnKey);
                            apn.setPhoneNumber(phone_number);
                            apn.setCountryCode(countryCode);
                            apn.setCarrierId(carrierId);
                            apn.setStatus(status);
                            apn.setHouseholdMemberId(member);
                            mMap.put(member, apn);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.log(LOG_TAG, e.getMessage(), e);
                }
            }
        }
        return mMap.get(householdMemberId);
    }

    
    /**
     * If the map was never loaded, the existing phones are parsed first, so the next
     * serialisation keeps the other members' numbers.
     */
    public void setAccountPhoneNumber(String householdMemberId,
            AccountPhoneNumber apn) {
        mIsModified = true;
        if (null == mMap) {
            getAccountPhoneNumber(householdMemberId);
        }
        if (null == apn) {
            mMap.remove(householdMemberId);
        } else {
            mMap.put(householdMemberId, apn);
        }
        markChanged();
    }
    
    /**
     * Clears and refills the array from mMap, so members that shared an entry come back as
     * separate single-member entries, in HashMap iteration order. org.json's put drops a key whose
     * value is null.
     */
    private void updateJSONObject() {
        if (mIsModified) {
            clearChildArray(PHONES);
            JSONArray array = getOrCreateChildArray(PHONES);
            for (Map.Entry<String, AccountPhoneNumber> e : mMap.entrySet()) {
                AccountPhoneNumber apn = e.getValue();
                JSONObject jo = new JSONObject();
                try {
                    jo.put("phoneNumberKey", apn.getPhoneNumberKey());
                    jo.put("phone", apn.getPhoneNumber());
                    jo.put("countryCode", apn.getCountryCode());
                    jo.put("carrierId", apn.getCarrierId());
                    jo.put("status", apn.getStatus());
                    JSONArray members = new JSONArray();
                    members.put(e.getKey());
                    jo.put("householdMembers", members);
                    array.put(jo);
                } catch (JSONException e1) {
                    LogUtils.log(LOG_TAG, e1.getMessage(), e1);
                }
            }
        }
    }

    /**
     * Both serializers refresh the array first so pending map changes are written out.
     */
    @Override
    public JSONObject getJSONObject() {
        updateJSONObject();
        return super.getJSONObject();
    }

    @Override
    public String getJSONString() {
        updateJSONObject();
        return super.getJSONString();
    }

    @Override
    protected String getIdFieldName() {
        return null;
    }

    @Override
    public void setRandomId() {
        // Do nothing 
    }

    @Override
    public void setId(String id) {
    }

    @Override
    public String getId() {
        return ID_PHONE_SETTINGS;
    }

}
