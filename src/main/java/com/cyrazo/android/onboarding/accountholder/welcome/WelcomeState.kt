/*
 * Holds immutable welcome-step UI state; defaults give showDialog true, no selection (-1) and no
 * options.
 */
package com.cyrazo.android.onboarding.accountholder.welcome

data class WelcomeState(
    val showDialog: Boolean = true,
    val radioButtonSelectedIdx: Int = -1,
    val showOtherField: Boolean = false,
    val otherFieldContents: String = "",
    val radioButtonRandomSort: List<String> = emptyList(),
    val quotesShown: Int = 0,
)
