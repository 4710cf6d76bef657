/*
 * Declares suspending loads of client configuration, as a newer entity or an older model, each
 * wrapped in BaseResponse, plus a non-suspending feature-access check.
 */
package com.cyrazo.data.repository.config

import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.config.ClientConfigEntity
import com.cyrazo.data.model.featureflags.FeatureFlag
import com.cyrazo.data.model.shared.BaseResponse

interface ClientConfigRepository {
    suspend fun getClientConfiguration(): BaseResponse<ClientConfigEntity>
    suspend fun getOldClientConfiguration(): BaseResponse<ClientConfiguration>
    /**
     * The star projection accepts flags of any value type.
     */
    fun canAccessFeature(featureFlag: FeatureFlag<*>): Boolean
}
