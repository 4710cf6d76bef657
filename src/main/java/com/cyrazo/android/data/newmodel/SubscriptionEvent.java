/*
 * Builds a JSON record of a store purchase. The Purchase constructor assigns a fresh UUID event
 * id, takes the product from the sku and the subscription id from the developer payload, sets the
 * provider to "google", and wraps the raw purchase fields in an EventData. The no-argument
 * constructors let Jackson create empty instances, and an event built that way has no eventData,
 * which is then omitted from the output.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.data.model.Purchase;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Subscription event describing a purchase.
 */
public class SubscriptionEvent extends Model {

    private String mEventId;
    private String mSubscriptionProduct;
    private String mSubscriptionId;
    private String mProvider;
    private EventData mEventData;

    public SubscriptionEvent() { }

    public SubscriptionEvent(Purchase purchase) {
        // A new id is drawn on every call, so two events built from the same purchase have
        // different eventIds.
        setId(UUID_GENERATOR.getUUID().toString());
        setProduct(purchase.getSku());
        // The subscription id is read from the purchase's developer payload, not from any purchase
        // id.
        setSubscriptionId(purchase.getDeveloperPayload());
        setProvider("google");
        // Assigned directly because this class has no setter for eventData.
        mEventData = new EventData(purchase);
    }

    @Override
    @JsonProperty("eventId")
    public String getId() {
        return mEventId;
    }

    @JsonProperty("eventId")
    public void setId(String eventId) {
        this.mEventId = eventId;
    }

    @JsonProperty("subscriptionProduct")
    public String getProduct() { return mSubscriptionProduct; }

    @JsonProperty("subscriptionProduct")
    public void setProduct(String product) { mSubscriptionProduct = product; }

    @JsonProperty("subscriptionId")
    public String getSubscriptionId() { return mSubscriptionId; }

    @JsonProperty("subscriptionId")
    public void setSubscriptionId(String subscriptionId) { mSubscriptionId = subscriptionId; }

    @JsonProperty("provider")
    public String getProvider() { return mProvider; }

    @JsonProperty("provider")
    public void setProvider(String provider) { mProvider = provider; }

    /**
     * NON_NULL omits eventData for events made with the no-argument constructor.
     */
    @JsonProperty("eventData")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public EventData getEventData() { return mEventData; }

    /**
     * A nested copy of the purchase fields; mProductId repeats the sku that the outer event also
     * stores as subscriptionProduct.
     */
    public static class EventData extends Model {
        @JsonProperty("orderId")
        public String mOrderId;
        @JsonProperty("packageName")
        public String mPackageName;
        @JsonProperty("purchaseState")
        public int mPurchaseState;
        @JsonProperty("productId")
        public String mProductId;
        @JsonProperty("purchaseTime")
        public long mPurchaseTime;
        @JsonProperty("purchaseToken")
        public String mPurchaseToken;

        public EventData() { }

        public EventData(Purchase purchase) {
            mOrderId = purchase.getOrderId();
            mPackageName = purchase.getPackageName();
            mPurchaseState = purchase.getPurchaseState();
            mProductId = purchase.getSku();
            mPurchaseTime = purchase.getPurchaseTime();
            mPurchaseToken = purchase.getToken();
        }

        /**
         * The order id serves as the id and is ignored by Jackson, since it is already written
         * under orderId.
         */
        @Override
        @JsonIgnore
        public String getId() {
            return mOrderId;
        }
    }
}
