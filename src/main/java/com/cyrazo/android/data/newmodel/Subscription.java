/*
 * A Jackson-mapped subscription record: each field is read and written through a getter and setter
 * pair bound to a JSON name, and a few ignored methods derive answers from those fields. getStatus
 * fills in a missing status with STATUS_ACTIVE and stores it, so isActive is true for a record
 * whose status was never set. isGoldSubscription treats a missing entitlement as gold.
 * getSubscriptionFailureResponseCode returns the text before the first pipe of the stored failure
 * string.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Subscription extends Model {
    /**
     * Of these status values, only STATUS_ACTIVE is compared against in this class, by isActive.
     */
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_CANCELED = "canceled";
    public static final String STATUS_EXPIRED = "expired";
    
    /**
     * Matched exactly and case-sensitively by isGoldSubscription.
     */
    private static final String COZI_GOLD_ENTITLEMENT = "cozi_gold";

    private String mSubscriptionId;
    private String mEntitlementId;
    private String mSubscriptionProduct;
    private String mSubscriptionStatus;
    /**
     * Primitive, so it reads false when the JSON has no statusPendingConfirmation key.
     */
    private boolean mStatusPendingConfirmation;
    private String mProductProvider;
    private String mSubscriptionInformationUrl;
    private String mSubscriptionFailure;

    @Override
    @JsonProperty("subscriptionId")
    @JsonIgnore(false)
    public String getId() {
        return mSubscriptionId;
    }

    @JsonProperty("subscriptionId")
    public void setId(String subscriptionId) {
        mSubscriptionId = subscriptionId;
    }

    @JsonProperty("subscriptionProduct")
    public String getProduct() {
        return mSubscriptionProduct;
    }

    @JsonProperty("subscriptionProduct")
    public void setProduct(String product) {
        mSubscriptionProduct = product;
    }

    /**
     * With NON_NULL, the entitlementId key is left out of the output while the value is null.
     */
    @JsonProperty("entitlementId")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getEntitlementId() {
        return mEntitlementId;
    }

    @JsonProperty("entitlementId")
    public void setEntitlementId(String entitlementId) {
        mEntitlementId = entitlementId;
    }

    /**
     * Determines whether this subscription represents Cozi Gold membership.
     *
     * @return {@code true} if this subscription represents Cozi Gold membership; {@code false} otherwise.
     */
    @JsonIgnore
    public boolean isGoldSubscription() {
        // A null or empty entitlement counts as gold, and the short-circuit keeps equals from
        // running on null; an entitlementId of "other" gives false.
        return StringUtils.isNullOrEmpty(getEntitlementId()) || getEntitlementId().equals(COZI_GOLD_ENTITLEMENT);
    }

    @JsonProperty("subscriptionStatus")
    public String getStatus() {
        // The default is written back into the field, so after the first read, serialization emits
        // subscriptionStatus "active" even when the input JSON had none; setStatus(null) resets it
        // the same way.
        if (mSubscriptionStatus == null) {
            mSubscriptionStatus = STATUS_ACTIVE;
        }
        return mSubscriptionStatus;
    }

    @JsonProperty("subscriptionStatus")
    public void setStatus(String status) {
        mSubscriptionStatus = status;
    }

    /**
     * Determines whether this subscription is considered active.
     *
     * @return {@code true} if this subscription is considered active; {@code false} otherwise.
     */
    @JsonIgnore
    public boolean isActive() {
        // getStatus never returns null, so this reduces to comparing the stored status with
        // "active".
        return STATUS_ACTIVE.equals(getStatus());
    }

    @JsonProperty("statusPendingConfirmation")
    public boolean getStatusPendingConfirmation() {
        return mStatusPendingConfirmation;
    }

    @JsonProperty("statusPendingConfirmation")
    public void setStatusPendingConfirmation(boolean mStatusPendingConfirmation) {
        this.mStatusPendingConfirmation = mStatusPendingConfirmation;
    }

    @JsonProperty("productProvider")
    public String getProductProvider() {
        return mProductProvider;
    }

    @JsonProperty("productProvider")
    public void setProductProvider(String productProvider) {
        mProductProvider = productProvider;
    }

    @JsonProperty("subscriptionInformationUrl")
    public String getInformationUrl() {
        return mSubscriptionInformationUrl;
    }

    @JsonProperty("subscriptionInformationUrl")
    public void setInformationUrl(String informationUrl) {
        mSubscriptionInformationUrl = informationUrl;
    }

    @JsonProperty("subscriptionFailure")
    public String getSubscriptionFailure() { return mSubscriptionFailure; }

    @JsonProperty("subscriptionFailure")
    public void setSubscriptionFailure(String failure) { mSubscriptionFailure = failure; }

    /**
     * Gets the subscription failure response code, if any.
     * @return The response code or {@code null} if no response code found
     */
    @JsonIgnore
    public String getSubscriptionFailureResponseCode() {
        if (mSubscriptionFailure != null) {
            // The pipe is escaped because split takes a regular expression. "E42|declined" gives
            // "E42", and "|x" gives the empty string.
            String[] tokens = mSubscriptionFailure.split("\\|");
            // Needed because split drops trailing empty strings: "|" alone splits to an empty
            // array, so the method returns null.
            if (tokens.length > 0) {
                return tokens[0];
            }
        }
        return null;
    }

}
