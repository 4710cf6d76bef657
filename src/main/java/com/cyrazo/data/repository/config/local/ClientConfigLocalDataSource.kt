/*
 * Contract for keeping the client configuration on the device together with an etag, and for
 * converting between the stored entity, ClientConfiguration and JSON.
 */
package com.cyrazo.data.repository.config.local

import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.config.ClientConfigEntity

interface ClientConfigLocalDataSource {
    /**
     * Both the entity and the etag may be null.
     */
    suspend fun storeClientConfiguration(
        clientConfigEntity: ClientConfigEntity?,
        etag: String?,
    )

    suspend fun getClientConfiguration(): ClientConfigEntity?

    fun mapEntityToClientConfiguration(entity: ClientConfigEntity?): ClientConfiguration
    fun mapClientConfigurationToJson(clientConfiguration: ClientConfiguration): String
    fun mapJsonToClientConfiguration(json: String?): ClientConfiguration
}
