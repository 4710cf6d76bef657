/*
 * Loads the account's subscription products on a background coroutine, keeps the subscription
 * product chosen from them, and starts a store purchase for it. loadProductsAsync has to finish
 * first. getSubscriptionSkuDetails and subscriptionPurchaseWithoutOffer both read
 * subscriptionProduct and look its name up in BillingManager's cached product details map, so
 * before a load they return null or log and stop.
 */
package com.cyrazo.android.upsell

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.purchase.BillingManager
import com.cyrazo.android.util.LogUtils
import com.cyrazo.data.repository.products.ProductsRepository
import com.cyrazo.data.repository.products.model.SubscriptionOfferingEntity
import com.cyrazo.data.repository.products.model.SubscriptionProductEntity
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillingViewModel @Inject constructor(
    private val billingManager: BillingManager,
    private val productsRepository: ProductsRepository
) : ViewModel() {
    /**
     * Overwritten on every loadProducts run with whatever getSubscriptionProductV2 returns, so a
     * later load replaces an earlier choice.
     */
    private var subscriptionProduct: SubscriptionProductEntity? = null

    fun loadProductsAsync(
        subscriptionProvider: SubscriptionProvider,
        accountId: String?,
        authToken: String?,
        onSuccess: (SubscriptionOfferingEntity) -> Unit,
        onError: () -> Unit
    ) {
        // viewModelScope cancels the load when the ViewModel is cleared, and the IO dispatcher
        // keeps the repository call off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            // A null or empty account id or token ends the coroutine with neither callback called
            // and subscriptionProduct unchanged.
            if (accountId.isNullOrEmpty() || authToken.isNullOrEmpty()) return@launch
            loadProducts(subscriptionProvider, accountId, authToken, onSuccess, onError)
        }
    }

    /**
     * call this from a background thread (suspend function)
     */
    private suspend fun loadProducts(
        subscriptionProvider: SubscriptionProvider,
        accountId: String?,
        authToken: String?,
        onSuccess: ((SubscriptionOfferingEntity) -> Unit)? = null,
        onError: () -> Unit
    ) {
        val result = productsRepository.getSubscriptionProducts(
            accountId,
            authToken
        )
        subscriptionProduct = subscriptionProvider.getSubscriptionProductV2(result)

        // A null result calls onError on the IO thread, not on Main.
        if (result == null) {
            onError()
            return
        }

        if (onSuccess == null) return
        // Only onSuccess is switched to the main thread, so it may touch UI directly.
        withContext(Dispatchers.Main) {
            onSuccess(result)
        }
    }

    /**
     * Returns null when no product is loaded, the cache is null or empty, or the cache has no
     * entry keyed by the product's name.
     */
    fun getSubscriptionSkuDetails(): ProductDetails? {
        if (subscriptionProduct != null) {
            val skuDetails = BillingManager.getCachedSkuDetails()
            if (!skuDetails.isNullOrEmpty()) {
                if (skuDetails.containsKey(subscriptionProduct!!.name)) {
                    return BillingManager.getCachedSkuDetails()?.get(subscriptionProduct!!.name)
                }
            }
        }
        return null
    }

    fun subscriptionPurchaseWithoutOffer(activity: Activity, featureKey: String?) {
        if (subscriptionProduct == null) {
            LogUtils.e(TAG, "subscriptionPurchaseClick() no subscription products found")
            return
        }

        // Same lookup as getSubscriptionSkuDetails, but a miss is logged instead of returned.
        val storeDetails = BillingManager.getCachedSkuDetails()?.get(subscriptionProduct?.name)
        if (storeDetails == null) {
            LogUtils.e(TAG, "no matching offering products and google products")
            return
        }
        billingManager.initiateSubscriptionPurchaseFlow(activity, storeDetails, featureKey)
    }

    companion object {
        private const val TAG = "BillingViewModel"

        fun isOfferAvailable(offerCode: String?): Boolean {
            // only true when the billing client knows the given offer code
            return offerCode != null && BillingManager.billingClientContainsOfferCode(offerCode)
        }
    }
}
