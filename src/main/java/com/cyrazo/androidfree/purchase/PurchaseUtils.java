package com.cyrazo.androidfree.purchase;

import android.content.Context;

import com.cyrazo.androidfree.data.SubscriptionProvider;
import com.cyrazo.androidfree.purchase.google.IabHelper;
import com.cyrazo.androidfree.purchase.google.IabResult;
import com.cyrazo.androidfree.purchase.google.Inventory;
import com.cyrazo.androidfree.purchase.google.Purchase;
import com.cyrazo.androidfree.purchase.google.SkuDetails;
import com.cyrazo.androidfree.util.LogUtils;

import java.util.HashMap;
import java.util.List;

public class PurchaseUtils {

    private static final String LOG_TAG = "PurchaseUtils";

    /**
     * One shared helper for the process; null until setupGoogleIab runs and again after
     * disposeGoogleIab.
     */
    private static IabHelper sGoogleIabHelper = null;

    private PurchaseUtils() {
    }

    public static IabHelper getGoogleIabHelper() {
        return sGoogleIabHelper;
    }

    /**
     * Initializes the Google IAB helper once, queries the inventory and passes the details of the given SKUs
     * to the listener; any existing purchases are recorded with the subscription provider.
     */
    public static void setupGoogleIab(Context context, final PurchaseManager.PurchaseManagerListener purchaseManagerListener, final List<String> skus) {
        // Calls after the first are no-ops until dispose, so a later call with different SKUs does
        // not requery.
        if (sGoogleIabHelper == null) {
            // Create the helper, requires public key from your developer console
            final Context ctx = context;
            String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjcz5W+vdmo7AyS/7Xk3G5zJT9qBlZpgbglT/k4ssYJngI3ve2ZxRQ2NahB7eIbXwdQYkswtu1fls9bXo72pIWXG/dwZnSNDP3+pZPvyAQsyDX318w61scG+jAmDJIbx/ajpC2zScKMJcwbaNG9T/hUyseLm/Xquo42nsGnly7If7om0qTsHQll8jRMBHazrGgS1YGpXlh0JM9ILLndkCcSv+wVtPQNwSHQy29TYfGtUYO5zeqSactTddZ060iVnYBwxS1AyZxx1rW0rC+Io8lmCDRcUJv0Pe8FWL1bnLbHAPo0s6ECcq9K7e3sTyQz3TfIEFWI9MSgET1pbtD+VMqQIDAQAB";

            // The application context is used so the helper does not hold an activity.
            sGoogleIabHelper = new IabHelper(context.getApplicationContext(), base64EncodedPublicKey);

            sGoogleIabHelper.enableDebugLogging(LogUtils.logEnabled(context));

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            sGoogleIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        LogUtils.d(ctx, LOG_TAG, "Error setting up Google IAB: result == " + result.toString());
                    }
                    else {
                        // Query the inventory for our sku and see if we have it...
                        sGoogleIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                // A failed or empty inventory query is only logged; no products or
                                // purchases are recorded.
                                if (result.isFailure() || inv == null) {
                                    LogUtils.d(ctx, LOG_TAG, "Google IAB error quering inventory");
                                }
                                else {
                                    // Save the product details if available
                                    if (skus != null && purchaseManagerListener != null && skus.size() > 0) {
                                        HashMap<String, SkuDetails> productDetails = new HashMap<String, SkuDetails>();

                                        for (String sku : skus) {
                                            if (inv.getSkuDetails(sku) != null) {
                                                productDetails.put(sku, inv.getSkuDetails(sku));
                                            }
                                        }

                                        if (productDetails.size() > 0) {
                                            purchaseManagerListener.recordProducts(productDetails);
                                        }
                                    }

                                    // Update any active subscriptions
                                    List<Purchase> purchases = inv.getAllPurchases();

                                    // Every owned purchase is recorded, whether or not it is among
                                    // the requested SKUs.
                                    if (purchases != null && purchases.size() > 0) {
                                        SubscriptionProvider subscriptionProvider = SubscriptionProvider.getInstance(ctx);

                                        for (Purchase currPurchase : purchases) {
                                            subscriptionProvider.recordGoogleSubscription(currPurchase);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Disposes of the Google IAB helper, if one was set up.
     */
    public static void disposeGoogleIab() {
        if (sGoogleIabHelper != null) {
            sGoogleIabHelper.dispose();

            // Cleared so a later setupGoogleIab creates a new helper.
            sGoogleIabHelper = null;
        }
    }
}
