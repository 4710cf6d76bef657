/*
 * Material3 snackbar visuals that also carry an error flag and an optional error callback.
 */
package com.cyrazo.android.compose.components.base

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

/**
 * Defaults give a short, dismissible snackbar with no action label.
 */
class CoziSnackbarVisualsType(
    override val message: String,
    override val duration: SnackbarDuration = SnackbarDuration.Short,
    override val withDismissAction: Boolean = true,
    override val actionLabel: String? = null,
    val isError: Boolean = false,
    val onErrorAction: (() -> Unit)? = null,
) : SnackbarVisuals
