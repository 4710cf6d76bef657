/*
 * Sealed result: Success carries data; Error and NetworkError use Nothing, fitting any T.
 */
package com.cyrazo.network.model

sealed class CoziResult<out T> {
    data class Success<out T>(val data: T) : CoziResult<T>()

    class Error(
        val code: Int? = null,
        val message: String? = null,
    ) : CoziResult<Nothing>()

    object NetworkError : CoziResult<Nothing>()
}
