/*
 * Screen snapshot: the entered name plus warning, spinner and save-error flags.
 */
package com.cyrazo.android.onboarding.familymember.name

data class NameState(
    val name: String = "",
    val showNameWarning: Boolean = false,
    val showSpinner: Boolean = false,
    val showSaveError: Boolean = false
)
