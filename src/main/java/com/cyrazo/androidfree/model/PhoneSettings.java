/*
 * Maps household member ids to AccountPhoneNumber values stored in a 'phones' JSON array. The map
 * is built lazily on the first lookup or update, and from then on every read and write goes
 * through it. After any update, serializing through getJSONObject or getJSONString first rewrites
 * the whole array from the map. The record has a fixed id and ignores id changes.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.newmodel.AccountPhoneNumber;
import com.cyrazo.androidfree.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSettings extends Model {
    private static final String LOG_TAG = "PhoneSettings";
    private static final String ID_PHONE_SETTINGS = "phoneSettingsId";
    private static final String PHONES = "phones";

    /**
     * Null until the first lookup or update; afterwards it, not the JSON array, holds the current
     * numbers.
     */
    private Map<String, AccountPhoneNumber> mMap;
    /**
     * Stays true once set, so every later serialization rebuilds the phones array.
     */
    private boolean mIsModified = false;

    public PhoneSettings(String json) {
        super(json);
    }

    public PhoneSettings(JSONObject obj) {
        super(obj);
    }

    @Override
    protected String getIdFieldName() {
        return null;
    }

    @Override
    public void setRandomId() {
    }

    @Override
    public void setId(String id) {
    }

    @Override
    public String getId() {
        return ID_PHONE_SETTINGS;
    }

    public AccountPhoneNumber getAccountPhoneNumber(String householdMemberId) {
        if (mMap == null) {
            mMap = new HashMap<String, AccountPhoneNumber>();

            JSONArray phones = getOrCreateChildArray(PHONES);
            for (int i = 0; i < phones.length(); i++) {
                try {
                    JSONObject o = phones.getJSONObject(i);

                    // Entries without a phone value are skipped entirely.
                    String phone = o.optString("phone", null);

                    if (phone != null) {
                        // When absent, phoneNumberKey defaults to the empty string and countryCode
                        // to '1'.
                        String phoneNumberKey = o.optString("phoneNumberKey");
                        String countryCode = o.optString("countryCode", "1");
                        String carrierId = o.optString("carrierId", null);
                        String status = o.optString("status", null);

                        // A missing householdMembers array throws JSONException, so that entry is
                        // logged and skipped.
                        JSONArray members = o.getJSONArray("householdMembers");
                        // One phone entry fans out into one AccountPhoneNumber per listed member.
                        // If a member appears in several entries, the last one wins.
                        for (int j = 0; j < members.length(); j++) {
                            String memberId = members.getString(j);

                            AccountPhoneNumber number = new AccountPhoneNumber();
                            number.setPhoneNumberKey(phoneNumberKey);
                            number.setPhoneNumber(phone);
                            number.setCountryCode(countryCode);
                            number.setCarrierId(carrierId);
                            number.setStatus(status);
                            number.setHouseholdMemberId(memberId);

                            mMap.put(memberId, number);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.log(LOG_TAG, e.getMessage(), e);
                }
            }
        }

        // Returns null for a member with no number.
        return mMap.get(householdMemberId);
    }

    /**
     * A null number removes the member. If mMap has not been loaded yet, it is first read from the
     * JSON, so a later rewrite keeps the other members' entries.
     */
    public void setAccountPhoneNumber(String householdMemberId, AccountPhoneNumber number) {
        mIsModified = true;
        if (mMap == null) {
            // Called only to load mMap from the JSON; its result is ignored.
            getAccountPhoneNumber(householdMemberId);
        }
        if (number == null) {
            mMap.remove(householdMemberId);
        } else {
            mMap.put(householdMemberId, number);
        }
        markChanged();
    }

    private void updateJSONObject() {
        if (mIsModified) {
            // The array is cleared and rebuilt from mMap, one entry per member. Example: a phone
            // shared by members A and B in one entry becomes two entries, each listing a single
            // member.
            clearChildArray(PHONES);

            JSONArray phones = getOrCreateChildArray(PHONES);

            // HashMap iteration order is unspecified, so the rewritten entries can come out in a
            // different order than the original ones.
            for (Map.Entry<String, AccountPhoneNumber> entry : mMap.entrySet()) {
                AccountPhoneNumber apn = entry.getValue();

                JSONObject o = new JSONObject();
                try {
                    // In org.json, putting a null value removes the key, so a null carrier id or
                    // status is left out of the entry.
                    o.put("phoneNumberKey", apn.getPhoneNumberKey());
                    o.put("phone", apn.getPhoneNumber());
                    o.put("countryCode", apn.getCountryCode());
                    o.put("carrierId", apn.getCarrierId());
                    o.put("status", apn.getStatus());

                    JSONArray array = new JSONArray();
                    array.put(entry.getKey());
                    o.put("householdMembers", array);

                    phones.put(o);
                } catch (JSONException e) {
                    LogUtils.log(LOG_TAG, e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public JSONObject getJSONObject() {
        // Rebuilding here makes serialization through these two methods include map changes.
        updateJSONObject();
        return super.getJSONObject();
    }

    @Override
    public String getJSONString() {
        updateJSONObject();
        return super.getJSONString();
    }
}
