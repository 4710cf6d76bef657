/*
 * Fetches subscription data through SubscriptionApi, using the account id and token that
 * BaseRepository.execute supplies, and converts the network models into app models. Offering
 * details are mapped to a SubscriptionOfferingEntity. The subscription list, on success, replaces
 * every SUBSCRIPTION resource in TransactionCache before it is returned. Errors from execute pass
 * through unchanged, and successful results keep the areNewCredentials flag from the underlying
 * response.
 */
package com.cyrazo.data.repository.products

import com.cyrazo.data.model.Subscription
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.subscriptions.SubscriptionOfferingEntity
import com.cyrazo.data.model.subscriptions.mapToDomain
import com.cyrazo.data.repository.auth.AuthRepository
import com.cyrazo.data.repository.base.BaseRepository
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.data.repository.cache.ResourceState.ChangeType
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType
import com.cyrazo.data.repository.cache.TransactionCache
import com.cyrazo.network.api.SubscriptionApi
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

class ProductsRepositoryImpl @Inject constructor(
    private val subscriptionsApi: SubscriptionApi,
    private val dispatcher: CoroutineDispatcher,
    authRepository: AuthRepository,
    private val cache: TransactionCache
) : BaseRepository(authRepository, dispatcher), ProductsRepository {

    /**
     * When this field is non-null, getOfferingSubscriptions answers from it instead of calling the
     * API.
     */
    private var subscriptionOfferingEntity: SubscriptionOfferingEntity? = null

    override suspend fun getOfferingSubscriptions(): BaseResponse<SubscriptionOfferingEntity> {
        subscriptionOfferingEntity?.let {
            return BaseResponse.Success(it)
        }
        // The raw data is mapped with mapToEntity inside SubscriptionOfferingEntity.run, so the
        // call resolves in that companion's scope; an Error is returned as is.
        return when (val response = execute { accountId, token ->
            subscriptionsApi.getOfferingSubscriptions(accountId, token)
        }) {
            is BaseResponse.Success -> BaseResponse.Success(
                SubscriptionOfferingEntity.run { response.data.mapToEntity() },
                response.areNewCredentials
            )
            is BaseResponse.Error -> response
        }
    }

    override suspend fun getSubscriptions(): BaseResponse<List<Subscription>> {
        return when (val response = execute(
            emptyBodyResponse = emptyList()
        ) { accountId, token -> subscriptionsApi.getSubscription(accountId, token) }) {
            is BaseResponse.Success -> {
                val subscriptions = response.data.mapToDomain()
                // Old entries are deleted before the loop, even when the new list is empty, so
                // subscriptions missing from this response do not stay in the cache; an Error
                // leaves the cache untouched.
                cache.deleteAll(CoziDataType.SUBSCRIPTION)
                if (subscriptions.isNotEmpty()) {
                    for (s in subscriptions) {
                        //prepare to store as a resource in the cache
                        val resource = ResourceState(s.id).apply {
                            // Each resource is keyed by the subscription id and stores the JSON
                            // from getJSONString.
                            dataType = CoziDataType.SUBSCRIPTION
                            json = s.getJSONString()
                            changeType = ChangeType.NONE
                        }
                        //add resource to the cache
                        cache.updateResource(resource)
                    }
                }
                // The list is returned with the credentials flag from execute passed along.
                BaseResponse.Success(subscriptions, response.areNewCredentials)
            }
            is BaseResponse.Error -> response
        }
    }
}
