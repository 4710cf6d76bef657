/*
 * One purchasable product from an offering's "products" array, identified by its "productName"
 * field. It exposes name, description, provider, trial length and entitlement, and hasFeature
 * searches its "features" string array.
 */
package com.cyrazo.android.model;

import org.json.JSONObject;

public class SubscriptionProduct extends Model.Child {
    private static final String PROVIDER_NAME = "providerName";
    private static final String DESCRIPTION = "description";
    private static final String TRIAL_DAYS = "trialDays";
    private static final String DISPLAY_PRICE = "displayPrice";
    private static final String PRODUCT_NAME = "productName";
    private static final String ENTITLEMENT_ID = "entitlementId";
    private static final String COZI_GOLD_ENTITLEMENT = "cozi_gold";
    private static final String FEATURES = "features";

    public SubscriptionProduct(JSONObject offering) {
        super(offering);
    }

    public SubscriptionProduct(Model parent, JSONObject offering) {
        super(parent, offering);
    }

    public SubscriptionProduct(String json) {
        super(json);
    }

    public String getName() {
        return getString(PRODUCT_NAME);
    }

    public boolean isGoldSubscription() {
        // True only when the entitlement exactly equals the gold entitlement constant.
        return getEntitlementId().equals(COZI_GOLD_ENTITLEMENT);
    }

    public String getEntitlementId() { return getString(ENTITLEMENT_ID); }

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

    public boolean hasFeature(String featureName) {
        // Matching is exact and case-sensitive, and a missing array gives false. With features
        // ["ads_free","sync"], hasFeature("sync") is true and hasFeature("Sync") is false.
        String[] features = getStringArray(FEATURES);
        if (features != null) {
            for (String value : features) {
                if (featureName.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The product name doubles as the product's id.
     */
    @Override
    public String getIdFieldName() {
        return PRODUCT_NAME;
    }
}
