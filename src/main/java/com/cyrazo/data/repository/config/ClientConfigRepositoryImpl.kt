package com.cyrazo.data.repository.config

import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.config.ClientConfigEntity
import com.cyrazo.data.model.config.mapToEntity
import com.cyrazo.data.model.featureflags.FeatureFlag
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.config.local.ClientConfigLocalDataSource
import com.cyrazo.data.repository.config.remote.ClientConfigRemoteDataSource
import com.cyrazo.data.repository.featureflags.ConfigFeaturesArrayType
import com.cyrazo.network.model.config.ClientConfigResponseDto
import javax.inject.Inject

class ClientConfigRepositoryImpl @Inject constructor(
    private val clientConfigLocalDataSource: ClientConfigLocalDataSource,
    private val clientConfigRemoteDataSource: ClientConfigRemoteDataSource
) : ClientConfigRepository {

    /**
     * The list of feature keys from cozi-configuration-service for this family. They are "keys", not display labels.
     */
    private var featureKeys: List<String>? = null

    /**
     * The list of features from cozi-configuration-service for this family. They are
     * specific labels, not general keys.
     */
    private var features: List<String>? = null

    override suspend fun getClientConfiguration(): BaseResponse<ClientConfigEntity> {
        // Local config wins without any network call, so a stored copy is never refreshed by this
        // method.
        val localConfig = getClientConfigFromLocalSource()
        if (localConfig != null) {
            // A local hit carries no eTag or credential flag, unlike a remote success.
            return BaseResponse.Success(data = localConfig)
        }
        val remoteConfig = clientConfigRemoteDataSource.getClientConfiguration()
        return when (remoteConfig) {
            is BaseResponse.Success -> {
                // Assumes the remote source always returns a ClientConfigResponseDto; any other
                // type throws here.
                val response = remoteConfig.data as ClientConfigResponseDto
                val entity = response.mapToEntity()
                val clientConfigFinalResponse = BaseResponse.Success(data = entity,
                    areNewCredentials = remoteConfig.areNewCredentials,
                    eTag = remoteConfig.eTag)
                // Storing also refreshes the in-memory flag lists; on error nothing is stored and
                // the lists keep their last values.
                storeClientConfigInLocalSource(clientConfigFinalResponse.data, clientConfigFinalResponse.eTag)
                clientConfigFinalResponse
            }
            is BaseResponse.Error -> remoteConfig
        }
    }

    override suspend fun getOldClientConfiguration(): BaseResponse<ClientConfiguration> {
        val localConfig = getClientConfigFromLocalSource()
        if (localConfig != null) {
            val clientConfigData = clientConfigLocalDataSource.mapEntityToClientConfiguration(localConfig)
            return BaseResponse.Success(data = clientConfigData)
        }
        val remoteConfig = clientConfigRemoteDataSource.getClientConfiguration()
        return when (remoteConfig) {
            is BaseResponse.Success -> {
                val response = remoteConfig.data as ClientConfigResponseDto
                val entity = response.mapToEntity()
                // The entity, not the mapped ClientConfiguration, is stored, so both getters share
                // one cache.
                val clientConfigData = clientConfigLocalDataSource.mapEntityToClientConfiguration(entity = entity)
                val clientConfigFinalResponse = BaseResponse.Success(data = clientConfigData,
                    areNewCredentials = remoteConfig.areNewCredentials,
                    eTag = remoteConfig.eTag)
                storeClientConfigInLocalSource(entity, clientConfigFinalResponse.eTag)
                clientConfigFinalResponse
            }
            is BaseResponse.Error -> remoteConfig
        }
    }

    // Returns local config data if it exists
    private suspend fun getClientConfigFromLocalSource(): ClientConfigEntity? {
        // A local hit also refreshes the in-memory flag lists, so canAccessFeature works after
        // they were lost.
        val localConfigData = clientConfigLocalDataSource.getClientConfiguration()
        if (localConfigData != null) {
            // Doing this to sync in-memory flag values and local storage even if in-memory nullifies
            setFeatureFlagList(localClientConfigEntity = localConfigData)
        }
        return localConfigData
    }

    private suspend fun storeClientConfigInLocalSource(
        localClientConfigEntity: ClientConfigEntity,
        eTag: String?
    ) {
        clientConfigLocalDataSource.storeClientConfiguration(localClientConfigEntity,
            eTag)
        // Doing this here so that in-memory flag values will also be updated with local storage
        setFeatureFlagList(localClientConfigEntity = localClientConfigEntity)
    }

    /**
     * Replaces the in-memory feature keys and features with those of the given entity.
     */
    private fun setFeatureFlagList(localClientConfigEntity: ClientConfigEntity) {
        // Rebuilds the list and stores a read-only copy, so earlier readers keep their snapshot
        // instead of seeing it cleared.
        featureKeys = (featureKeys?.toMutableList() ?: mutableListOf()).also {
            it.clear()
            it.addAll(localClientConfigEntity.featureKeys)
        }.toList()
        features = (features?.toMutableList() ?: mutableListOf()).also {
            it.clear()
            it.addAll(localClientConfigEntity.features)
        }.toList()
    }

    /**
     * Gives a useful answer only after a configuration has been loaded or stored; before that the
     * lists are null.
     */
    override fun canAccessFeature(featureFlag: FeatureFlag<*>): Boolean {
        return when (featureFlag.coziServiceType) {
            // Flag is named with a member of the feature keys. Validate that the flag
            // has a key name in coziService and that it is present in the list. If not, return the flag's
            // default value (i.e. if we can't verify, use the default)
            ConfigFeaturesArrayType.FeatureKeys -> {
                // A null key name or a key absent from a null list falls back to the flag's
                // default; a loaded list without the key gives false, not the default.
                featureFlag.nameInCoziService?.let { featureKeys?.contains(it) } ?: featureFlag.defaultValue as Boolean
            }
            // default is false if type unknown
            else -> {
                // Only FeatureKeys flags are checked; any other service type is always denied.
                false
            }
        }
    }
}
