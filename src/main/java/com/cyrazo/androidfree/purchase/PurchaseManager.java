/*
 * Starts in-app purchases from button clicks and handles their completion. A click stores the
 * product name (and, for one-time buys, the feature key), reports the click to the listener, then
 * routes by provider name: a carrier subscription goes to the subscription provider, and a Google
 * product goes to the shared IabHelper from PurchaseUtils, launched through a Handler once the
 * helper is idle. On success, the inner listener records the purchase, marks a subscription
 * pending or unlocks the stored feature, sends tracking events and calls purchaseSuccess. One set
 * of fields is shared, so a second click before completion overwrites the feature key that the
 * first purchase will read.
 */
package com.cyrazo.androidfree.purchase;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.apsalar.sdk.Apsalar;
import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziWebView;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.SubscriptionProvider;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.model.SubscriptionOffering;
import com.cyrazo.androidfree.model.SubscriptionProduct;
import com.cyrazo.androidfree.purchase.google.IabHelper;
import com.cyrazo.androidfree.purchase.google.IabResult;
import com.cyrazo.androidfree.purchase.google.Purchase;
import com.cyrazo.androidfree.purchase.google.SkuDetails;
import com.cyrazo.androidfree.util.AdvertisingUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.HashMap;

public class PurchaseManager {

    private static final String LOG_TAG = "PurchaseManager";

    /* MobileAppTracker action constants */
    public static final String SUBSCRIPTION_MOBILE_APP_TRACKER_ACTION = "Purchase";
    public static final String ONE_TIME_MOBILE_APP_TRACKER_ACTION = "PurchaseOneTime";

    /**
     * Milliseconds between busy checks; the first launch attempt also waits this long.
     */
    private static final int PURCHASE_DELAY = 100;
    /**
     * Passed to both purchase-flow launches so the activity result can be matched to this request.
     */
    static final int RC_REQUEST = 10002;

    /**
     * The completion listener reads this when its callback runs, not at launch, so it must still
     * hold the clicked feature at that point; subscription clicks set it to null.
     */
    private String mFeatureKey = null;
    private String mPurchasedProductName = null;

    private Activity mActivity = null;
    private PurchaseManagerListener mPurchaseListener = null;

    /**
     * Lets the hosting screen track clicks and upsell views, store queried product details, and
     * learn when a purchase flow starts and when it succeeds.
     */
    public interface PurchaseManagerListener {
        void trackPurchaseClick(SubscriptionProduct product);
        void trackUpsellView();

        /**
         * Called to notify listener that a successful purchase has completed
         */
        void purchaseSuccess();

        /**
         * Called to store the products in the model
         */
        void recordProducts(HashMap<String, SkuDetails> produtInfo);

        /**
         * Notifies the listener that a purchase flow is starting
         */
        void purchaseFlowStarted();    	
    }

    public PurchaseManager(Activity activity, PurchaseManagerListener purchaseListener ) {
        mActivity = activity;
        mPurchaseListener = purchaseListener;
    }

    /**
     * Requires a non-null product; it routes with isSubscription false, so a carrier provider name
     * does nothing here and only a Google provider proceeds.
     */
    public void oneTimePurchaseClick(Button purchaseButton, SubscriptionProduct product, String featureKey) {
        mPurchasedProductName = product.getName();
        mFeatureKey = featureKey;

        mPurchaseListener.trackPurchaseClick(product);

        initiatePurchase(purchaseButton, product.getProviderName(), mPurchasedProductName, false);
    }

    /**
     * A null product means there is nothing to buy directly: the offering page opens in a web view
     * if an offering with a non-empty URL exists, and otherwise nothing happens.
     */
    public void subscriptionPurchaseClick(View purchaseButton, SubscriptionProduct product) {
        if (product != null) {
            mFeatureKey = null;
            mPurchasedProductName = product.getName();

            mPurchaseListener.trackPurchaseClick(product);

            // The view must be a Button or null, or the cast throws ClassCastException.
            initiatePurchase((Button) purchaseButton, product.getProviderName(), mPurchasedProductName, true);
        }
        else {
            // Check for the offering URL
            SubscriptionOffering offering = SubscriptionProvider.getInstance(mActivity).getSubscriptionOffering();

            if (offering != null && !StringUtils.isNullOrEmpty(offering.getOfferingUrl())) {
                String title = mActivity.getString(R.string.label_get_cozi_gold);

                mPurchaseListener.trackUpsellView();

                CoziWebView.showWebView(mActivity, offering.getOfferingUrl(), title, null, null, null, null);
            }
        }
    }

    /**
     * Holds the name from the most recent click, is null before any click, and is not cleared
     * after a purchase completes.
     */
    public String getPurchasedProductName() {
        return mPurchasedProductName;
    }

    /**
     * Carrier providers are handled only for subscriptions and Google for both kinds; any other
     * name, including null, does nothing.
     */
    private void initiatePurchase(Button button, String providerName, String productName, boolean isSubscription) {
        if ("tmobile".equals(providerName) && isSubscription) {
            // Start the carrier subscription purchase
            SubscriptionProvider.getInstance(mActivity).purchaseSubscription(productName);

            mActivity.showDialog(112);
        }
        else if ("google".equals(providerName)) {
            // Use the Google IAB
            initiateGoogleIabPurchase(button, productName, isSubscription);
        }
    }

    /**
     * The subscription-support check also gates one-time products, so without that support neither
     * kind launches and a managed dialog is shown instead.
     */
    private void initiateGoogleIabPurchase(final Button button, final String productName, final boolean isSubscription) {
        // Null until PurchaseUtils.setupGoogleIab has run and again after disposeGoogleIab, either
        // of which sends control to the dialog branch.
        final IabHelper iabHelper = PurchaseUtils.getGoogleIabHelper();

        if (iabHelper != null && iabHelper.subscriptionsSupported()) {
            // Note: productName will be the SKU for the product
            // The method for purchase depends on whether this is a subscription or not

            // Generate a unique identifier for this purchase transaction
            final String payloadContents = Model.UUID_GENERATOR.getUUID().toString();

            // Set the button text if applicable
            if (button != null) {
                button.setText(R.string.label_purchasing);
                // The spinner goes on the right edge of the button: dark for subscription buttons,
                // white for one-time ones.
                button.setCompoundDrawablesWithIntrinsicBounds(null,  null, 
                        mActivity.getResources().getDrawable(
                        		isSubscription ? R.drawable.progress_dark_24 : R.drawable.progress_white_24), null);
            }

            // Delay the start of the Google Play purchase process until no other
            // async operation of the library is in progress
            final Handler handler = new Handler();
            // Runs on the thread that created the Handler. While the helper reports an async
            // operation, such as an inventory query, it reposts itself every 100 ms, and it
            // launches the flow once the helper is idle.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (iabHelper.isAsyncInProgress()) {
                        LogUtils.d(LOG_TAG, "Async operation pending, delaying.");
                        // Retries have no cap, so the launch waits for as long as the helper stays
                        // busy, with the spinner still showing.
                        handler.postDelayed(this, PURCHASE_DELAY);
                    }
                    else {
                        // Notify listener that the purchase flow is being launched
                        mPurchaseListener.purchaseFlowStarted();

                        if (button != null) {
                            button.setCompoundDrawablesWithIntrinsicBounds(null,  null, 
                                    null, null);                                        
                        }

                        // Each launch gets a fresh listener carrying the kind of purchase, along
                        // with the shared request code and payload.
                        if (isSubscription) {
                            PurchaseUtils.getGoogleIabHelper().launchSubscriptionPurchaseFlow(mActivity, productName, 
                                    RC_REQUEST, new PurchasedFinishedListener(isSubscription), payloadContents);
                        }
                        else {
                            PurchaseUtils.getGoogleIabHelper().launchPurchaseFlow(mActivity, productName,
                                    RC_REQUEST, new PurchasedFinishedListener(isSubscription), payloadContents);	
                        }
                    }
                }
            };

            handler.postDelayed(runnable, PURCHASE_DELAY);
        }
        else {
            // Not supported
            mActivity.showDialog(121);
        }
    }

    /**
     * Async listener notifying when a Google Play purchase is complete
     *
     */
    private class PurchasedFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

        /**
         * Fixed at launch, unlike the feature key, which is read from the manager when the
         * callback arrives.
         */
        private boolean mIsSubscription = false;

        private PurchasedFinishedListener(boolean isSubscription) {
            mIsSubscription = isSubscription;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // purchaseSuccess runs last, so the listener sees the recorded purchase and the
            // updated pending or override state.
            if (!result.isFailure()) {
                SubscriptionProvider subscriptionProvider = SubscriptionProvider.getInstance(mActivity);

                // Record the purchase
                subscriptionProvider.recordGoogleSubscription(purchase);

                // If this is a subscription, set the pending flag
                if (mIsSubscription) {
                    subscriptionProvider.setIsGoldPurchasePending(true);
                }
                else {
                    // Turn on the access override for the feature
                    ClientConfigurationProvider.getInstance(mActivity).setAccessFeatureOverride(mFeatureKey);
                }

                // Track the purchase action
                String action = null;

                // Example: a subscription gives "Purchase" and the event "[ACQ]Purchase", while a
                // one-time buy gives "PurchaseOneTime" and "[ACQ]PurchaseOneTime".
                if (mIsSubscription) {
                    action = SUBSCRIPTION_MOBILE_APP_TRACKER_ACTION;
                }
                else {
                    action = ONE_TIME_MOBILE_APP_TRACKER_ACTION;
                }
                
                
                AdvertisingUtils.trackPostInstallAction(mActivity, action);
                
                /* log the event to apsalar for acquisition tracking */
                Apsalar.event("[ACQ]" + action, "uniqueID2",
                              AnalyticsUtils.getUniqueID( mActivity ));

                mPurchaseListener.purchaseSuccess();
            }
        }
    }

}
