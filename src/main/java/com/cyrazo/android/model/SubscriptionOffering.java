/*
 * Wraps a subscription offering from JSON: two URLs and a "products" array read as
 * SubscriptionProduct objects. The offering stores no id, so setId and setRandomId do nothing and
 * getId returns the fixed string "subscriptionOfferingId".
 */
package com.cyrazo.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubscriptionOffering extends Model {
    private static final String OFFERING_URL = "offeringUrl";
    private static final String TERMS_OF_USE_URL = "termsOfUseUrl";
    private static final String PRODUCTS = "products";
    private static final String ID_OFFERING = "subscriptionOfferingId";

    public SubscriptionOffering(JSONObject offering) {
        super(offering);
    }

    public SubscriptionOffering(String json) {
        super(json);
    }

    public String getOfferingUrl() {
        return getString(OFFERING_URL);
    }

    public String getTermsOfUseUrl() {
        return getString(TERMS_OF_USE_URL);
    }

    public List<SubscriptionProduct> getProducts() {
        ArrayList<SubscriptionProduct>  products = new ArrayList<>();
        // When getChildren returns null the result is an empty list, so callers never get null;
        // each child is cast to SubscriptionProduct.
        if (getChildren(PRODUCTS, SubscriptionProduct.class) != null){
            for (Model product : getChildren(PRODUCTS, SubscriptionProduct.class)) {
                products.add((SubscriptionProduct)product);
            }
        }
        return products;
    }


    @Override
    protected String getIdFieldName() {
        return null;
    }


    @Override
    public void setId(String id) {

    }

    @Override
    public void setRandomId() {

    }

    @Override
    public String getId() {
        return ID_OFFERING;
    }
}
