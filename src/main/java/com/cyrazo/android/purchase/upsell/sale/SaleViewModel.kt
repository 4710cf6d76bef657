/*
 * Drives a sale upsell screen: setupData copies gold-sale texts and an offer code from marketing
 * configuration, findProducts loads offerings and ends the loading state, and subscriptionPurchase
 * starts a billing flow with that offer code. The purchase only runs after setupData has supplied
 * an offer code and the caller has set mSubscriptionProduct.
 */
package com.cyrazo.android.purchase.upsell.sale

import androidx.compose.runtime.mutableStateOf
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.purchase.BillingManager
import com.cyrazo.android.purchase.shared.BillingViewModel
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.subscriptions.SubscriptionOfferingEntity
import com.cyrazo.data.model.subscriptions.SubscriptionProductEntity
import com.cyrazo.data.repository.products.ProductsRepository
import javax.inject.Inject

class SaleViewModel @Inject constructor(
    private val billingManager: BillingManager,
    productsRepository: ProductsRepository
) : BillingViewModel(billingManager, productsRepository) {

    /**
     * Its name is the key into the cached SKU details, and no purchase starts while it is null.
     */
    var mSubscriptionProduct: SubscriptionProductEntity? = null

    private var _header = ""
    val header get() = _header

    private var _subHeader = ""
    val subHeader get() = _subHeader

    private var _footer = ""
    val footer get() = _footer

    private var _price = ""
    val price get() = _price

    private var _offerCodeId = ""

    /**
     * This is Compose state, so UI that reads loading recomposes when it turns false.
     */
    private val loadingState = mutableStateOf(true)
    var loading
        get() = loadingState.value
        private set(value) {
            loadingState.value = value
        }

    /**
     * A null marketing or goldSale leaves every field unchanged, and the fields start as empty
     * strings.
     */
    fun setupData(marketing: ClientConfiguration.Marketing?) {
        marketing?.goldSale?.let { goldSale ->
            _header = goldSale.headerText
            _subHeader = goldSale.subHeaderText
            _footer = goldSale.footerText
            _price = goldSale.buttonPriceText
            _offerCodeId = goldSale.offerCode
        }
    }

    fun findProducts(
        subscriptionProvider: SubscriptionProvider,
        onSuccess: (BaseResponse.Success<SubscriptionOfferingEntity>) -> Unit,
        onError: () -> Unit,
    ) {
        // Only the success path clears loading, after the caller's onSuccess has run, and onError
        // is passed through untouched.
        loadProductsAsync(
            subscriptionProvider,
            onSuccess = { success ->
                onSuccess.invoke(success)
                loading = false
            },
            onError = onError
        )
    }

    fun subscriptionPurchase(activity: SaleActivity) {
        // A blank offer code, a missing cached SKU map or no entry for the product name each ends
        // the call without starting a flow.
        if (_offerCodeId.isNotBlank()) {
            mSubscriptionProduct?.let { subProduct ->
                BillingManager.getCachedSkuDetails()?.let { skus ->
                    skus[subProduct.name]?.let { productDetails ->
                        billingManager.initiateSubscriptionPurchaseFlow(
                            activity,
                            productDetails,
                            null,
                            _offerCodeId
                        )
                    }
                }
            }
        }
    }
}
