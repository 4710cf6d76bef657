/*
 * Runs the sale upsell screen. It pauses in-app messages while open, registers with the injected
 * BillingManager, and hands the back-to-school offer from client configuration to SaleViewModel,
 * whose loading flag switches the Compose content between a loading view and SaleScreen. On each
 * onResume and each product-details callback from billing, it asks the view model to look up
 * products and stores the resulting subscription product on it; the view model's second callback
 * finishes the activity. Tapping upgrade starts the purchase through the view model, and a
 * non-empty purchase update or a pending gold purchase sets RESULT_OK and finishes.
 */
package com.cyrazo.android.purchase.upsell.sale

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.purchase.BillingManager
import com.cyrazo.android.purchase.upsell.shared.utils.listOfFeatures
import com.cyrazo.android.util.IterableHelper
import com.cyrazo.android.util.baseResponse
import com.cyrazo.android.widget.talkback.TalkBackLinks
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SaleActivity : Hilt_SaleActivity(), BillingManager.BillingUpdatesListener {

    @Inject
    lateinit var billingManager: BillingManager
    private val viewModel: SaleViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paused here and resumed only in onDestroy, so messages stay suppressed for the whole
        // life of this screen, even while it is in the background.
        IterableHelper.pauseInAppMessages()
        billingManager.subscribeListener(this)
        // Runs before setContent, so the first composition reads whatever state setupData has set
        // from the offer.
        viewModel.setupData(ClientConfigurationProvider.getInstance(this).backToSchoolOffer)
        setContent {
            AppTheme {
                if (viewModel.loading) {
                    CoziLoading()
                } else {
                    val header = viewModel.header
                    val subHeader = viewModel.subHeader
                    val footer = viewModel.footer
                    val sale = viewModel.price
                    val list = listOfFeatures(ClientConfigurationProvider.getInstance(this))
                    SaleScreen(header = header,
                        subHeader = subHeader,
                        footer = footer,
                        price = sale,
                        features = list,
                        onClose = {
                            finish()
                        },
                        onUpgradeClick = {
                            startPurchase()
                        },
                        onPrivacyPolicyClick = {
                            openPrivacyPolicy()
                        },
                        onTermsClick = {
                            openTermsAndConditions()
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first creation, so coming back to the screen repeats
        // the product lookup.
        findProducts()
    }

    private fun findProducts() {
        val instance: SubscriptionProvider = SubscriptionProvider.getInstance(this)
        viewModel.findProducts(instance, {
            baseResponse(it, this@SaleActivity)
            // After baseResponse has handled the reply, its data is turned into a subscription
            // product and stored on the view model for later use.
            viewModel.mSubscriptionProduct =
                SubscriptionProvider.getInstance(this@SaleActivity).getSubscriptionProductV2(
                    it.data
                )

        }) { finish() }
    }

    fun startPurchase() {
        viewModel.subscriptionPurchase(this)
    }

    fun openTermsAndConditions() {
        TalkBackLinks.openCoziLink(
            this,
            "https://www.familyplanner.example/terms-of-use/",
            R.string.linktext_terms_and_conditions
        )
    }


    fun openPrivacyPolicy() {
        TalkBackLinks.openCoziLink(
            this,
            "https://www.familyplanner.example/privacy-policy",
            R.string.linktext_privacy_policy
        )
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        if ((purchases != null && purchases.isNotEmpty())
            || SubscriptionProvider.getInstance(this).isGoldPurchasePending
        ) {
            // Tells the launching caller that a purchase arrived or a gold purchase is pending; an
            // empty update with nothing pending leaves the screen open.
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onBillingClientSetupFinished() {
    }

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: List<ProductDetails>
    ) {
        // Each product-details reply from billing repeats the lookup, in addition to the lookup
        // that onResume starts.
        findProducts()
    }

    override fun onDestroy() {
        super.onDestroy()
        IterableHelper.resumeInAppMessages()
    }
}
