/*
 * Maps a recurrence, a list of rules plus an optional end day, to and from its network form,
 * converting each rule in list order and passing the end day through as is.
 */
package com.cyrazo.data.model.chores

import com.cyrazo.network.model.chores.ItemRecurrenceDto
import java.util.Date

data class ItemRecurrenceEntity(
    val rules: List<RecurrenceRuleEntity>,
    val endDay: Date? = null,
) {
    companion object {
        fun mapToDomain(model: ItemRecurrenceDto) = ItemRecurrenceEntity(
            rules = model.rules.map { RecurrenceRuleEntity.mapToDomain(it) },
            endDay = model.endDay,
        )

        fun mapToDto(model: ItemRecurrenceEntity) = ItemRecurrenceDto(
            rules = model.rules.map { RecurrenceRuleEntity.mapToDto(it) },
            endDay = model.endDay,
        )
    }
}
