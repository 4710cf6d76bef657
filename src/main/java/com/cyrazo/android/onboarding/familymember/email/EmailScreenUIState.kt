/*
 * Holds immutable email screen state: entered email, warning kind, spinner and save-error flags,
 * defaulting to empty and off.
 */
package com.cyrazo.android.onboarding.familymember.email

import com.cyrazo.android.onboarding.accountholder.sheet.shared.enums.EmailWarningType

data class EmailScreenUIState(
    val email: String = "",
    val emailWarningType: EmailWarningType = EmailWarningType.NONE,
    val showSpinner: Boolean = false,
    val showSaveError: Boolean = false,
)
