/*
 * Describes an error and how to retry it.
 */
package com.cyrazo.android.compose.components.base

import androidx.annotation.StringRes

/**
 * Generated equals compares the args array by reference, not contents.
 */
data class CoziErrorState(
    @StringRes val errorMessageRes: Int,
    val errorMessageArgs: Array<Any> = emptyArray(),
    val retryAction: () -> Unit
)
