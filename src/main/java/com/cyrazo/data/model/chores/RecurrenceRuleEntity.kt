/*
 * Maps a recurrence rule, with an optional frequency and an optional end, to and from its network
 * form, keeping null fields null.
 */
package com.cyrazo.data.model.chores

import com.cyrazo.network.model.chores.RecurrenceRuleDto

data class RecurrenceRuleEntity(
    val frequency: FrequencyEntity?,
    val end: CalendarItemRecurrenceEndEntity?
) {
    companion object {
        fun mapToDomain(model: RecurrenceRuleDto) = RecurrenceRuleEntity(
            frequency = model.frequency?.let { FrequencyEntity.mapToDomain(it) },
            end = model.end?.let { with(CalendarItemRecurrenceEndEntity) { it.mapToDomain() } },
        )

        fun mapToDto(model: RecurrenceRuleEntity) = RecurrenceRuleDto(
            frequency = model.frequency?.let { FrequencyEntity.mapToDto(it) },
            end = model.end?.let { with(CalendarItemRecurrenceEndEntity) { it.mapToDto() } },
        )
    }
}
