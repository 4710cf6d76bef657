/*
 * Two update events: a new email string, or dismissing the save error.
 */
package com.cyrazo.android.onboarding.familymember.email

sealed class EmailUpdateEvent {
    data class EmailEvent(val email: String): EmailUpdateEvent()
    data object DismissSaveError: EmailUpdateEvent()
}
