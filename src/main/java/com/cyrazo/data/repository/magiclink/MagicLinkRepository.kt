/*
 * Contract for magic-link sign-in and log-out; both calls suspend and return an untyped
 * BaseResponse.
 */
package com.cyrazo.data.repository.magiclink

import com.cyrazo.data.model.deeplink.DeepLinkEntity
import com.cyrazo.data.model.shared.BaseResponse

interface MagicLinkRepository {
    suspend fun logOutUser(): BaseResponse<Any?>
    suspend fun signInUser(deepLinkEntity: DeepLinkEntity): BaseResponse<Any?>
}
