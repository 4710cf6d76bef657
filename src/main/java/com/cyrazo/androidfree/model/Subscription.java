/*
 * Reads a subscription record held as JSON through the Model accessors, keyed by the string
 * constants below, with the subscription id as its id field. Callers get the product, status,
 * provider, information URL and failure details. Absent fields resolve to defaults in getStatus,
 * getStatusPendingConfirmation and isGoldSubscription.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.StringUtils;

import org.json.JSONObject;

public class Subscription extends Model {
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_CANCELED = "canceled";
    public static final String STATUS_EXPIRED = "expired";

    private static final String SUBSCRIPTION_PRODUCT = "subscriptionProduct";
    private static final String ENTITLEMENT_ID = "entitlementId";
    private static final String COZI_GOLD_ENTITLEMENT = "cozi_gold";
    private static final String SUBSCRIPTION_STATUS = "subscriptionStatus";
    private static final String STATUS_PENDING_CONFIRMATION = "statusPendingConfirmation";
    private static final String PRODUCT_PROVIDER = "productProvider";
    private static final String SUBSCRIPTION_INFORMATION_URL = "subscriptionInformationUrl";
    private static final String SUBSCRIPTION_ID = "subscriptionId";
    private static final String SUBSCRIPTION_FAILURE = "subscribeFailure";

    public Subscription(JSONObject json) {
        super(json);
    }

    public Subscription(String json) {
        super(json);
    }

    public Subscription() {
        super();
    }

    @Override
    protected String getIdFieldName() {
        return SUBSCRIPTION_ID;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
    }

    public String getProduct() {
        return getString(SUBSCRIPTION_PRODUCT);
    }

    public void setProduct(String productName) {
        set(SUBSCRIPTION_PRODUCT, productName);
    }

    private String getEntitlementId() {
        return getString(ENTITLEMENT_ID);
    }

    public boolean isGoldSubscription() {
        boolean goldSubscription = false;

        // An entitlement that is null or empty counts as gold, as does an exact match with the
        // gold constant. Any other value, such as "basic", gives false.
        if (StringUtils.isNullOrEmpty(getEntitlementId()) || (getEntitlementId().equals(COZI_GOLD_ENTITLEMENT))) {
            goldSubscription = true;
        }

        return goldSubscription;
    }

    public String getStatus() {
        String status = getString(SUBSCRIPTION_STATUS);

        // A record without a status field reads as active, so isActive is true for it.
        if (status == null) {
            status = STATUS_ACTIVE;
        }

        return status;
    }

    public boolean isActive() {
        return Subscription.STATUS_ACTIVE.equals(getStatus());
    }

    public boolean getStatusPendingConfirmation() {
        // Defaults to true when the field is absent, so a record that never carried the flag is
        // treated as pending.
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
        String subscriptionFailure = getString(SUBSCRIPTION_FAILURE);
        String responseCode = null;

        if (subscriptionFailure != null) {
            // The failure string is split on a literal pipe and the first piece is the code.
            // "42|declined" gives "42", and an empty string gives "". "|" splits to no pieces, so
            // the guard below leaves the result null.
            String[] strs = subscriptionFailure.split("\\|");
            if (strs.length > 0) {
                responseCode = strs[0];
            }
        }

        return responseCode;
    }
}
