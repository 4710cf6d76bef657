/*
 * Builds the event record for a store purchase, or wraps one read from JSON. The Purchase
 * constructor writes product and subscription id under "details", fixes the provider to "google",
 * and nests the raw purchase fields as "eventData" inside "details". The getters read the same
 * paths back.
 */
package com.cyrazo.android.model;

import com.cyrazo.data.model.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionEvent extends Model {
    private static final String EVENT_ID = "eventId";
    private static final String SUBSCRIPTION_ID = "subscriptionId";
    private static final String SUBSCRIPTION_PRODUCT = "subscriptionProduct";
    private static final String ORDER_ID = "orderId";
    private static final String PACKAGE_NAME = "packageName";
    private static final String PURCHASE_STATE = "purchaseState";
    private static final String PRODUCT_ID = "productId";
    private static final String PURCHASE_TIME = "purchaseTime";
    private static final String PURCHASE_TOKEN = "purchaseToken";
    private static final String DETAILS = "details";
    private static final String PROVIDER = "provider";
    private static final String EVENT_DATA = "eventData";

    public SubscriptionEvent(JSONObject object) {
        super(object);
    }

    public SubscriptionEvent(String jsonString) {
        super(jsonString);
    }

    public SubscriptionEvent(Purchase purchase) {
        super();

        setProduct(purchase.getSku());
        // The purchase's developer payload is stored as the subscription id.
        setSubscriptionId(purchase.getDeveloperPayload());
        setProvider("google");

        JSONObject eventData = new JSONObject();

        try {
            //Set Event Data
            eventData.put("orderId", purchase.getOrderId());
            eventData.put("packageName", purchase.getPackageName());
            eventData.put("purchaseState", purchase.getPurchaseState());
            eventData.put("productId",purchase.getSku());
            eventData.put("purchaseTime", purchase.getPurchaseTime());
            eventData.put("purchaseToken", purchase.getToken());

            //Store Event Data into Details Object
            getJSONObject().getJSONObject(DETAILS).put(EVENT_DATA, eventData);
        }
        catch (JSONException e) {
            // A JSON failure is only printed; the constructor still returns an event, but without
            // eventData.
            e.printStackTrace();
        }
    }

    public String getProduct() {
        return getString(DETAILS, SUBSCRIPTION_PRODUCT);
    }

    private void setProduct(String product) {
        set(DETAILS, SUBSCRIPTION_PRODUCT, product);
    }

    public String getSubscriptionId() {
        return getString(DETAILS, SUBSCRIPTION_ID);
    }

    private void setSubscriptionId(String uid) {
        set(DETAILS, SUBSCRIPTION_ID, uid);
    }

    private void setProvider(String provider) {
        set(PROVIDER, provider);
    }

    public String getProvider() {
        return getString(PROVIDER);
    }

    @Override
    protected String getIdFieldName() {
        return EVENT_ID;
    }
}
