/*
 * Holds what the notifications sheet shows: the settings list, null by default, plus flags for the
 * save button, spinner and dialogs.
 */
package com.cyrazo.android.onboarding.familymember.sheet.state

data class NotificationsSheetUIState(
    val settings: List<NotificationState>? = null,
    val saveButtonEnabled: Boolean = false,
    val showSaveSuccess: Boolean = false,
    val showSaveError: Boolean = false,
    val showSpinner: Boolean = false,
    val showCancelDialog: Boolean = false
)
