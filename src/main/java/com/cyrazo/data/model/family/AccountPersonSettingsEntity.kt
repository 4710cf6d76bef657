/*
 * Converts one person's email and calendar settings between the network DTO and the domain entity
 * in both directions. Going out, the entity delegates to each nested entity's own mapToDto. Coming
 * in, the DTO extension replaces every null section with a default-constructed entity, so the
 * result always holds all four sections.
 */
package com.cyrazo.data.model.family

import com.cyrazo.network.model.family.SettingsResponseDto

data class AccountPersonSettingsEntity(
    val dailyAgenda: AccountPersonEmailSettingsEntity = AccountPersonEmailSettingsEntity(),
    val weeklyAgenda: AccountPersonEmailSettingsEntity = AccountPersonEmailSettingsEntity(),
    val calendarItemNotification: AccountPersonCalendarSettingsEntity = AccountPersonCalendarSettingsEntity(),
    val calendarItemReminder: AccountPersonCalendarSettingsEntity = AccountPersonCalendarSettingsEntity(),
) {
    /**
     * Builds the DTO field by field. Each nested settings entity converts itself, so changes to a
     * section's shape belong in that section's mapper.
     */
    fun mapToDto() = SettingsResponseDto(
        dailyAgenda = dailyAgenda.mapToDto(),
        weeklyAgenda = weeklyAgenda.mapToDto(),
        calendarItemNotification = calendarItemNotification.mapToDto(),
        calendarItemReminder = calendarItemReminder.mapToDto(),
    )
}

/**
 * A missing section in the response yields default settings rather than null. For example, a DTO
 * with only dailyAgenda set produces defaults for the other three.
 */
fun SettingsResponseDto.mapToDomain() = AccountPersonSettingsEntity(
    dailyAgenda = dailyAgenda?.mapToDomain() ?: AccountPersonEmailSettingsEntity(),
    weeklyAgenda = weeklyAgenda?.mapToDomain() ?: AccountPersonEmailSettingsEntity(),
    calendarItemNotification = calendarItemNotification?.mapToDomain() ?: AccountPersonCalendarSettingsEntity(),
    calendarItemReminder = calendarItemReminder?.mapToDomain() ?: AccountPersonCalendarSettingsEntity(),
)
