/*
 * Parses a purchase JSON string once, in the constructor, into immutable fields that are exposed
 * through plain getters.
 */
package com.cyrazo.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase read from the JSON the billing library hands over (its original JSON).
 */
public class Purchase {
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String originalJson) throws JSONException {
        // Throws JSONException when the text is not a JSON object; absent keys do not throw.
        JSONObject o = new JSONObject(originalJson);
        // The opt getters fall back to an empty string, 0 or 0L for missing keys, so the String
        // getters never return null.
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Reads token first and uses purchaseToken only when token is absent; with neither key,
        // the token is empty.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }
}
