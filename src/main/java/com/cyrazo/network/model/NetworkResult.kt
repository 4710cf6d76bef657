/*
 * Models a call's outcome as data plus an optional ETag, an HTTP error, or a thrown exception.
 */
package com.cyrazo.network.model

sealed class NetworkResult<out T> {
    data class Success<T>(val data: T, val eTag: String?) : NetworkResult<T>()
    data class HttpError(val code: Int? = null, val message: String? = null, val url: String? = null) : NetworkResult<Nothing>()
    data class NetworkException(val e: Throwable) : NetworkResult<Nothing>()
}
