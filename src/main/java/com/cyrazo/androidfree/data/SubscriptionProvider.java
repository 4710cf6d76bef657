/*
 * Singleton provider for household subscription data. It reads cached subscriptions and offerings
 * through DataProvider and queues subscription changes and purchase events as model updates. The
 * pending-purchase flags are kept in the shared TransactionCache. Recording a purchase ends with a
 * refresh of both household and client configuration data. forceRefresh is overridden so a refresh
 * is forced only when the active network type changes.
 */
package com.cyrazo.androidfree.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.model.Subscription;
import com.cyrazo.androidfree.model.SubscriptionEvent;
import com.cyrazo.androidfree.model.SubscriptionOffering;
import com.cyrazo.androidfree.purchase.google.Purchase;
import com.cyrazo.androidfree.util.LogUtils;

import java.util.List;

/**
 * Singleton data provider for subscription data.
 */
public class SubscriptionProvider extends DataProvider {

    private static final String LOG_TAG = "SubscriptionProvider";

    private static SubscriptionProvider sInstance = null;
	
    /**
     * Network type seen at the last forced refresh; null until forceRefresh first finds an active
     * network.
     */
    private Integer lastNetworkType = null;

    public static SubscriptionProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SubscriptionProvider(context);
        }
        return sInstance;
    }

    private SubscriptionProvider(Context context) {
        super(context);
    }

    public static void setInstance(SubscriptionProvider newInstance) {
        sInstance = newInstance;
    }

    /**
     * Returns the Gold subscription for the household.  May be null if there is no
     * subscription in the cache.
     */
    public Subscription getGoldSubscription() {
        List<Subscription> subscriptions = getOldModels(ResourceState.CoziDataType.SUBSCRIPTION, Subscription.class);
        if (subscriptions != null && subscriptions.size() > 0) {
            // Go through the subscriptions and look for a Gold subscription.
            for (Subscription subscription : subscriptions) {
                // The first Gold subscription in cache order wins; non-Gold entries are passed
                // over.
                if (subscription.isGoldSubscription()) {
                    return subscription;
                }
            }
        }
        return null;
    }

    public SubscriptionOffering getSubscriptionOffering() {
        SubscriptionOffering so = getOldModel(
                ResourceState.CoziDataType.SUBSCRIPTION_OFFERING, SubscriptionOffering.class);
        if (so != null) {
            // Logged only when an offering is cached.
            LogUtils.d(mContext, LOG_TAG, "Returning subscriptionOffering: " + so.getJSONString());
        }
        return so;
    }

    @Override
    public boolean forceRefresh() {
        // No connectivity service or no active network means no forced refresh, and
        // lastNetworkType keeps its old value.
        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            LogUtils.d(mContext, LOG_TAG, "forceRefresh: Conn manager null, returning false from forceRefresh");
            return false;
        }
        NetworkInfo ni = conn.getActiveNetworkInfo();
        if (ni == null) {
            LogUtils.d(mContext, LOG_TAG, "forceRefresh: NetworkInfo null, returning false from forceRefresh");
            return false;
        }
        int currentNetworkType = ni.getType();
        LogUtils.d(mContext, LOG_TAG, "forceRefresh: currentNetworkType is " + currentNetworkType + ", lastNetworkType is " + lastNetworkType);
        // The first call with a network forces a refresh, and after that only a change of type
        // does. Example: with type 1 recorded, a call on type 0 returns true and stores 0, and a
        // second call on type 0 returns false.
        if (lastNetworkType == null || lastNetworkType.intValue() != currentNetworkType) {
            LogUtils.d(mContext, LOG_TAG, "forceRefresh: Forcing refresh");
            // Different network than last time we forced a refresh, so do a refresh.
            lastNetworkType = currentNetworkType;
            return true;
        }
        LogUtils.d(mContext, LOG_TAG, "forceRefresh: no refresh");
        return false;
    }

    /**
     * Update the material household to record the fact that a purchase of the subscription has been made through
     * Google Play.
     * @param purchase
     */
    public void recordGoogleSubscription(Purchase purchase) {
        // The event is queued as a model update whatever the purchase state.
        SubscriptionEvent subEvent = new SubscriptionEvent(purchase);
        TransactionCache cache = TransactionCache.getInstance(mContext);
        updateModel(ResourceState.CoziDataType.SUBSCRIPTION_EVENT, subEvent);
        // When the purchase state is 0 and no resource exists for the subscription id, a
        // placeholder is cached so later lookups by that id find a SUBSCRIPTION entry.
        if (purchase.getPurchaseState() == 0) {
            String subscriptionId = subEvent.getSubscriptionId();
            ResourceState resourceState = cache.getResource(subscriptionId);
            // An existing resource is left alone, so real subscription data is never replaced by
            // the placeholder.
            if (resourceState == null) {
                // Cache up a dummy subscription with no data in it but the correct id.
                Subscription sub = new Subscription();
                sub.setProduct(subEvent.getProduct());
                sub.setId(subEvent.getSubscriptionId());
                ResourceState update = new ResourceState(sub.getId());
                // Written straight to the cache with change type NONE, carrying only the id and
                // product.
                update.setChangeType(ResourceState.ChangeType.NONE);
                update.setDataType(ResourceState.CoziDataType.SUBSCRIPTION);
                update.setJson(sub.getJSONString());
                TransactionCache.getInstance(mContext).updateResource(update);
            }
        }
        // Runs for every purchase state, so household data can pick up the change.
        refreshHouseholdData();
    }
    
    /**
     * Records a subscription purchase for the given product, marks the purchase as pending and
     * refreshes the household data.
     * @param productName
     */
    public void purchaseSubscription(String productName) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        // The new subscription carries only the product name; updateModel queues it under
        // SUBSCRIPTION.
        Subscription sub = new Subscription();
        sub.setProduct(productName);
        updateModel(ResourceState.CoziDataType.SUBSCRIPTION, sub);
        // Sets the Mobile Life Plus pending flag, not the Gold one, whatever product is passed.
        cache.setIsMobileLifePlusPurchasePending(true);
        refreshHouseholdData();
    }  
    
    /**
     * These pending-flag accessors only delegate to TransactionCache, which holds the state.
     */
    public boolean isMobileLifePlusPurchasePending() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        boolean cacheIsPurchasePending = cache.isMobileLifePlusPurchasePending();

        return cacheIsPurchasePending;
    }  
    
    public void setIsMobileLifePlusPurchasePending(boolean purchasePending) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.setIsMobileLifePlusPurchasePending(purchasePending);
    } 
    
    public boolean isGoldPurchasePending() {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        boolean cacheIsPurchasePending = cache.isGoldPurchasePending();

        return cacheIsPurchasePending;
    }  
    
    public void setIsGoldPurchasePending(boolean purchasePending) {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        cache.setIsGoldPurchasePending(purchasePending);
    } 
    
    public void clearSubscription() {
        clear(ResourceState.CoziDataType.SUBSCRIPTION);
    }
    
    public void refreshSubscription() {
        refresh(ResourceState.CoziDataType.SUBSCRIPTION);
    }
    
    public void clearSubscriptionOffering() {
        clear(ResourceState.CoziDataType.SUBSCRIPTION_OFFERING);
    }
    
    public void refreshSubscriptionOffering() {
        refresh(ResourceState.CoziDataType.SUBSCRIPTION_OFFERING);
    }
    /**
     * Refreshes the Household information, which may reflect a change in subscription from a purchase made
     * through google play.  Also refreshes the client configuration information.
     */
    public void refreshHouseholdData() {
        // Both providers are refreshed, household first.
        HouseholdProvider.getInstance(mContext).refresh();
        ClientConfigurationProvider.getInstance(mContext).refresh();
    }
}
