/*
 * Fetches the client configuration over the network by running a ConfigApi call inside
 * BaseRepository.execute. Execute hands the call two values, which are passed on as the auth token
 * and the account id.
 */
package com.cyrazo.data.repository.config.remote

import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.auth.AuthRepository
import com.cyrazo.data.repository.base.BaseRepository
import com.cyrazo.network.api.ConfigApi
import com.cyrazo.network.model.config.ClientConfigResponseDto

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher

/**
 * authRepository and coroutineDispatcher are not kept as properties; they go only to
 * BaseRepository.
 */
class ClientConfigRemoteDataSourceImpl @Inject constructor(
    private val configApi: ConfigApi,
    authRepository: AuthRepository,
    coroutineDispatcher: CoroutineDispatcher
) : ClientConfigRemoteDataSource,
    BaseRepository(
        authRepository = authRepository,
        dispatcher = coroutineDispatcher
    ) {
    /**
     * The result is whatever execute returns.
     */
    override suspend fun getClientConfiguration(): BaseResponse<ClientConfigResponseDto> =
        execute { authToken, clientId ->
            configApi.getClientConfiguration(
                accountId = clientId,
                authToken = authToken
            )
        }
}
