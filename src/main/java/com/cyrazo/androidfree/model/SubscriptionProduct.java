/*
 * Reads one purchasable product from an offering's products array, using the product name as its
 * id field. Accessors expose the name, description, provider, trial length, price text and
 * entitlement. hasFeature checks the product's feature list for a given entry.
 */
package com.cyrazo.androidfree.model;

import org.json.JSONObject;

public class SubscriptionProduct extends Model.Child {
    private static final String PRODUCT_NAME = "productName";
    private static final String DESCRIPTION = "description";
    private static final String PROVIDER_NAME = "providerName";
    private static final String TRIAL_DAYS = "trialDays";
    private static final String DISPLAY_PRICE = "displayPrice";
    private static final String FEATURES = "features";
    private static final String ENTITLEMENT_ID = "entitlementId";
    private static final String COZI_GOLD_ENTITLEMENT = "cozi_gold";

    public SubscriptionProduct(JSONObject json) {
        super(json);
    }

    public SubscriptionProduct(Model parent, JSONObject json) {
        super(parent, json);
    }

    public SubscriptionProduct(String json) {
        super(json);
    }

    @Override
    public String getIdFieldName() {
        return PRODUCT_NAME;
    }

    public String getName() {
        return getString(PRODUCT_NAME);
    }

    public boolean isGoldSubscription() {
        // Unlike Subscription.isGoldSubscription, only an exact match with the gold constant
        // counts here, so an empty entitlement gives false.
        return getEntitlementId().equals(COZI_GOLD_ENTITLEMENT);
    }

    public String getEntitlementId() {
        return getString(ENTITLEMENT_ID);
    }

    public String getDescription() {
        return getString(DESCRIPTION);
    }

    public String getProviderName() {
        return getString(PROVIDER_NAME);
    }

    public int getTrialDays() {
        return getInt(TRIAL_DAYS);
    }

    @Deprecated
    public String getDisplayPrice() {
        return getString(DISPLAY_PRICE);
    }

    public boolean hasFeature(String targetFeature) {
        boolean hasFeature = false;

        // A linear scan that exits on the first exact match, and a null or empty feature array
        // gives false. With features ["sync","share"], asking for "share" gives true and "Share"
        // gives false.
        String[] features = getStringArray(FEATURES);
        if (features != null && features.length > 0) {
            for (String feature : features) {
                if (targetFeature.equals(feature)) {
                    hasFeature = true;
                    break;
                }
            }
        }

        return hasFeature;
    }
}
