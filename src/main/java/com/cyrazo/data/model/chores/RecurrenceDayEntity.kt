package com.cyrazo.data.model.chores

import com.cyrazo.network.model.chores.RecurrenceDayDto

data class RecurrenceDayEntity(
    val day: DayEnumEntity?
) {
    companion object {
        /**
         * A missing day stays null rather than being mapped.
         */
        fun mapToDomain(model: RecurrenceDayDto) = RecurrenceDayEntity(
            day = model.day?.let { with(DayEnumEntity) { it.mapToDomain() } }
        )

        /**
         * Despite its name, this overload builds a RecurrenceDayDto; the argument type selects it.
         */
        fun mapToDomain(model: RecurrenceDayEntity) = RecurrenceDayDto(
            day = model.day?.let { with(DayEnumEntity) { it.mapToDomain() } }
        )
    }
}
