/*
 * Converts chore frequencies between the network enum and this enum by matching their string
 * values; either lookup returns null when no entry has the same string.
 */
package com.cyrazo.data.model.chores

import com.cyrazo.network.model.chores.FrequencyEnumDto

const val Daily = "Daily"

const val Weekly = "Weekly"

private const val Monthly = "Monthly"

private const val Yearly = "Yearly"

enum class FrequencyEntity(val value: String) {
    DAILY(Daily),
    WEEKLY(Weekly),
    MONTHLY(Monthly),
    YEARLY(Yearly);

    companion object {
        fun mapToDomain(model: FrequencyEnumDto) =
            entries.firstOrNull { it.value == model.value }

        fun mapToDto(model: FrequencyEntity) = FrequencyEnumDto.entries.firstOrNull {
            it.value == model.value
        }
    }
}
