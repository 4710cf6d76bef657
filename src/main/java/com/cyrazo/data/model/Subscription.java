/*
 * Holds a subscription record, with each JSON key mapped through annotated getter and setter pairs
 * on private fields. Derived checks sit on top: isGoldSubscription reads the entitlement, isActive
 * reads the status, and getSubscriptionFailureResponseCode parses the failure string. getStatus
 * fills in a missing status as active, so every read through it sees a non-null status.
 */
package com.cyrazo.data.model;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Subscription extends Model {

    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_CANCELED = "canceled";

    private static final String COZI_GOLD_ENTITLEMENT = "cozi_gold";

    private String mSubscriptionId;
    private String mEntitlementId;
    private String mSubscriptionProduct;
    private String mSubscriptionStatus;
    private boolean mStatusPendingConfirmation;
    private String mSubscriptionFailure;

    private String mProductProvider;
    private String mSubscriptionInformationUrl;

    /**
     * Exposes the id under the JSON key subscriptionId; JsonIgnore(false) marks this getter as not
     * ignored.
     */
    @Override
    @JsonIgnore(false)
    @JsonProperty("subscriptionId")
    public String getId() {
        return mSubscriptionId;
    }

    @JsonProperty("subscriptionId")
    public void setId(String id) {
        mSubscriptionId = id;
    }

    @JsonProperty("subscriptionProduct")
    public String getProduct() {
        return mSubscriptionProduct;
    }

    @JsonProperty("subscriptionProduct")
    public void setProduct(String product) {
        mSubscriptionProduct = product;
    }

    @JsonProperty("entitlementId")
    public String getEntitlementId() {
        return mEntitlementId;
    }

    @JsonProperty("entitlementId")
    public void setEntitlementId(String entitlementId) {
        mEntitlementId = entitlementId;
    }

    @JsonIgnore
    public boolean isGoldSubscription() {
        // A null or empty entitlement counts as gold. Otherwise the entitlement must equal
        // "cozi_gold" exactly, case included.
        return StringUtils.isNullOrEmpty(getEntitlementId()) || getEntitlementId().equals(COZI_GOLD_ENTITLEMENT);
    }

    @JsonProperty("subscriptionStatus")
    public String getStatus() {
        // The default is written back into the field, so a record read with no status is also
        // serialized as "active".
        if (mSubscriptionStatus == null) {
            mSubscriptionStatus = STATUS_ACTIVE;
        }
        return mSubscriptionStatus;
    }

    @JsonProperty("subscriptionStatus")
    public void setStatus(String status) {
        mSubscriptionStatus = status;
    }

    @JsonIgnore
    public boolean isActive() {
        // "canceled" or any other value gives false; a missing status gives true through the
        // getStatus default.
        return STATUS_ACTIVE.equals(getStatus());
    }

    @JsonProperty("statusPendingConfirmation")
    public boolean getStatusPendingConfirmation() {
        return mStatusPendingConfirmation;
    }

    @JsonProperty("statusPendingConfirmation")
    public void setStatusPendingConfirmation(boolean pendingConfirmation) {
        mStatusPendingConfirmation = pendingConfirmation;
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
    public void setInformationUrl(String subscriptionInformationUrl) {
        mSubscriptionInformationUrl = subscriptionInformationUrl;
    }

    @JsonProperty("subscriptionFailure")
    public String getSubscriptionFailure() {
        return mSubscriptionFailure;
    }

    @JsonProperty("subscriptionFailure")
    public void setSubscriptionFailure(String subscriptionFailure) {
        mSubscriptionFailure = subscriptionFailure;
    }

    @JsonIgnore
    public String getSubscriptionFailureResponseCode() {
        if (mSubscriptionFailure != null) {
            // split takes a regex, so the pipe is escaped. "402|card declined" gives "402", and a
            // string with no pipe comes back whole. "" gives one empty element and so returns "".
            // A string of only pipes gives an empty array and so null.
            String[] errors = mSubscriptionFailure.split("\\|");
            if (errors.length > 0) {
                return errors[0];
            }
        }

        return null;
    }
}
