/*
 * Pairs one notification type with whether it is switched on, off by default.
 */
package com.cyrazo.android.onboarding.familymember.sheet.state

import com.cyrazo.android.onboarding.familymember.sheet.enums.NotificationType

data class NotificationState(
    val type: NotificationType = NotificationType.Reminders_Email,
    val enabled: Boolean = false
)
