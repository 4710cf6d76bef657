/*
 * Pairs a string-resource message and its format arguments with an action.
 */
package com.cyrazo.android.compose.components.base

import androidx.annotation.StringRes

data class CoziMessage(
    @StringRes val messageRes: Int,
    val messageArgs: Array<Any> = emptyArray(),
    val action: () -> Unit = {}
)
