// Stand-in for Google Play's billing service, which a device reaches through the Play Store app and
// Robolectric hasn't: a billing client that the library's builder hands the app (ShadowBuilder, a
// Robolectric shadow: the library's own client can't be shadowed, its bytecode fails to instrument).
// It connects; product details answer for the product ids asked that the store's own catalogue below
// holds; the user holds no purchase, so the account stays unpaid; a purchase flow the user starts
// ends without a purchase, as payment is unavailable on this device. Answers come on the main thread,
// as Play's do. Calls the app doesn't make are not served.
package com.cyrazo.android.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances come only from ShadowBuilder.build(). The calls the app makes answer on the main
 * looper, and every other override throws the exception from notServed().
 */
public final class PlayBilling extends BillingClient {

    /** The store's catalogue of subscriptions: product id, name, yearly price (micros, currency, as shown). */
    private static final String[][] CATALOGUE = {{"cozi_gold_google_yearly", "Gold (yearly)", "29990000", "USD", "$29.99"}};

    /** The client the builder built last: the app's, which builds one as it starts. */
    public static PlayBilling built;

    /** The purchase flows the user started on this client, oldest first. */
    public final List<BillingFlowParams> startedFlows = new ArrayList<>();

    /**
     * Posting through this handler delivers listener calls on the main looper after the calling
     * method has returned, never inside it, so a test sees them only once that looper runs.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Set by startConnection and cleared by endConnection; only isReady and getConnectionState
     * read it, and none of the queries checks it.
     */
    private boolean connected;

    /** The library's builder builds this client instead of its own. */
    @Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
    public static class ShadowBuilder {
        @Implementation
        protected BillingClient build() {
            // Each build replaces built, so it refers to the client asked for last; a new client
            // starts disconnected and with no started flows.
            built = new PlayBilling();
            return built;
        }
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Ready at once, although the setup callback still comes later on the main looper, so code
        // waiting for it needs that looper to run.
        connected = true;
        main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void endConnection() {
        connected = false;
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public int getConnectionState() {
        return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Only the subscriptions feature reports OK; any other feature comes back
        // FEATURE_NOT_SUPPORTED, with its name as the debug message.
        return FeatureType.SUBSCRIPTIONS.equals(feature)
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        // Each asked product is matched against every catalogue row by id. Unknown ids are dropped
        // without error, so asking for one listed and one unlisted id gives one detail, and an id
        // asked twice gives two.
        List<ProductDetails> details = new ArrayList<>();
        // zza() are the library's own accessors (billing 7.1.1) of the asked products and their ids.
        for (Object asked : params.zza()) {
            for (String[] product : CATALOGUE) {
                if (product[0].equals(((QueryProductDetailsParams.Product) asked).zza())) details.add(details(product));
            }
        }
        // The list is complete before posting and is always answered with OK, even when it is
        // empty.
        main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // Answers OK with an empty list whatever is asked, which is how the user comes to hold no
        // purchase.
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), Collections.emptyList()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Recorded before the failure is returned, so a test can count the flows the user started.
        startedFlows.add(params);
        // Returned at once; nothing here reports to a purchases-updated listener, so the app
        // learns of the outcome only from this result.
        return result(BillingResponseCode.BILLING_UNAVAILABLE, "No payment method on this device");
    }

    /**
     * Every result carries a debug message; OK results use an empty one.
     */
    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** The product's details as Play sends them, read by the library's own parser. */
    private static ProductDetails details(String[] product) {
        try {
            // A single pricing phase: the catalogue's micros, currency and shown price, billed
            // yearly (P1Y) with no end; 29990000 micros is 29.99 in the currency's units.
            JSONObject phase = new JSONObject().put("priceAmountMicros", Long.parseLong(product[2]))
                    .put("priceCurrencyCode", product[3]).put("formattedPrice", product[4])
                    .put("billingPeriod", "P1Y").put("recurrenceMode", ProductDetails.RecurrenceMode.INFINITE_RECURRING);
            // The offer token is the product id followed by -yearly, so a started flow can be
            // traced back to its product.
            JSONObject offer = new JSONObject().put("basePlanId", "yearly").put("offerIdToken", product[0] + "-yearly")
                    .put("pricingPhases", new JSONArray().put(phase)).put("offerTags", new JSONArray());
            // Name, title and description all repeat the catalogue name, and the type marks the
            // product as a subscription.
            String json = new JSONObject().put("productId", product[0]).put("type", ProductType.SUBS)
                    .put("name", product[1]).put("title", product[1]).put("description", product[1])
                    .put("subscriptionOfferDetails", new JSONArray().put(offer)).toString();
            // The library's own constructor is called by reflection with the JSON string, so these
            // details go through the same parsing as an answer from the service.
            return ReflectionHelpers.callConstructor(ProductDetails.class, ClassParameter.from(String.class, json));
        } catch (JSONException e) {
            // Only the put calls above throw JSONException; it is rethrown unchecked so details()
            // can be called inside the query's loop.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the exception the remaining overrides throw, so an unexpected call fails the test at
     * the call itself rather than leaving it waiting for a callback that never comes.
     */
    private static UnsupportedOperationException notServed() {
        return new UnsupportedOperationException("not a call of the app: the stand-in doesn't serve it");
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        throw notServed(); // the user holds no purchase to acknowledge
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        throw notServed();
    }

    /**
     * The string-typed overload is not served; only the QueryPurchasesParams form above answers.
     */
    @Override
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        throw notServed();
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        throw notServed();
    }

    @Override
    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener listener) {
        throw notServed();
    }

    /**
     * SkuDetails queries are not served; product prices reach the app only through
     * queryProductDetailsAsync.
     */
    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        throw notServed();
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        throw notServed();
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        throw notServed();
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener listener) {
        throw notServed();
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener listener) {
        throw notServed();
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener listener) {
        throw notServed();
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener listener) {
        throw notServed();
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener listener) {
        throw notServed();
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener listener) {
        throw notServed();
    }
}
