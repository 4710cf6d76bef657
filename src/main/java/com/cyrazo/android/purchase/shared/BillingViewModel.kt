/*
 * Loads the subscription offering from the products repository, picks one subscription product
 * from it through a SubscriptionProvider, and starts a purchase of that product using product
 * details cached by BillingManager. The other methods read subscriptionProduct, which only a
 * successful loadProductsAsync sets. Loading also needs BillingManager's cache to be non-empty;
 * otherwise it only starts the billing manager.
 */
package com.cyrazo.android.purchase.shared

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.purchase.BillingManager
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.subscriptions.SubscriptionOfferingEntity
import com.cyrazo.data.model.subscriptions.SubscriptionProductEntity
import com.cyrazo.data.repository.products.ProductsRepository
import com.cyrazo.data.util.LogUtils
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BillingViewModel @Inject constructor(
    private val billingManager: BillingManager,
    private val productsRepository: ProductsRepository
) : ViewModel() {
    /**
     * Stays null until a successful load writes it on the main thread; while it is null,
     * getSubscriptionSkuDetails returns null and subscriptionPurchaseWithoutOffer logs and
     * returns.
     */
    internal var subscriptionProduct: SubscriptionProductEntity? = null

    companion object {
        private const val TAG = "BillingViewModel"

        /**
         * Returns true if an offer code is provided and the billing client contains it
         */
        fun isOfferAvailable(offerCode: String?) =
            offerCode != null && BillingManager.billingClientContainsOfferCode(offerCode)
    }

    fun loadProductsAsync(
        subscriptionProvider: SubscriptionProvider,
        onSuccess: (BaseResponse.Success<SubscriptionOfferingEntity>) -> Unit,
        onError: () -> Unit
    ) {
        /**
         * if we already have cachedSkuDetails then it means that billing manager start is already called
         * so no need to call again
         */
        if (BillingManager.getCachedSkuDetails().isNullOrEmpty()) {
            // Neither callback fires on this path, so the caller has to call loadProductsAsync
            // again once details are cached.
            billingManager.onStart()
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            loadProducts(subscriptionProvider, onSuccess, onError)
        }
    }

    private suspend fun loadProducts(
        subscriptionProvider: SubscriptionProvider,
        onSuccess: (BaseResponse.Success<SubscriptionOfferingEntity>) -> Unit,
        onError: () -> Unit
    ) {
        // onError runs on the IO dispatcher, while the Success branch switches to Main so the
        // field write and onSuccess happen on the main thread.
        when (val response = productsRepository.getOfferingSubscriptions()) {
            is BaseResponse.Error -> onError.invoke()
            is BaseResponse.Success -> {
                withContext(Dispatchers.Main) {
                    subscriptionProduct =
                        subscriptionProvider.getSubscriptionProductV2(response.data)
                    onSuccess(response)
                }
            }
        }
    }

    /**
     * Returns null when no product is loaded, when the cache is null or empty, or when the cache
     * has no entry under the product's name.
     */
    fun getSubscriptionSkuDetails(): ProductDetails? =
        subscriptionProduct?.let { subscriptionProduct ->
            BillingManager.getCachedSkuDetails().takeIf { !it.isNullOrEmpty() }
                ?.takeIf { it.containsKey(subscriptionProduct.name) }
                ?.get(subscriptionProduct.name)
        }

    fun subscriptionPurchaseWithoutOffer(activity: Activity, featureKey: String?) {
        when {
            subscriptionProduct == null -> {
                LogUtils.e(
                    TAG,
                    "subscriptionPurchaseClick() no subscription products found"
                )
                return
            }
        }
        // Lookup is by product name; a name without cached details reaches the log below instead
        // of a purchase.
        val skuDetails =
            BillingManager.getCachedSkuDetails()?.get(subscriptionProduct?.name)
        if (skuDetails == null) {
            LogUtils.e(TAG, "no matching offering products and google products")
            return
        }
        billingManager.initiateSubscriptionPurchaseFlow(
            activity,
            skuDetails,
            featureKey
        )
    }
}
