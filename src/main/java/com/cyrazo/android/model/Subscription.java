/*
 * Reads a user's subscription record from JSON, keyed by "subscriptionId", and turns raw fields
 * into decisions. Missing values get defaults: no status counts as active, no entitlement counts
 * as gold, and pending confirmation defaults to true. The failure text carries a response code
 * before its first "|", which getSubscriptionFailureResponseCode extracts.
 */
package com.cyrazo.android.model;

import com.cyrazo.android.util.StringUtils;

import org.json.JSONObject;

public class Subscription extends Model {
    private static final String SUBSCRIPTION_ID = "subscriptionId";
    private static final String SUBSCRIPTION_PRODUCT = "subscriptionProduct";
    private static final String SUBSCRIPTION_STATUS = "subscriptionStatus";
    private static final String ENTITLEMENT_ID = "entitlementId";
    private static final String STATUS_PENDING_CONFIRMATION = "statusPendingConfirmation";
    private static final String PRODUCT_PROVIDER = "productProvider";
    private static final String COZI_GOLD_ENTITLEMENT = "cozi_gold";
    private static final String SUBSCRIPTION_INFORMATION_URL = "subscriptionInformationUrl";
    private static final String SUBSCRIPTION_FAILURE = "subscribeFailure";

    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_EXPIRED = "expired";
    public static final String STATUS_CANCELED = "canceled";

    public Subscription(JSONObject jsonObject) {
        super(jsonObject);
    }

    public Subscription(String json) {
        super(json);
    }

    public Subscription() {
        super();
    }

    @Override
    public void setId(String id) {
        super.setId(id);
    }

    public String getProduct() {
        return getString(SUBSCRIPTION_PRODUCT);
    }

    public void setProduct(String product) {
        set(SUBSCRIPTION_PRODUCT, product);
    }

    private String getEntitlementId() {
        return getString(ENTITLEMENT_ID);
    }

    public boolean isGoldSubscription() {
        // A null or empty entitlement counts as gold, as does an exact match with the gold
        // entitlement constant.
        return StringUtils.isNullOrEmpty(getEntitlementId()) || getEntitlementId().equals(COZI_GOLD_ENTITLEMENT);
    }

    public String getStatus() {
        String status = getString(SUBSCRIPTION_STATUS);
        // An absent status is reported as active, so isActive is true for records that lack one.
        return status == null ? STATUS_ACTIVE : status;
    }

    public boolean isActive() {
        return STATUS_ACTIVE.equals(getStatus());
    }

    public boolean getStatusPendingConfirmation() {
        // A missing field reads as true, so the subscription is treated as pending until the
        // record says otherwise.
        return getBoolean(STATUS_PENDING_CONFIRMATION, true);
    }

    public String getProductProvider() {
        return getString(PRODUCT_PROVIDER);
    }

    public String getInformationUrl() {
        return getString(SUBSCRIPTION_INFORMATION_URL);
    }

    public String getSubscriptionFailure() {
        return getString(SUBSCRIPTION_FAILURE);
    }

    public String getSubscriptionFailureResponseCode() {
        String failure = getString(SUBSCRIPTION_FAILURE);
        if (failure != null) {
            // split takes a regex, so the pipe is escaped. For "E1|card", items[0] is "E1"; text
            // with no pipe comes back whole; a lone "|" splits to an empty array and the method
            // returns null.
            String[] items = failure.split("\\|");

            if (items.length > 0) return items[0];
        }
        return null;
    }

    @Override
    protected String getIdFieldName() {
        return SUBSCRIPTION_ID;
    }
}
