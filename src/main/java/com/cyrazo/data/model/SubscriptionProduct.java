/*
 * Describes one purchasable product whose JSON keys are mapped through getter and setter pairs;
 * the product name also serves as its id. isGoldSubscription compares the entitlement with the
 * gold id, and hasFeature scans the features array.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionProduct extends Model {

    private static final String COZI_GOLD_ENTITLEMENT = "cozi_gold";

    private String mProductName;

    private String mProviderName;

    private String mEntitlementId;

    private String mDescription;

    /**
     * A primitive, so a payload without trialDays leaves it at 0.
     */
    private int mTrialDays;

    private String mDisplayPrice;

    private String[] mFeatures;

    @Override
    public String getId() {
        return mProductName;
    }

    @JsonProperty("productName")
    public String getName() {
        return mProductName;
    }

    @JsonProperty("productName")
    public void setName(String productName) {
        mProductName = productName;
    }

    /**
     * entitlementId must be set before this call, since equals is called on it. Unlike
     * Subscription, an empty id here is not gold.
     */
    @JsonIgnore
    public boolean isGoldSubscription() {
        return getEntitlementId().equals(COZI_GOLD_ENTITLEMENT);
    }

    @JsonProperty("entitlementId")
    public String getEntitlementId() {
        return mEntitlementId;
    }

    @JsonProperty("entitlementId")
    public void setEntitlementId(String entitlementId) {
        mEntitlementId = entitlementId;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        mDescription = description;
    }

    @JsonProperty("providerName")
    public String getProviderName() {
        return mProviderName;
    }

    @JsonProperty("providerName")
    public void setProviderName(String providerName) {
        mProviderName = providerName;
    }

    @JsonProperty("trialDays")
    public int getTrialDays() {
        return mTrialDays;
    }

    @JsonProperty("trialDays")
    public void setTrialDays(int trialDays) {
        mTrialDays = trialDays;
    }

    @Deprecated
    public String getDisplayPrice() {
        return mDisplayPrice;
    }

    @JsonIgnore
    public boolean hasFeature(String targetFeature) {
        // Null features give false. Matching calls targetFeature.equals, so targetFeature must be
        // non-null, while null entries in the array simply fail to match. With features {"themes",
        // "recipes"}, "recipes" gives true.
        if (mFeatures != null) {
            for (String feature : mFeatures) {
                if (targetFeature.equals(feature)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the stored array itself, so changes made to it show up in hasFeature.
     */
    @JsonProperty("features")
    public String[] getFeatures() {
        return mFeatures;
    }

    @JsonProperty("features")
    public void setFeatures(String[] features) {
        mFeatures = features;
    }

}
