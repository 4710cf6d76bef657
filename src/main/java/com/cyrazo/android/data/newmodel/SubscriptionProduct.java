/*
 * A purchasable product as the JSON describes it: name, entitlement, description, provider, trial
 * length, price text and feature flags. The product name doubles as the id. hasFeature and
 * isGoldSubscription answer questions from the stored entitlement and feature array.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionProduct extends Model {

    private static final String COZI_GOLD_ENTITLEMENT = "cozi_gold";

    private String mProductName;
    private String mEntitlementId;
    private String mDescription;
    private String mProviderName;
    /**
     * An int, so a missing trialDays reads as 0.
     */
    private int mTrialDays;
    private String mDisplayPrice;
    private String[] mFeatures;

    @Override
    public String getId() {
        // The id is the product name, so two products with the same name share one id.
        return mProductName;
    }

    @JsonProperty("productName")
    public String getName() {
        return mProductName;
    }

    @JsonProperty("productName")
    public void setName(String productName) { mProductName = productName; }

    /**
     * Determines whether this subscription product refers to the Cozi Gold product.
     *
     * @return {@code true} if this product represents Cozi Gold membership; {@code false} otherwise.
     */
    @JsonIgnore
    public boolean isGoldSubscription() {
        // Requires a non-null entitlement id, because equals is called on it directly; the match
        // against COZI_GOLD_ENTITLEMENT is exact and case-sensitive.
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
    public void setProviderName(String providerName) { mProviderName = providerName; }

    @JsonProperty("trialDays")
    public int getTrialDays() { return mTrialDays; }

    @JsonProperty("trialDays")
    public void setTrialDays(int days) { mTrialDays = days; }

    @Deprecated
    public String getDisplayPrice() {
        return mDisplayPrice;
    }

    @JsonIgnore
    public boolean hasFeature(String feature) {
        // A null array means no features. The scan is linear, and calling equals on the argument
        // skips null entries: with features ["a","b"], hasFeature("b") returns true after two
        // comparisons.
        if (mFeatures != null) {
            for (String s : mFeatures) {
                if (feature.equals(s))
                    return true;
            }
        }
        return false;
    }

    @JsonProperty("features")
    public String[] getFeatures() {
        return mFeatures;
    }

    @JsonProperty("features")
    public void setFeatures(String[] features) {
        // The array reference is kept as given, so later changes to the caller's array show up in
        // hasFeature and getFeatures.
        mFeatures = features;
    }
}
