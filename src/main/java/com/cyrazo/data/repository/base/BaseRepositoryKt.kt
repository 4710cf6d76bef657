/*
 * Turns a successful network result into a BaseResponse that carries the new-credentials flag and
 * the ETag. A null body falls back to the given default.
 */
@file:JvmName("BaseRepositoryKt")

package com.cyrazo.data.repository.base

import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.shared.ErrorType
import com.cyrazo.network.model.NetworkResult

fun <T> NetworkResult.Success<T>.parseSuccess(
    emptyBodyResponse: T? = null,
    newCredentials: Boolean
): BaseResponse<T> {
    // Unit data passes straight through as success, and the fallback is not used.
    return if (data is Unit) {
        // Empty response object is expected for this Success response
        @Suppress("UNCHECKED_CAST")
        BaseResponse.Success(data as T, newCredentials, eTag)
    } else {
        (data ?: emptyBodyResponse)?.let {
            // If both data and emptyBodyResponse are null, the elvis gives a NO_RESPONSE_PROVIDED
            // error instead.
            BaseResponse.Success(it, newCredentials, eTag)
        } ?: BaseResponse.Error(ErrorType.NO_RESPONSE_PROVIDED)
    }
}
