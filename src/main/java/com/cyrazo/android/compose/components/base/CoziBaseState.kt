/*
 * Generic screen state holding a loading flag, an optional error and message, and typed content,
 * all empty by default.
 */
package com.cyrazo.android.compose.components.base

data class CoziBaseState<T>(
    val showLoading: Boolean = false,
    val error: CoziErrorState? = null,
    val message: CoziMessage? = null,
    val content: T? = null
)
