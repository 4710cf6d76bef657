/*
 * Top bar visibility, texts and click handlers; defaults hide the bar and make both actions
 * no-ops.
 */
package com.cyrazo.android.home.mealplanner.screen.shared

data class TopBarState(
    val showTopBar: Boolean = false,
    val leftActionText: String? = null,
    val titleText: String? = null,
    val rightActionText: String? = null,
    val rightAction: () -> Unit = {},
    val leftAction: () -> Unit = {}
)
