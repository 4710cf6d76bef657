/*
 * Keeps an in-memory copy of the user's subscriptions and the current subscription offering,
 * loaded from the cache at construction and replaced through the setters. The subscription list
 * and the gold subscription share the list's own lock, while the offering uses the object's
 * monitor through synchronized methods. Premium checks combine pending purchase flags held in the
 * transaction cache with the active state of the cached gold subscription. A Google billing
 * purchase is recorded as a subscription event, written to the cache when no copy exists, and
 * followed by refreshes of entitlements, account data, client configuration and subscriptions.
 */
package com.cyrazo.android.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrazo.data.model.Purchase;
import com.cyrazo.data.model.Subscription;
import com.cyrazo.data.model.SubscriptionOffering;
import com.cyrazo.data.model.SubscriptionProduct;
import com.cyrazo.data.model.old.SubscriptionEvent;
import com.cyrazo.data.model.subscriptions.SubscriptionOfferingEntity;
import com.cyrazo.data.model.subscriptions.SubscriptionProductEntity;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.data.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SubscriptionProvider extends DataProvider {
    private static final String LOG_TAG = "SubscriptionProvider";

    /**
     * Name fragments used to pick products: a name containing YEARLY_SUFFIX counts as yearly, and
     * INTRODUCTORY_PRICE_IND marks introductory pricing.
     */
    private static final String YEARLY_SUFFIX = "yearly_";
    private static final String INTRODUCTORY_PRICE_IND = "introductory";

    private static SubscriptionProvider sInstance;
    /**
     * Holds the first gold subscription that setSubscriptions finds, and is cleared together with
     * the list under the mSubscriptions lock.
     */
    private Subscription mGoldSubscription = null;
    private final List<Subscription> mSubscriptions = new ArrayList<>();
    private SubscriptionOffering mSubscriptionOffering = null;

    /**
     * Holds the active network type seen at the last forced refresh; it stays null until
     * forceRefresh first finds a network.
     */
    private Integer lastNetworkType = null;
    /**
     * Passed to refreshIfNecessary by refreshSubscription; only the two-argument setSubscriptions
     * sets it.
     */
    private Boolean isSubscriptionSet = false;

    private SubscriptionProvider(Context context) {
        super(context);
        // Seeds the in-memory state from the cache; a null or empty cached list, or a null
        // offering, leaves the defaults in place.
        setSubscriptions(getModels(ResourceState.CoziDataType.SUBSCRIPTION, Subscription.class));
        setSubscriptionOffering(getModel(ResourceState.CoziDataType.SUBSCRIPTION_OFFERING, SubscriptionOffering.class));
    }

    public static SubscriptionProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SubscriptionProvider(context);
        }
        return sInstance;
    }

    public static void setInstance(SubscriptionProvider instance) {
        sInstance = instance;
    }

    public void reset() {
        // The list and the gold subscription are cleared together under one lock; the offering is
        // left unchanged.
        synchronized (mSubscriptions) {
            mSubscriptions.clear();
            mGoldSubscription = null;
        }
    }

    public Subscription getGoldSubscription() {
        synchronized (mSubscriptions) {
            return mGoldSubscription;
        }
    }

    public void setSubscriptions(List<Subscription> subscriptions,Boolean isSubscriptionSE) {
        // The flag is stored before the list is replaced, so it takes effect even when the list is
        // null or empty and nothing else changes.
        isSubscriptionSet = isSubscriptionSE;
       setSubscriptions(subscriptions);

    }
    public void setSubscriptions(List<Subscription> subscriptions) {
        // A null or empty list is ignored and the previous subscriptions stay. Otherwise the list
        // is rebuilt, and the first subscription that reports gold becomes mGoldSubscription;
        // later gold ones are only added to the list.
        if (subscriptions != null && !subscriptions.isEmpty()) {
            synchronized (mSubscriptions) {
                mSubscriptions.clear();
                mGoldSubscription = null;
                for (Subscription subscription : subscriptions) {
                    if (subscription.isGoldSubscription() && null == mGoldSubscription) {
                        mGoldSubscription = subscription;
                    }
                    mSubscriptions.add(subscription);
                }
            }
        }
    }

    public synchronized SubscriptionOffering getSubscriptionOffering() {
        return mSubscriptionOffering;
    }

    public synchronized void setSubscriptionOffering(SubscriptionOffering offering) {
        // Null is ignored, so once an offering is set it can only be replaced by another non-null
        // one.
        if (offering != null) {
            mSubscriptionOffering = offering;
        }
    }

    public SubscriptionProduct getSubscriptionProduct() {
        // Subscriptions are read fresh from the cache rather than from mSubscriptions, and any
        // cached product name containing the introductory marker turns forceAbove off.
        List<Subscription> list = getModels(ResourceState.CoziDataType.SUBSCRIPTION, Subscription.class);
        // Prefer the introductory yearly product unless the user already has an introductory subscription
        boolean forceAbove = true;
        if (null != list && !list.isEmpty()) {
            for (Subscription s : list) {
                if (s.getProduct().contains(INTRODUCTORY_PRICE_IND)) {
                    forceAbove = false;
                    break;
                }
            }
        }

        SubscriptionOffering subscriptionOffering = getSubscriptionOffering();
        SubscriptionProduct subscriptionProduct = null;

        if (subscriptionOffering != null) {
            List<SubscriptionProduct> products = subscriptionOffering.getProducts();
            if (products != null) {
                // Gold products are walked in order: the first whose name matches a yearly
                // pattern, or the introductory yearly prefix while forceAbove holds, is returned
                // at once, and otherwise the last gold product seen is kept. For example, gold
                // products [monthly, yearly] give yearly, [monthly] alone gives monthly, and no
                // gold product gives null.
                for (SubscriptionProduct product : products) {
                    if (product.isGoldSubscription()) {
                        if ((forceAbove && product.getName().startsWith("cozi_gold_google_yearly_introductory")) ||
                                product.getName().contains(YEARLY_SUFFIX) ||
                                product.getName().endsWith("yearly")) {
                            subscriptionProduct = product;
                            break;
                        } else {
                            subscriptionProduct = product;
                        }

                    }
                }
            }
        }

        return subscriptionProduct;
    }

    @Override
    public boolean forceRefresh() {
        // Returns true on the first call with a network, or when the active network type differs
        // from the one recorded at the last forced refresh, and then records the new type. A
        // missing manager or no active network returns false and leaves the record alone. For
        // example, calls on types A, A, B return true, false, true.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            LogUtils.d(mContext, LOG_TAG, "forceRefresh: Conn manager null, returning false from forceRefresh");
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (null == networkInfo) {
            LogUtils.d(mContext, LOG_TAG, "forceRefresh: NetworkInfo null, returning false from forceRefresh");
            return false;
        }

        int currentNetworkType = networkInfo.getType();
        LogUtils.d(mContext, LOG_TAG, "forceRefresh: currentNetworkType is " + currentNetworkType + ", lastNetworkType is " + lastNetworkType);
        if (null != lastNetworkType && lastNetworkType == currentNetworkType) {
            LogUtils.d(mContext, LOG_TAG, "forceRefresh: no refresh");
            return false;
        }
        else {
            LogUtils.d(mContext, LOG_TAG, "forceRefresh: Forcing refresh");
            lastNetworkType = currentNetworkType;
            return true;
        }
    }

    public void refreshOnNoGoogleProducts() {
        // No refresh if not an active gold user
        if (null != mGoldSubscription && mGoldSubscription.isActive()) {
            refresh(ResourceState.CoziDataType.SUBSCRIPTION);
        }
    }

    public void recordGoogleSubscription(Purchase googleHistoricalPurchase) {
        SubscriptionEvent se = new SubscriptionEvent(googleHistoricalPurchase);
        TransactionCache transactionCache = TransactionCache.getInstance(mContext);
        // The subscription event is queued through updateModel before any cache check or refresh.
        updateModel(ResourceState.CoziDataType.SUBSCRIPTION_EVENT, se);

        // Only when the purchase state is 0 and no resource with this subscription ID is cached is
        // a local subscription written straight into the transaction cache, with change type NONE
        // instead of going through updateModel.
        if (googleHistoricalPurchase.getPurchaseState() == 0 &&
                null == transactionCache.getResource(se.getSubscriptionId())) {

            // Create a local subscription with no pending change if none is cached yet
            Subscription sub = new Subscription();
            sub.setProduct(se.getProduct());
            sub.setId(se.getSubscriptionId());
            ResourceState subRS = new ResourceState(sub.getId());
            subRS.setChangeType(ResourceState.ChangeType.NONE);
            subRS.setDataType(ResourceState.CoziDataType.SUBSCRIPTION);
            subRS.setJson(sub.getJSONString());
            TransactionCache.getInstance(mContext).updateResource(subRS);
        }

        LogUtils.d(LOG_TAG, "upgradeSub acknowledged by Google");

        // We just bought a subscription... so, go ahead and suppress ads
        ConfigProvider.suppressAdsOverride(true);

        // refresh entitlements to update premium status
        AccountPersonProvider.getInstance(mContext).refresh();

        AccountInfoProvider.getInstance(mContext).refresh();

        ClientConfigurationProvider.getInstance(mContext).refresh();

        // Subscriptions are refreshed last, after entitlements, account info and client
        // configuration.
        refresh(ResourceState.CoziDataType.SUBSCRIPTION);
    }

    public void recordGoogleSubscription(com.android.billingclient.api.Purchase purchase) {
        Purchase historyPurchase;
        try {
            // Rebuilds the app's Purchase from the billing library's original JSON; if parsing
            // fails, the error is logged and null is passed to the other overload.
            historyPurchase = new Purchase(purchase.getOriginalJson());
        } catch(JSONException jse) {
            LogUtils.e(LOG_TAG, jse.getMessage());
            historyPurchase = null;
        }
        recordGoogleSubscription(historyPurchase);
    }

    public boolean isMobileLifePlusPurchasePending() {
        return TransactionCache.getInstance(mContext).isMobileLifePlusPurchasePending();
    }

    public void setIsMobileLifePlusPurchasePending(boolean isPurchasePending) {
        TransactionCache.getInstance(mContext).setIsMobileLifePlusPurchasePending(isPurchasePending);
    }

    public boolean isGoldPurchasePending() {
        return TransactionCache.getInstance(mContext).isGoldPurchasePending();
    }

    public void setIsGoldPurchasePending(boolean isPurchasePending) {
        TransactionCache.getInstance(mContext).setIsGoldPurchasePending(isPurchasePending);
    }

    public boolean isPremium() {
        // A pending purchase of either kind counts as premium even before any subscription is
        // known; otherwise the gold subscription must exist and be active. The gold subscription
        // is read through getInstance, which returns the shared instance and not this object if
        // setInstance installed another.
        return      (isMobileLifePlusPurchasePending() || isGoldPurchasePending()) ? true
                :   (getInstance(mContext).getGoldSubscription() != null &&
                getInstance(mContext).getGoldSubscription().isActive());
    }

    public void refreshSubscription(){
        refreshIfNecessary(ResourceState.CoziDataType.SUBSCRIPTION,isSubscriptionSet);
    }

    public  SubscriptionProductEntity getSubscriptionProductV2(SubscriptionOfferingEntity subscriptionOffering) {
        // Prefer the introductory yearly product unless the offering already contains an introductory product
        boolean forceAbove = true;

        // Unlike getSubscriptionProduct, forceAbove here depends on the offering's own product
        // names rather than on cached subscriptions; the product choice below follows the same
        // rules.
        if (null != subscriptionOffering && !subscriptionOffering.getProducts().isEmpty()) {
            for (SubscriptionProductEntity s : subscriptionOffering.getProducts()) {
                if (s.getName().contains(INTRODUCTORY_PRICE_IND)) {
                    forceAbove = false;
                    break;
                }
            }
        }

        SubscriptionProductEntity subscriptionProduct = null;

        if (subscriptionOffering != null) {
            List<SubscriptionProductEntity> products = subscriptionOffering.getProducts();
            if (products != null) {
                for (SubscriptionProductEntity product : products) {
                    if (product.isGoldSubscription()) {
                        if ((forceAbove && product.getName().startsWith("cozi_gold_google_yearly_introductory")) ||
                                product.getName().contains(YEARLY_SUFFIX) ||
                                product.getName().endsWith("yearly")) {
                            subscriptionProduct = product;
                            break;
                        } else {
                            subscriptionProduct = product;
                        }

                    }
                }
            }
        }

        return subscriptionProduct;
    }

   public Boolean isGold(){
      Subscription subscription= getGoldSubscription();
        // The ternary groups as (non-null and gold) ? active : false, so a missing or non-gold
        // subscription gives false.
        return     subscription != null &&
                subscription.isGoldSubscription() ? subscription.isActive() :false ;


    }



}
