/*
 * Maps a family member's notification settings between the entity and the sheet's list of
 * NotificationState. mapToList builds the list in NotificationType declaration order, so
 * copyIntoEntity and identicalToEntity find each setting by that type's ordinal; reordering the
 * enum or the list breaks the link. identicalToEntity compares the list with the entity's current
 * flags, and copyIntoEntity writes the list back over a copy of the entity.
 */
package com.cyrazo.android.onboarding.familymember.sheet.state

import com.cyrazo.android.onboarding.familymember.sheet.enums.NotificationType
import com.cyrazo.data.model.family.AccountPersonEntity

/**
 * Converts UI state into the data entity.
 * @param accountPersonEntity Existing entity owning the settings.
 * @return Entity holding the new data, or a default entity when none is given.
 */
fun List<NotificationState>?.copyIntoEntity(accountPersonEntity: AccountPersonEntity?): AccountPersonEntity {
    // Without an entity there are no existing settings to merge into, so the list is ignored and a
    // default-constructed entity is returned.
    if (accountPersonEntity == null) {
        return AccountPersonEntity()
    }
    // Each flag takes the list entry at its type's ordinal, without checking that entry's own type
    // field; a null list or a list too short for that index gives null from getOrNull, so the
    // entity's current value is kept. Example: a list of four entries updates the reminder and
    // notification flags but leaves the daily and weekly agenda flags unchanged.
    val calendarReminder = accountPersonEntity.settings.calendarItemReminder.copy(
        emailEnabled = this?.getOrNull(NotificationType.Reminders_Email.ordinal)?.enabled
            ?: accountPersonEntity.settings.calendarItemReminder.emailEnabled,
        pushEnabled = this?.getOrNull(NotificationType.Reminders_Device.ordinal)?.enabled
            ?: accountPersonEntity.settings.calendarItemReminder.pushEnabled
    )
    // Indexes 2 and 3 hold the calendar notification email and device flags.
    val calendarNotification = accountPersonEntity.settings.calendarItemNotification.copy(
        emailEnabled = this?.getOrNull(NotificationType.Notifications_Email.ordinal)?.enabled
            ?: accountPersonEntity.settings.calendarItemNotification.emailEnabled,
        pushEnabled = this?.getOrNull(NotificationType.Notifications_Device.ordinal)?.enabled
            ?: accountPersonEntity.settings.calendarItemNotification.pushEnabled
    )
    // Only the email flag of each agenda is set, from indexes 4 and 5; the copy keeps the agenda's
    // other fields.
    val dailyAgenda = accountPersonEntity.settings.dailyAgenda.copy(
        emailEnabled = this?.getOrNull(NotificationType.Emails_Daily.ordinal)?.enabled
            ?: accountPersonEntity.settings.dailyAgenda.emailEnabled
    )
    val weeklyAgenda = accountPersonEntity.settings.weeklyAgenda.copy(
        emailEnabled = this?.getOrNull(NotificationType.Emails_Weekly.ordinal)?.enabled
            ?: accountPersonEntity.settings.weeklyAgenda.emailEnabled
    )
    // Copying keeps every other entity and settings field as it was; only the four rebuilt groups
    // are replaced.
    return accountPersonEntity.copy(
        settings = accountPersonEntity.settings.copy(
            calendarItemReminder = calendarReminder,
            calendarItemNotification = calendarNotification,
            dailyAgenda = dailyAgenda,
            weeklyAgenda = weeklyAgenda
        )
    )
}

/**
 * Checks whether every setting in the UI state matches the entity; a missing list or entry never matches.
 */
fun List<NotificationState>?.identicalToEntity(accountPersonEntity: AccountPersonEntity): Boolean =
    (accountPersonEntity.settings.calendarItemReminder.emailEnabled == this?.getOrNull(NotificationType.Reminders_Email.ordinal)?.enabled &&
        accountPersonEntity.settings.calendarItemReminder.pushEnabled == this?.getOrNull(NotificationType.Reminders_Device.ordinal)?.enabled &&
        accountPersonEntity.settings.calendarItemNotification.emailEnabled == this?.getOrNull(NotificationType.Notifications_Email.ordinal)?.enabled &&
        accountPersonEntity.settings.calendarItemNotification.pushEnabled == this?.getOrNull(NotificationType.Notifications_Device.ordinal)?.enabled &&
        accountPersonEntity.settings.dailyAgenda.emailEnabled == this?.getOrNull(NotificationType.Emails_Daily.ordinal)?.enabled &&
        accountPersonEntity.settings.weeklyAgenda.emailEnabled == this?.getOrNull(NotificationType.Emails_Weekly.ordinal)?.enabled)

/**
 * Converts data entity into UI state.
 * @return List of representations for the UI.
 */
fun AccountPersonEntity.mapToList(): List<NotificationState> = listOf(
    NotificationState(
        type = NotificationType.Reminders_Email,
        enabled = settings.calendarItemReminder.emailEnabled
    ),
    NotificationState(
        type = NotificationType.Reminders_Device,
        enabled = settings.calendarItemReminder.pushEnabled
    ),
    NotificationState(
        type = NotificationType.Notifications_Email,
        enabled = settings.calendarItemNotification.emailEnabled
    ),
    NotificationState(
        type = NotificationType.Notifications_Device,
        enabled = settings.calendarItemNotification.pushEnabled
    ),
    NotificationState(
        type = NotificationType.Emails_Daily,
        enabled = settings.dailyAgenda.emailEnabled
    ),
    NotificationState(
        type = NotificationType.Emails_Weekly,
        enabled = settings.weeklyAgenda.emailEnabled
    )
)
