/*
 * Holds the offer screen's texts, the offer code, the chosen subscription product and a loading
 * flag, and starts the subscription purchase. setupData fills the texts and offer code from the
 * marketing configuration. findProducts loads products through the base class and clears the
 * loading flag on success, and the activity stores the resolved product in mSubscriptionProduct.
 * subscriptionPurchase needs both the offer code and that product, and otherwise does nothing.
 */
package com.cyrazo.android.upsell

import com.cyrazo.data.model.Credentials

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrazo.android.data.IAccountFacade
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.android.purchase.BillingManager
import com.cyrazo.data.repository.products.ProductsRepository
import com.cyrazo.data.repository.products.model.SubscriptionOfferingEntity
import com.cyrazo.data.repository.products.model.SubscriptionProductEntity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class UpsellViewModel @Inject constructor(
    private var billingManager: BillingManager,
    productsRepository: ProductsRepository
) : BillingViewModel(
    billingManager = billingManager,
    productsRepository = productsRepository
) {
    /**
     * Set by the activity after a successful product fetch. It stays null until then, and while it
     * is null subscriptionPurchase returns without starting a purchase.
     */
    var mSubscriptionProduct: SubscriptionProductEntity? = null

    private var _header = ""
    val header: String
        get() = _header

    private var _subHeader = ""
    val subHeader: String
        get() = _subHeader

    private var _footer = ""
    val footer: String
        get() = _footer

    private var _price = ""
    val price: String
        get() = _price

    /**
     * Offer code passed to the billing flow. It stays empty unless the configuration has a gold
     * sale, and a blank code blocks purchasing.
     */
    private var offerCodeId = ""

    /**
     * The only field backed by Compose state, so changing it is what recomposes the activity's
     * content. It starts true, so the spinner shows until products load.
     */
    private val loadingState: MutableState<Boolean> = mutableStateOf(true)
    val loading: Boolean
        get() = loadingState.value

    // region data setup

    fun setupData(marketing: ClientConfiguration.Marketing?) {
        // With no marketing config or no gold sale, nothing is assigned and every text stays
        // empty.
        marketing?.goldSale?.let {
            _header = it.headerText
            _subHeader = it.subHeaderText
            _footer = it.footerText
            _price = it.buttonPriceText
            offerCodeId = it.offerCode
        }
    }

    internal fun setLoading(isLoading: Boolean) {
        loadingState.value = isLoading
    }

    fun findProducts(
        subscriptionProvider: SubscriptionProvider,
        credentials: Credentials?,
        onSuccess: (SubscriptionOfferingEntity) -> Unit,
        onError: () -> Unit
    ) {
        // Null credentials become empty strings instead of stopping the call. On success the
        // caller's callback runs before loading is cleared, so the product is stored first.
        loadProductsAsync(
            subscriptionProvider = subscriptionProvider,
            accountId = credentials?.accountId.orEmpty(),
            authToken = credentials?.authToken.orEmpty(),
            onSuccess = {
                onSuccess(it)
                setLoading(false)
            },
            onError = { onError() }
        )
    }

    fun subscriptionPurchase(activity: UpsellActivity) {
        if (offerCodeId.isBlank() || mSubscriptionProduct == null) {
            return
        }

        // Looks up the product's details by name in the shared cache. If they are not cached yet,
        // the tap is ignored without any feedback.
        val productDetail = BillingManager.cachedSkuDetails
            ?.get(mSubscriptionProduct!!.name)
            ?: return

        // The offer token is left null, so the offer is chosen only through the configured offer
        // code.
        billingManager.initiateSubscriptionPurchaseFlow(
            activity = activity,
            productDetails = productDetail,
            offerToken = null,
            offerCode = offerCodeId
        )
    }

    // endregion data setup
}
