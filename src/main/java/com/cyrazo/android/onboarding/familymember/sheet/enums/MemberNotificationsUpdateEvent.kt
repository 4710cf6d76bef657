/*
 * Closed set of user actions the notifications sheet can raise: toggling one setting by type,
 * saving, cancelling, and dismissing the dialog, success or error messages.
 */
package com.cyrazo.android.onboarding.familymember.sheet.enums

sealed class MemberNotificationsUpdateEvent {
    data class ToggleEvent(val type: NotificationType) : MemberNotificationsUpdateEvent()

    data object SaveEvent : MemberNotificationsUpdateEvent()

    data object CancelEvent : MemberNotificationsUpdateEvent()

    data object DismissDialogEvent : MemberNotificationsUpdateEvent()

    data object DismissSuccessEvent : MemberNotificationsUpdateEvent()

    data object DismissErrorEvent : MemberNotificationsUpdateEvent()
}
