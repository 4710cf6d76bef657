/*
 * Models a result as either a Success with data, a new-credentials flag and an optional eTag, or
 * an Error carrying an ErrorType.
 */
package com.cyrazo.data.model.shared

sealed class BaseResponse<out T : Any?> {
    data class Success<out T>(
        val data: T,
        val areNewCredentials: Boolean = false,
        val eTag: String? = null,
    ) : BaseResponse<T>()
    class Error(val code: ErrorType) : BaseResponse<Nothing>()
}
