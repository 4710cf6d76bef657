/*
 * Maps a recurrence day to and from its network form; a null day stays null, and otherwise the
 * extension converters brought into scope by with(DayEnumEntity) do the conversion.
 */
package com.cyrazo.data.model.chores

import com.cyrazo.network.model.chores.RecurrenceDayDto

data class RecurrenceDayEntity(
    val day: DayEnumEntity?
) {
    companion object {
        fun mapToDomain(model: RecurrenceDayDto) = RecurrenceDayEntity(
            day = model.day?.let { with(DayEnumEntity) { it.mapToDomain() } }
        )

        fun mapToDto(model: RecurrenceDayEntity) = RecurrenceDayDto(
            day = model.day?.let { with(DayEnumEntity) { it.mapToDto() } }
        )
    }
}
