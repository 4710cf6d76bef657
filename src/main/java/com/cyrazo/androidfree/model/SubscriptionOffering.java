/*
 * Wraps a subscription offering's JSON, exposing its offering URL, its terms URL and its product
 * list. Identity is fixed: there is no id field, and random ids and setId are ignored. getId
 * returns the same key name for every offering.
 */
package com.cyrazo.androidfree.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubscriptionOffering extends Model {
    private static final String ID_OFFERING = "subscriptionOfferingId";
    private static final String PRODUCTS = "products";
    private static final String TERMS_OF_USE_URL = "termsOfUseUrl";
    private static final String OFFERING_URL = "offeringUrl";

    public SubscriptionOffering(JSONObject json) {
        super(json);
    }

    public SubscriptionOffering(String json) {
        super(json);
    }

    @Override
    protected String getIdFieldName() {
        return null;
    }

    @Override
    public void setRandomId() {
    }

    @Override
    public void setId(String id) {
    }

    @Override
    public String getId() {
        // Returns the field-name constant itself, not a value read from the JSON.
        return ID_OFFERING;
    }

    public String getOfferingUrl() {
        return getString(OFFERING_URL);
    }

    public String getTermsOfUseUrl() {
        return getString(TERMS_OF_USE_URL);
    }

    public List<SubscriptionProduct> getProducts() {
        ArrayList<SubscriptionProduct> list = new ArrayList<SubscriptionProduct>();

        // A missing products array yields an empty list rather than null. Each child is requested
        // as a SubscriptionProduct and cast back from Model.
        if (getChildren(PRODUCTS, SubscriptionProduct.class) != null) {
            for (Model m : getChildren(PRODUCTS, SubscriptionProduct.class))
                list.add((SubscriptionProduct) m);
        }

        return list;
    }
}
