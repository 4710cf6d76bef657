/*
 * Shows the full-screen upsell for one feature and starts the subscription purchase from it.
 * createUpsellIntent sends the user to the sale screen when the configured offer code is
 * available; otherwise it opens this activity with the feature string as an extra. On create, the
 * activity reads that extra, logs the view and registers for billing updates. It then shows a
 * progress bar while the view model loads products, swaps in a Compose screen with yearly and
 * monthly prices on success, and closes on failure. Purchase updates finish it with RESULT_OK, and
 * the listener is removed in onDestroy.
 */
package com.cyrazo.android.purchase.upsell.regular

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.activity.compose.setContent
import androidx.activity.viewModels

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.cyrazo.android.R
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.purchase.BillingManager
import com.cyrazo.android.purchase.shared.BillingViewModel
import com.cyrazo.android.purchase.upsell.regular.view.RegularUpsellScreen
import com.cyrazo.android.purchase.upsell.sale.SaleActivity
import com.cyrazo.android.purchase.upsell.shared.utils.listOfFeatures
import com.cyrazo.android.util.ActionBarManager
import com.cyrazo.android.util.IterableHelper
import com.cyrazo.android.util.baseResponse
import com.cyrazo.android.util.mapToClientConfigFeature
import com.cyrazo.android.widget.CoziAlertDialog
import com.cyrazo.android.widget.talkback.TalkBackLinks
import com.cyrazo.data.analytics.UpsellAnalytics
import com.cyrazo.data.model.ClientConfiguration

import dagger.hilt.android.AndroidEntryPoint

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.HashMap
import java.util.Objects

import javax.inject.Inject

@AndroidEntryPoint
class UpsellActivity : Hilt_UpsellActivity(), BillingManager.BillingUpdatesListener {

    companion object {
        const val FEATURE_KEY = "feature_key"
        private const val MONTHS_IN_YEAR = 12
        private const val YEAR_PRICE_MICROS = 1000000
        private const val SPACE = " "
        private const val DECIMAL_FORMAT = "#.##"

        fun launchUpsell(context: Context, feature: ClientConfiguration.Feature) {
            context.startActivity(
                createUpsellIntent(context, feature)
            )
        }

        /**
         * Returns the sale-screen intent when the view model reports the configured billing offer
         * code as available; null means the regular upsell is used.
         */
        private fun onBackToSchoolSaleOn(context: Context?): Intent? {
            val offerCode = ClientConfigurationProvider.getInstance(context).billingOfferCode
            return if (BillingViewModel.isOfferAvailable(offerCode)) {
                Intent(context, SaleActivity::class.java)
            } else {
                null
            }
        }

        fun createUpsellIntent(context: Context?, feature: ClientConfiguration.Feature): Intent {
            var intent = onBackToSchoolSaleOn(context)
            if (intent != null) {
                return intent
            }

            intent = Intent(context, UpsellActivity::class.java).apply {
                putExtra(FEATURE_KEY, feature.featureString)
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
                // since there is no calling task to join.
                if (context !is Activity) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }

            return intent
        }

        /**
         * Divides the micros amount by one million in Long arithmetic, then converts it: 30000000
         * gives 30.0. A missing key throws NullPointerException, and a non-integer value throws
         * NumberFormatException.
         */
        private fun getYearPriceOnPriceMap(priceMap: HashMap<String, String>): Double {
            val amountLong = Objects.requireNonNull<String>(priceMap["priceAmountMicros"]).toLong()
            return (amountLong / YEAR_PRICE_MICROS).toDouble()
        }

        /**
         * Divides the yearly price by 12 and formats it with at most two decimals, rounded half up
         * and with trailing zeros dropped. For example, 30.0 gives "2.5", returned as the symbol,
         * a space, then 2.5. The decimal separator follows the default locale.
         */
        fun getMonthlySubscriptionPrice(priceMap: HashMap<String, String>): String {
            val df = DecimalFormat(DECIMAL_FORMAT)
            df.roundingMode = RoundingMode.HALF_UP
            val yearPrice = getYearPriceOnPriceMap(priceMap)
            val priceCurrency = Objects.requireNonNull(priceMap["priceSymbol"])
            val monthPriceAmount = df.format(
                yearPrice
                        / MONTHS_IN_YEAR
            )
            return priceCurrency + SPACE + monthPriceAmount
        }

        /**
         * Uses the same formatting without the division, so 30.0 becomes the symbol followed by "
         * 30".
         */
        fun getYearlySubscriptionPrice(priceMap: HashMap<String, String>): String {
            val df = DecimalFormat(DECIMAL_FORMAT)
            df.roundingMode = RoundingMode.HALF_UP
            val yearPrice = getYearPriceOnPriceMap(priceMap)
            val priceCurrency = Objects.requireNonNull(priceMap["priceSymbol"])
            val yearlyPriceAmount = df.format(
                yearPrice
            )
            return priceCurrency + SPACE + yearlyPriceAmount
        }
    }

    @Inject
    lateinit var billingManager: BillingManager

    @Inject
    lateinit var analytics: UpsellAnalytics

    /**
     * Set to null once hidden, so hideProgressBar acts only once and loadProgressBar looks the
     * view up only while it is unset.
     */
    private var progressBar: ProgressBar? = null

    /**
     * Assigned in getExtras during onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var featureKey: ClientConfiguration.Feature

    private val billingViewModel by viewModels<BillingViewModel>()

    private var actionBarManager: ActionBarManager? = null

    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with resumeInAppMessages in onDestroy, so in-app messages stay paused for this
        // screen's lifetime.
        IterableHelper.pauseInAppMessages()

        // Must come before the next line, because the lateinit featureKey is assigned only inside
        // getExtras.
        getExtras()
        val featureKey = featureKey.featureString
        analytics.trackUpsellViewed(featureKey)
        billingManager.subscribeListener(this)
        // This progress layout is shown until setupViews replaces it with Compose content.
        setContentView(R.layout.progress_bar)

        actionBarManager = ActionBarManager(this).apply {
            setStatusBarColor()
        }
        loadProgressBar()
        findProducts()
    }

    private fun loadProgressBar() {
        if (progressBar == null) {
            progressBar = findViewById(R.id.progressBar)
        }
    }

    private fun hideProgressBar() {
        if (progressBar != null) {
            progressBar?.visibility = View.GONE
            progressBar = null
        }
    }

    private fun findProducts() {
        val subscriptionProvider = SubscriptionProvider.getInstance(this)

        billingViewModel.loadProductsAsync(
            subscriptionProvider,
            { success ->
                success.baseResponse(this@UpsellActivity)
                // On success, the progress bar goes away and the Compose screen is built; on
                // failure, the activity finishes without showing the upsell.
                hideProgressBar()
                setupViews()
            },
            {
                finish()
            }
        )
    }

    private fun setupViews() {

        val subscriptionSkuDetail = billingViewModel.getSubscriptionSkuDetails()
        val priceMap = subscriptionSkuDetail?.let {
            BillingManager.getGoogleSkuPriceObject(it)
        }

        // Missing product details or an empty price map leave the price text empty instead of
        // throwing.
        val priceString = if (!priceMap.isNullOrEmpty()) {
            getString(
                R.string.label_upsell_subscription_button_price,
                getYearlySubscriptionPrice(priceMap),
                getMonthlySubscriptionPrice(priceMap)
            )
        } else {
            ""
        }
        setContent {
            AppTheme {
                RegularUpsellScreen(
                    titleRes = featureKey.mapToTitle(),
                    imageRes = featureKey.mapToImage(),
                    features = listOfFeatures(ClientConfigurationProvider.getInstance(this)),
                    price = priceString,
                    onClose = { finish() },
                    onUpgradeClick = { startPurchase() },
                    onPrivacyPolicyClick = { openPrivacyPolicy() },
                    onTermsClick = { openTermsAndConditions() }
                )
            }
        }
    }

    /**
     * Logs the click and then starts a purchase without an offer; its outcome is handled in
     * onPurchasesUpdated, not here.
     */
    internal fun startPurchase() {
        val featureKey = featureKey.featureString
        analytics.trackPurchaseClick(featureKey)
        billingViewModel.subscriptionPurchaseWithoutOffer(
            this,
            this.featureKey.featureString
        )
    }

    internal fun openPrivacyPolicy() {
        TalkBackLinks.openCoziLink(
            this,
            "https://www.app-vendor.example/privacy-policy",
            R.string.linktext_privacy_policy
        )
    }

    internal fun openTermsAndConditions() {
        TalkBackLinks.openCoziLink(
            this,
            "https://www.app-vendor.example/terms-of-use/",
            R.string.linktext_terms_and_conditions
        )
    }

    private fun getExtras() {
        val bundle = intent.extras
        // A missing extra or bundle becomes an empty string before it is mapped to a feature.
        val extraFeatureKey = bundle?.getString(FEATURE_KEY) ?: ""
        featureKey = extraFeatureKey.mapToClientConfigFeature()
    }

    override fun onCreateDialog(id: Int): Dialog? {
        // 121: subscription purchase error dialog
        if (id == 121) {
            val alert = CoziAlertDialog(this, false)
            alert.setTitle(R.string.error_iab_sub_purchase_title)
            val message = getString(R.string.error_iab_sub_purchase_message)
            alert.setMessage(message)
            alert.setOkButtonText(R.string.button_ok)
            return alert
        }

        return super.onCreateDialog(id)
    }

    /**
     * Closes directly without calling super, which is why the lint check is suppressed.
     */
    @Suppress("MissingSuperCall")
    override fun onBackPressed() {
        finish()
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        // Either a non-empty purchase list or a pending gold purchase counts as success and closes
        // the upsell with RESULT_OK. An empty list with nothing pending keeps it open.
        if ((purchases != null && purchases.isNotEmpty()) ||
            SubscriptionProvider.getInstance(this).isGoldPurchasePending
        ) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBillingClientSetupFinished() {
    }

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: List<ProductDetails>
    ) {
        // New product details rerun findProducts, which rebuilds the screen; by then the progress
        // bar is already null, so hiding it does nothing.
        findProducts()
    }

    override fun onDestroy() {
        // Matches subscribeListener in onCreate, so the billing manager stops calling back into
        // this finished activity.
        billingManager.unSubscribeListener(this)
        IterableHelper.resumeInAppMessages()
        super.onDestroy()
    }
}
