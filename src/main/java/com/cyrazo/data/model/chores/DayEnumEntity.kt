/*
 * Lists weekdays with two-letter prefixes and maps to and from the network day enum by matching
 * constant names, returning null when a name has no counterpart.
 */
package com.cyrazo.data.model.chores

import com.cyrazo.network.model.chores.DayEnumDto

enum class DayEnumEntity(val prefix: String) {
    MONDAY("MO"),
    TUESDAY("TU"),
    WEDNESDAY("WE"),
    THURSDAY("TH"),
    FRIDAY("FR"),
    SATURDAY("SA"),
    SUNDAY("SU");

    companion object {
        fun DayEnumDto.mapToDomain(): DayEnumEntity? {
            return DayEnumEntity.entries.firstOrNull { it.name == this.name }
        }

        fun DayEnumEntity.mapToDto(): DayEnumDto? {
            return DayEnumDto.entries.firstOrNull { it.name == this.name }
        }
    }
}
