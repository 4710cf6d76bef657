/*
 * Holds an offering's URLs and its product list under a constant id. The list is a single final
 * object that setProducts refills in place, so a reference taken from getProducts sees later
 * replacements.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionOffering extends Model {

    private static final String ID_OFFERING = "subscriptionOfferingId";

    /**
     * Never null. getProducts returns this live list, not a copy.
     */
    private final List<SubscriptionProduct> mProducts = new ArrayList<>();
    private String mOfferingUrl;
    private String mTermsOfUseUrl;

    @Override
    public String getId() {
        return ID_OFFERING;
    }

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
        // The list is cleared first, so a null array leaves it empty rather than keeping the old
        // products.
        mProducts.clear();
        if (products != null) {
            Collections.addAll(mProducts, products);
        }
    }
}
