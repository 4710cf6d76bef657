/*
 * Contract for fetching the client configuration from the server, wrapped in a BaseResponse.
 */
package com.cyrazo.data.repository.config.remote

import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.network.model.config.ClientConfigResponseDto

interface ClientConfigRemoteDataSource {
    suspend fun getClientConfiguration(): BaseResponse<ClientConfigResponseDto>
}
