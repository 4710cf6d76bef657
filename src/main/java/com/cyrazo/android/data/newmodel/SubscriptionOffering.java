/*
 * Holds an offering's URLs and its product list. Every instance reports the same id, the string
 * "subscriptionOfferingId". setProducts replaces the list's contents rather than the list itself.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionOffering extends Model {
    private static final String ID_OFFERING = "subscriptionOfferingId";

    private String mOfferingUrl;
    private String mTermsOfUseUrl;

    /**
     * Final and never reassigned; getProducts hands out this live list, so changes made by callers
     * change the offering.
     */
    private final List<SubscriptionProduct> mProducts = new ArrayList<SubscriptionProduct>();


    @JsonProperty("offeringUrl")
    public String getOfferingUrl() {
        return mOfferingUrl;
    }

    @JsonProperty("offeringUrl")
    public void setOfferingUrl(String offeringUrl) {
        mOfferingUrl = offeringUrl;
    }

    @JsonProperty("termsOfUseUrl")
    public String getTermsOfUseUrl() {
        return mTermsOfUseUrl;
    }

    @JsonProperty("termsOfUseUrl")
    public void setTermsOfUseUrl(String termsOfUseUrl) {
        mTermsOfUseUrl = termsOfUseUrl;
    }

    @JsonProperty("products")
    public List<SubscriptionProduct> getProducts() {
        return mProducts;
    }

    @JsonProperty("products")
    public void setProducts(SubscriptionProduct[] products) {
        // Clearing first makes a second call replace the products instead of appending to them; a
        // null array leaves the list empty.
        mProducts.clear();
        if (products != null) {
            Collections.addAll(mProducts, products);
        }
    }

    @Override
    public String getId() {
        return ID_OFFERING;
    }
}
