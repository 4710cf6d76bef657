/*
 * Wraps a subscription event as a JSON-backed Model holding a product, a subscription id and a
 * provider, with the product, the subscription id and the raw purchase data nested under a details
 * object. An event is either parsed back from JSON or built from a Purchase. In the latter case
 * the SKU becomes the product, the developer payload becomes the subscription id, and the order,
 * package, state, SKU, time and token values are copied into an eventData object inside details.
 * The getters read product and subscription id from details and the provider from the top level.
 */
package com.cyrazo.android.data.model;

import com.cyrazo.data.model.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionEvent extends Model {

    private static final String EVENT_ID = "eventId";
    private static final String SUBSCRIPTION_PRODUCT = "subscriptionProduct";
    private static final String PROVIDER = "provider";
    private static final String DETAILS = "details";
    private static final String SUBSCRIPTION_ID = "subscriptionId";
    private static final String EVENT_DATA = "eventData";
    private static final String PURCHASE_STATE = "purchaseState";
    private static final String PURCHASE_TIME = "purchaseTime";
    private static final String PURCHASE_TOKEN = "purchaseToken";
    private static final String ORDER_ID = "orderId";
    private static final String PRODUCT_ID = "productId";
    private static final String PACKAGE_NAME = "packageName";

    public SubscriptionEvent(JSONObject json) {
        super(json);
    }

    public SubscriptionEvent(String jsonString) {
        super(jsonString);
    }

    /**
     * The setters run first so that details holds the product and subscription id before eventData
     * is attached; the provider is fixed to "google" for every purchase-built event.
     */
    public SubscriptionEvent(Purchase purchase) {
        setProduct(purchase.getSku());
        setSubscriptionId(purchase.getDeveloperPayload());
        setProvider("google");
        
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(ORDER_ID, purchase.getOrderId());
            eventData.put(PACKAGE_NAME, purchase.getPackageName());
            eventData.put(PURCHASE_STATE, purchase.getPurchaseState());
            eventData.put(PRODUCT_ID, purchase.getSku());
            eventData.put(PURCHASE_TIME, purchase.getPurchaseTime());
            eventData.put(PURCHASE_TOKEN, purchase.getToken());
            // If there is no details object, org.json throws JSONException here; it is caught
            // below and only printed, so the event is kept without eventData.
            getJSONObject().getJSONObject(DETAILS).put(EVENT_DATA, eventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getIdFieldName() {
        return EVENT_ID;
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
    
    private void setSubscriptionId(String subscriptionId) {
        set(DETAILS, SUBSCRIPTION_ID, subscriptionId);
    }

    private void setProvider(String provider) {
        set(PROVIDER, provider);        
    }

    public String getProvider() {
        return getString(PROVIDER);
    }
}
