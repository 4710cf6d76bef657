/*
 * Lists six notification settings with their label resources, where email and device pairs share
 * labels; declaration order matters because the state mapping indexes lists by ordinal.
 */
package com.cyrazo.android.onboarding.familymember.sheet.enums

import androidx.annotation.StringRes
import com.cyrazo.android.R

@Suppress("EnumNaming")
enum class NotificationType(@field:StringRes val labelResourceId: Int) {
    Reminders_Email(R.string.alerts_in_email),
    Reminders_Device(R.string.alerts_on_device),
    Notifications_Email(R.string.alerts_in_email),
    Notifications_Device(R.string.alerts_on_device),
    Emails_Daily(R.string.daily),
    Emails_Weekly(R.string.weekly)
}
