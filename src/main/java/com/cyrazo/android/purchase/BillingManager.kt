package com.cyrazo.android.purchase

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.util.AppsFlyerUtils
import com.cyrazo.android.util.removeCurrencyFromPrice
import com.cyrazo.data.analytics.UpsellAnalytics
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.google.common.collect.ImmutableList

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.Currency
import java.util.LinkedList

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
class BillingManager(
    @ApplicationContext private val context: Context,
    private val upsellAnalytics: UpsellAnalytics
) : PurchasesUpdatedListener {

    /** Listener to the updates that happen when purchases list was updated **/
    interface BillingUpdatesListener {
        /**
         * Invoked from setup completion and again on subscribe when setup already finished, so a
         * listener can see it more than once.
         */
        fun onBillingClientSetupFinished()
        /**
         * Receives the shared purchase list itself; it is cleared and refilled in place on later
         * queries.
         */
        fun onPurchasesUpdated(purchases: List<Purchase>)
        /**
         * Called even when the query returned nothing, so implementations should check the result
         * code and an empty list.
         */
        fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<ProductDetails>)
    }

    companion object {

        /** Tag used for logging purposes **/
        private const val TAG = "BillingManager"

        /**
         * Empty offer token; getOfferToken returns it when no matching offer id is found.
         */
        private const val NO_OFFER_CODE = ""

        /** Flag to keep track if billing client setup was finished **/
        private var sBillingClientSetup = false

        /** Cached product details keyed by product id **/
        private var sProducts: HashMap<String, ProductDetails>? = HashMap()

        /** Gives the opportunity to access all the details for SKU available in Play Store **/
        fun getCachedSkuDetails() = sProducts

        /** Checks the cached products to make sure the given SKU offer was found **/
        fun billingClientContainsOfferCode(userConfigOffer: String): Boolean {
            // Scans every offer of every cached product; returns false when the cache is null or
            // nothing has been fetched yet.
            sProducts?.let { details: HashMap<String, ProductDetails> ->
                for ((_, value) in details.entries) {
                    value.subscriptionOfferDetails?.forEach {
                        if (it.offerId == userConfigOffer) return true
                    }
                }
            }
            return false
        }

        /** Get the Google prices for gold yearly product **/
        fun getGoogleSkuFormattedPrice(sku: ProductDetails): String {
            // Empty string when the product has no subscription offer carrying a formatted price.
            return getPricingPhases(sku)?.formattedPrice ?: ""
        }

        /** Get the Google prices for gold yearly product **/
        fun getGoogleSkuFormattedPrice(pricingPhase: ProductDetails.PricingPhase?): String {
            return pricingPhase?.formattedPrice ?: ""
        }

        /** Get the Google currency code for gold yearly product **/
        fun getGoogleSkuCurrencyCode(pricingPhase: ProductDetails.PricingPhase?): String {
            return pricingPhase?.priceCurrencyCode ?: ""
        }

        /** First pricing phase that has a formatted price **/
        private fun getPricingPhases(sku: ProductDetails): ProductDetails.PricingPhase? {
            // Walks offers in the order Play returns them and stops at the first phase with a
            // non-empty formatted price, so a free or introductory phase that still has a price
            // string can win over the base price.
            val subOffers = sku.subscriptionOfferDetails
            if (!subOffers.isNullOrEmpty()) {
                for (i in 0 until subOffers.size) {
                    for (j in subOffers[i].pricingPhases.pricingPhaseList.indices) {
                        if (subOffers[i].pricingPhases.pricingPhaseList[j].formattedPrice.isNotEmpty())
                            return subOffers[i].pricingPhases.pricingPhaseList[j]
                    }
                }
            }
            return null
        }

        /**
         * Only one-time products carry this; for subscriptions it is null and the result is empty.
         */
        fun getGoogleSkuIntroductoryPrice(sku: ProductDetails): String {
            return sku.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        }

        /**
         * Unlike getPricingPhases this keeps looping, so the map ends up holding the last priced
         * phase, not the first. Empty map when there are no subscription offers.
         */
        fun getGoogleSkuPriceObject(sku: ProductDetails): HashMap<String, String> {
            val skuPrices = HashMap<String, String>()
            val subOffers = sku.subscriptionOfferDetails
            if (!subOffers.isNullOrEmpty()) {
                for (i in 0 until subOffers.size) {
                    for (j in subOffers[i].pricingPhases.pricingPhaseList.indices) {
                        if (subOffers[i].pricingPhases.pricingPhaseList[j].formattedPrice.isNotEmpty()) {
                            skuPrices[FORMATTED_PRICE] =
                                subOffers[i].pricingPhases.pricingPhaseList[j].formattedPrice
                            // Micros are millionths of the currency unit, e.g. 19990000 means
                            // 19.99.
                            skuPrices[PRICE_AMOUNT_MICROS] =
                                subOffers[i].pricingPhases.pricingPhaseList[j].priceAmountMicros.toString()
                            // Currency.getInstance throws IllegalArgumentException for a code it
                            // does not recognise.
                            skuPrices[PRICE_SYMBOL] =
                                Currency.getInstance(subOffers[i].pricingPhases.pricingPhaseList[j].priceCurrencyCode).symbol
                        }
                    }
                }
            }
            return skuPrices
        }
    }

    //region Private Members
    /** Billing client class with a service API to access Google Play Billing **/
    private val mBillingClient: BillingClient

    /** Distributor of the information coming from Google Play Billing **/
    private val mBillingUpdatesListener = mutableListOf<BillingUpdatesListener>()

    /** Keep track of service connection **/
    private var mIsServiceConnected = false

    /** Keep track of the subscription feature key that was last offered **/
    private var mFeatureKey = ""

    /** Timer we use to attempt ping billing client to get updated products **/
    private var mLastPurchaseQueryTimeMillis = 0L

    /** Create local list that will hold all found purchases **/
    private val mPurchases = mutableListOf<Purchase>()
    //endregion

    //region Purchase Flow Methods

    /**
     * Billing client class with a service API to access Google Play Billing. This is where the
     * listener for this class can be registered
     */
    init {
        LogUtils.d(TAG, "Creating Billing client.")
        mBillingClient =
            BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
    }

    /**
     * Initializes the listeners that would be alerted when the Play Store connection is
     * established
     */
    private fun listenersOnBillingClientSetupFinished() {
        // Set before notifying so a listener subscribing during the callbacks is told immediately
        // in subscribeListener.
        sBillingClientSetup = true
        // Each listener is isolated in try/catch so one failing listener does not stop the rest
        // being notified.
        mBillingUpdatesListener.forEach { listener ->
            try {
                listener.onBillingClientSetupFinished()
            } catch (ex: Exception) {
                LogUtils.e(TAG, ex.toString())
            }
        }
    }

    /**
     * Sends to the registered listeners a message that changes in purchases occurred
     */
    private fun listenersOnPurchasesUpdated() {
        mBillingUpdatesListener.forEach { listener ->
            try {
                listener.onPurchasesUpdated(mPurchases)
            } catch (ex: Exception) {
                LogUtils.e(TAG, ex.toString())
            }
        }
    }

    /**
     * Notify the listeners that the sku details were fetched in the background
     */
    private fun listenersOnSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: List<ProductDetails>
    ) {
        mBillingUpdatesListener.forEach { listener ->
            try {
                listener.onSkuDetailsResponse(billingResult, skuDetailsList)
            } catch (ex: Exception) {
                LogUtils.e(TAG, ex.toString())
            }
        }
    }

    /** Handles reactions to change in purchases **/
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null list with OK is ignored entirely, listeners are not told.
                if (purchases != null) {
                    for (purchase in purchases) {
                        // Acknowledgement runs asynchronously; listeners below are notified before
                        // it completes.
                        handlePurchase(purchase)
                    }
                    // Sends mPurchases, which this path does not update; only
                    // queryActiveSubscriptions fills it.
                    listenersOnPurchasesUpdated()
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                LogUtils.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
            }
            else -> {
                LogUtils.w(TAG, "onPurchasesUpdated() got unknown responseCode: ${billingResult.responseCode}")
            }
        }
    }

    /**
     * Subscribe the listener that would be be notified when the changes to purchases and/or sku
     * details occur
     */
    fun subscribeListener(listener: BillingUpdatesListener?) {
        listener?.let {
            if (!mBillingUpdatesListener.contains(it)) {
                mBillingUpdatesListener.add(it)
            }
            // Late subscribers are told setup already finished, since the broadcast may have
            // happened before they registered.
            if (sBillingClientSetup) {
                it.onBillingClientSetupFinished()
            }
        }
    }

    /** Unsubscribes the listener **/
    fun unSubscribeListener(listener: BillingUpdatesListener?) {
        listener?.let {
            // Removing a listener from inside one of its own callbacks would modify the list
            // during forEach and throw.
            if (mBillingUpdatesListener.contains(it)) {
                mBillingUpdatesListener.remove(it)
            }
        }
    }

    /**
     * Grabs the feature key that led to initialization of purchase flow (Themes, Max no accounts..)
     * and starts the purchase flow (for now always subscription)
     */
    @JvmOverloads
    fun initiateSubscriptionPurchaseFlow(
        activity: Activity,
        skuDetails: ProductDetails?,
        featureKey: String?,
        userConfigOffer: String? = NO_OFFER_CODE
    ) {
        // A null feature key keeps the previous value, so analytics may attribute to an earlier
        // feature.
        featureKey?.let {
            mFeatureKey = it
        }
        // Null product details silently does nothing.
        skuDetails?.let {
            initiatePurchaseFlow(activity, it, userConfigOffer)
        }
    }

    /**
     * Kick off the purchase flow. Calls onPurchasesUpdated listener method
     * @param userConfigOffer Not required, if not sending, will only use base offer
     */
    private fun initiatePurchaseFlow(
        activity: Activity,
        skuDetails: ProductDetails,
        userConfigOffer: String?
    ) {
        executeServiceRequest(Runnable {
            LogUtils.d(TAG, "Launching in-app purchase flow.")
            // Resolved inside the runnable so it runs after any needed reconnection.
            val offerToken = getOfferToken(skuDetails, userConfigOffer)
            val productDetailsParamsImmutableList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetails)
                    .setOfferToken(offerToken)
                    .build()
            )
            val purchaseParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsImmutableList)
                .build()

            mBillingClient.launchBillingFlow(activity, purchaseParams).apply {
                when (responseCode) {
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                        LogUtils.d(TAG, "Error Launching in-app purchase flow: Service_Disconnected.Can be caused by stopping on breakpoints or internet issues.")
                    }
                    // On OK the result arrives later through onPurchasesUpdated.
                    BillingClient.BillingResponseCode.OK -> {
                    }
                    else -> {
                        LogUtils.d(TAG, "Error Launching in-app purchase flow.  ResponseCode: $responseCode")
                    }
                }
            }
        })
    }

    /** If user had sent a userConfig offer and we have one, add the token to the purchase flow **/
    private fun getOfferToken(sku: ProductDetails, userConfigOffer: String?): String {
        // Returned as-is when there are no offers or no offer id matches userConfigOffer.
        var defaultToken = NO_OFFER_CODE
        sku.subscriptionOfferDetails?.let { offerDetails ->
            offerDetails.let { offers ->
                if (offers.isEmpty()) {
                    return@let
                }
                var offerDetail: ProductDetails.SubscriptionOfferDetails? = null
                if (userConfigOffer != null) {
                    for (offer in offers) {
                        // A base plan's offer has no offer id: the empty code (no offer) names it.
                        if ((offer.offerId ?: NO_OFFER_CODE) == userConfigOffer) {
                            offerDetail = offer
                            break
                        }
                    }
                }
                // Only an exact offer id match supplies a token; there is no fallback to the first
                // offer.
                offerDetail?.let {
                    defaultToken = it.offerToken
                }
            }
        }
        return defaultToken
    }

    //endregion

    //region Abstracted Billing Methods

    /** Starts the request to Play Store in the background for SKU details **/
    private fun querySkuDetailsAsync(
        skuList: List<String>
    ) {

        executeServiceRequest {
            val skuDetailsParams = ArrayList<QueryProductDetailsParams.Product>()
            for (item in skuList) {
                skuDetailsParams.add(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(item)
                        .setProductType(BillingClient.ProductType.SUBS).build()
                )
            }

            val params = QueryProductDetailsParams.newBuilder().setProductList(skuDetailsParams).build()

            // leveraging lambda for the listener
            mBillingClient.queryProductDetailsAsync(params) { billingResult, skuDetailsList: List<ProductDetails> ->
                if (skuDetailsList.isNotEmpty()) {
                    for (details in skuDetailsList) {
                        sProducts?.put(details.productId, details)
                    }
                }
                // Listeners are called even on an error result with an empty list.
                listenersOnSkuDetailsResponse(billingResult, skuDetailsList)
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // Pending purchases are skipped; they are picked up on a later query once their state
        // becomes PURCHASED.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Already acknowledged purchases are not recorded or reported again here.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                // Play refunds subscriptions left unacknowledged, so acknowledgement must succeed;
                // failures are only dropped here and retried on the next query.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        LogUtils.i(TAG, "Subscription acknowledged with Google")
                        val subProvider: SubscriptionProvider =
                            SubscriptionProvider.getInstance(context)
                        subProvider.recordGoogleSubscription(purchase)
                        upsellAnalytics.trackClickedSubscribe(mFeatureKey)

                        // Gold is flagged pending and the Themes feature is unlocked locally
                        // before the server reflects the subscription.
                        if (purchase.isAutoRenewing) {
                            subProvider.setIsGoldPurchasePending(true)
                            val provider: ClientConfigurationProvider =
                                ClientConfigurationProvider.getInstance(context)
                            provider.setAccessFeatureOverride(ClientConfiguration.Feature.Themes.featureString)
                        }
                        // Report the purchase to AppsFlyer
                        sendPurchaseToAppsFlyer(purchase)
                    }
                }
            }
        }
    }

    /** Acknowledge the purchase through google billing library, this allows Google to update its
     * backend for subscriptions */
    private fun handlePurchase(purchase: Purchase) {
        acknowledgePurchase(purchase)
    }

    private fun sendPurchaseToAppsFlyer(purchase: Purchase) {
        sProducts?.let {
            // Only the first product of the purchase is reported; a product absent from the cache
            // produces no event.
            val purchasedProduct = it[purchase.products[0]]
            purchasedProduct?.let {
                val priceHashMap = getGoogleSkuPriceObject(it)
                // Symbol is used to strip the currency marker from the formatted price, e.g.
                // "$19.99" with "$" gives "19.99".
                val priceSymbol =
                    if (priceHashMap.isNotEmpty()) (priceHashMap[PRICE_SYMBOL]) else ("")
                // Computed but unused below.
                val priceAmountMicros =
                    getGoogleSkuPriceObject(it)
                val pricingPhase = getPricingPhases(it)
                // Uses the first priced phase, which may differ from the phase the symbol above
                // came from.
                val formattedPrice = getGoogleSkuFormattedPrice(pricingPhase)
                val currencyCode = getGoogleSkuCurrencyCode(pricingPhase)
                val formattedPriceWithoutCurrencySymbol =
                    formattedPrice.removeCurrencyFromPrice(priceSymbol)
                val eventValue: MutableMap<String, String> =
                    HashMap()
                LogUtils.d(TAG, "AFInAppEventParameterName - af_revenue : $formattedPriceWithoutCurrencySymbol")
                LogUtils.d(TAG, "AFInAppEventParameterName - af_currency : $currencyCode")
                eventValue["af_revenue"] = formattedPriceWithoutCurrencySymbol
                eventValue["af_currency"] = currencyCode
                // Make sure event fires up only once for the google subscription product
                if (!PreferencesUtils.getString(
                        context,
                        CoziPreferenceKey.ANALYTICS_UPGRADE_REFERRER_SENT,
                        "false"
                    ).toBoolean()
                ) {
                    AppsFlyerUtils.logPurchase(context, eventValue)
                    PreferencesUtils.putString(
                        context,
                        CoziPreferenceKey.ANALYTICS_UPGRADE_REFERRER_SENT,
                        "true"
                    )
                }
            }
        }
    }

    /** Checks if the subscriptions is supported for given Play Store version **/
    private fun areSubscriptionsSupported(): Boolean {
        val billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "areSubscriptionsSupported() got an error response: ${billingResult.responseCode}")
        }
        // Anything other than OK counts as unsupported.
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    /** Loads up all the purchases which for now is active subscriptions **/
    private fun queryActiveSubscriptions() {
        // Limit how often we are asking Google to query purchase details
        val timePassedMillis = System.currentTimeMillis() - mLastPurchaseQueryTimeMillis
        // Queries are throttled to one per 30 seconds, e.g. resuming 10 s after the last query
        // does nothing.
        val timeLimitMillis = 30_000L

        if (timePassedMillis < timeLimitMillis) {
            // Don't request from Google, too soon
            return
        }

        // Timestamp set before the request, so a failed query still blocks retries for 30 seconds.
        mLastPurchaseQueryTimeMillis = System.currentTimeMillis()

        executeServiceRequest {
            // don't forget to clear!!
            mPurchases.clear()

            // mPurchases is already cleared here, so when subscriptions are unsupported or the
            // query fails, listeners keep a now-empty list.
            if (areSubscriptionsSupported()) {

                val params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                mBillingClient.queryPurchasesAsync(params.build()) { billingResult, purchases ->
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        LogUtils.e(TAG, "onQueryPurchasesResponse err: ${billingResult.responseCode}")
                        return@queryPurchasesAsync
                    }

                    LogUtils.d(TAG, "queryPurchasesAsync was successful.  count = ${purchases.size}")

                    // No active subscriptions tells the subscription provider to refresh, and
                    // listeners are not notified.
                    if (purchases.isEmpty()) {
                        SubscriptionProvider.getInstance(context)
                            .refreshOnNoGoogleProducts()
                        return@queryPurchasesAsync
                    }

                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                    // Added after handlePurchase so acknowledgement is started before listeners
                    // see the list.
                    mPurchases.addAll(purchases)
                    listenersOnPurchasesUpdated()
                }
            }
        }
    }

    //endregion

    //region Service Connection

    /**
     * We primarily want to keep the connection to Play Store alive. For the connection to stable
     *  we will try decorate each request with service connection first
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        // Setup failures other than OK leave the runnable unrun and the flag false; nothing
        // retries automatically.
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                LogUtils.d(TAG, "Setup finished. Response code: $responseCode")

                // The billing client is ready. You can query purchases here.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true
                    executeOnSuccess?.run()
                }
            }

            override fun onBillingServiceDisconnected() {
                // Next request will call startConnection again through executeServiceRequest.
                mIsServiceConnected = false
            }
        })
    }

    /**
     * Starts a service connection for the purpose of executing the provided command
     */
    private fun executeServiceRequest(runnable: Runnable) {
        // The flag may be true while the client is actually dropping; requests then fail with a
        // disconnected code instead of reconnecting.
        if (mIsServiceConnected) {
            runnable.run()
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable)
        }
    }
    //endregion

    //region LifeCycle Methods

    /**
     * Activity will Start the Billing manager
     */
    fun onStart() {
        // When not yet connected this starts a connection that then starts another; once
        // connected, only the inner connection is opened.
        executeServiceRequest {
            startServiceConnection {
                // Runs only after a successful setup, so listeners never see this on failure.
                listenersOnBillingClientSetupFinished()
                LogUtils.d(TAG, "Setup successful. Querying inventory.")
                // Product ids must match those configured in the Play Console; unknown ids are
                // simply absent from the reply.
                val skus = LinkedList(mutableListOf("cozi_gold_google_yearly",
                    "cozi_gold_google_yearly_19_99",
                    "cozi_gold_google_yearly_introductory_19_99",
                    "cozi_gold_google_yearly_24_99",
                    "cozi_gold_google_yearly_39"))

                querySkuDetailsAsync(skus)
            }
        }
    }

    /**
     * Activity will Resume the Billing manager
     */
    fun onResume() {
        // On resume check for new purchases to see if Google or other purchases happened
        try {
            // Throttled inside, so frequent resumes do not flood Play.
            queryActiveSubscriptions()
        } catch (ex: Exception) {
            LogUtils.e(TAG, "BillingManager.OnResume err: ${ex.message}")
        }
    }

    //endregion

}
