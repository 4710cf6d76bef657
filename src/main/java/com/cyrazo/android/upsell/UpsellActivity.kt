/*
 * Shows a back-to-school subscription offer screen and passes its purchase button to the view
 * model's billing flow. onCreate colours the status bar, copies the offer texts from the client
 * configuration into the view model, and then composes either a spinner or the offer screen,
 * depending on the view model's loading flag. onResume fetches subscription products, which picks
 * the product to buy and clears the loading flag. A failed fetch closes the screen. Purchase
 * updates close it with RESULT_OK.
 */
package com.cyrazo.android.upsell

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.cyrazo.android.R
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.purchase.BillingManager
import com.cyrazo.android.upsell.model.BackToSchoolUpsellFeatures
import com.cyrazo.android.upsell.view.IndeterminateCircularIndicator
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.widget.talkback.TalkBackLinks
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class UpsellActivity : AppCompatActivity(), BillingManager.BillingUpdatesListener {
    private val viewModel: UpsellViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar()

        // The texts are plain fields, not Compose state, so they are read only when the offer
        // screen is composed. They are set here, before a product fetch can clear the loading flag
        // and show that screen.
        viewModel.setupData(
            ClientConfigurationProvider.getInstance(this).backToSchoolOffer
        )

        setContent {
            when {
                // Loading starts true and turns false only after a successful product fetch. After
                // a failed fetch the offer screen is never shown; the activity finishes instead.
                viewModel.loading -> IndeterminateCircularIndicator()
                else -> {
                    UpsellScreen(
                        header = viewModel.header,
                        subHeader = viewModel.subHeader,
                        footer = viewModel.footer,
                        price = viewModel.price,
                        features = BackToSchoolUpsellFeatures.list(this),
                        onBackPressed = { finish() },
                        onButtonClicked = { startPurchase() },
                        onFooterLinkClicked = { openPrivacyPolicy() },
                        onContinueWithoutGoldClicked = { openTermsAndConditions() }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val subscriptionProvider = SubscriptionProvider.getInstance(this)

        // This runs on every resume, so products are fetched again whenever the user returns to
        // this screen. Missing credentials reach the fetch as an empty account id and token.
        viewModel.findProducts(
            subscriptionProvider = subscriptionProvider,
            credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(this),
            onSuccess = {
                viewModel.mSubscriptionProduct = SubscriptionProvider.getInstance(this@UpsellActivity)
                    .getSubscriptionProductV2(it)
            },
            onError = { finish() }
        )
    }

    internal fun startPurchase() {
        viewModel.subscriptionPurchase(this)
    }

    internal fun openTermsAndConditions() {
        TalkBackLinks.openCoziLink(
            this,
            "https://www.app-vendor.example/terms-of-use/",
            R.string.linktext_terms_and_conditions
        )
    }

    internal fun openPrivacyPolicy() {
        TalkBackLinks.openCoziLink(
            this,
            "https://www.app-vendor.example/privacy-policy",
            R.string.linktext_privacy_policy
        )
    }

    /**
     * Fills the status bar with the configured title bar colour. The flag lets the window draw the
     * bar background itself, which statusBarColor needs in order to take effect.
     */
    private fun setupStatusBar() {
        val config = ClientConfigurationProvider.getInstance(this)
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = config.titleBarColor
        }
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        // Closes with RESULT_OK when at least one purchase arrives or a gold purchase is already
        // pending. A null or empty list with nothing pending leaves the screen open.
        if (!purchases.isNullOrEmpty() || SubscriptionProvider.getInstance(this).isGoldPurchasePending) {
            setResult(RESULT_OK)
            finish()
        }
    }
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<ProductDetails>
    ) {}
    override fun onBillingClientSetupFinished() {}
}
