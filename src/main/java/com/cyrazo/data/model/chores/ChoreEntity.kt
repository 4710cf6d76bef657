/*
 * Models a chore in the domain layer, maps it from two network shapes, ChoreDto and
 * ChoresResponseDto, and maps it back to ChoreDto. Missing strings and flags from the network
 * become empty strings and false, so an empty choreItemId is what marks a chore not yet created.
 * The mappers never set position, enabled, updateError, createError or showLoading, so these keep
 * their defaults. They are also not sent back in the DTO.
 */
package com.cyrazo.data.model.chores

import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateFormats.yearMonthFromString
import com.cyrazo.network.model.chores.ChoreDto
import com.cyrazo.network.model.chores.ChoresResponseDto
import java.util.Date

data class ChoreEntity(
    val position: Int = 0,
    val choreItemId: String = "",
    val startDate: Date?,
    val description: String = "",
    val isComplete: Boolean = false,
    val accountPersonId: String,
    val recurrence: ItemRecurrenceEntity? = null,
    val version: Int? = null,
    val enabled: Boolean = true,
    val updateError: Boolean = false,
    val createError: Boolean = false,
    val showLoading: Boolean = false,
) {

    companion object {

        fun ChoreDto.mapToDomain(): ChoreEntity {
            return ChoreEntity(
                choreItemId = choreItemId ?: "",
                startDate = DateFormats.yearMonthFromString(startDate),
                description = description ?: "",
                isComplete = isComplete ?: false,
                accountPersonId = accountPersonId ?: "",
                recurrence = recurrence?.let { ItemRecurrenceEntity.mapToDomain(it) },
                version = version
            )
        }

        fun ChoreEntity.mapToDto(): ChoreDto {
            return ChoreDto(
                choreItemId = choreItemId,
                startDate = startDate?.let { with(DateFormats) { "yyyy-MM-dd".formatDateToString(it) } },
                description = description,
                isComplete = isComplete,
                accountPersonId = accountPersonId,
                recurrence = recurrence?.let { ItemRecurrenceEntity.mapToDto(it) },
                version = version
            )
        }

        fun ChoresResponseDto.mapToDomain(): ChoreEntity {
            return ChoreEntity(
                choreItemId = id ?: "",
                startDate = day,
                description = title ?: "",
                isComplete = isComplete ?: false,
                accountPersonId = memberID ?: "",
                recurrence = recurrence?.let { ItemRecurrenceEntity.mapToDomain(it) },
                version = version
            )
        }

        /**
         * Returns a copy with only description and recurrence replaced; id, version, completion
         * and the UI flags carry over unchanged.
         */
        fun ChoreEntity.update(
            description: String,
            recurrence: ItemRecurrenceEntity,
        ): ChoreEntity {
            return copy(
                description = description,
                recurrence = recurrence
            )
        }

        /**
         * Compares only description, the first recurrence rule's frequency by name and that rule's
         * end date in milliseconds. It ignores other rules, the end count, id, start date and
         * completion. Missing values on both sides count as equal, so two chores without
         * recurrence match if their descriptions match.
         */
        fun ChoreEntity.isEqual(choreEntity: ChoreEntity): Boolean {
            val thisRecurrence = recurrence?.rules?.firstOrNull()
            val choreItemRecurrence = choreEntity.recurrence?.rules?.firstOrNull()
            return description == choreEntity.description
                    && thisRecurrence?.frequency?.name == choreItemRecurrence?.frequency?.name
                    && thisRecurrence?.end?.untilDate?.time == choreItemRecurrence?.end?.untilDate?.time
        }

        fun ChoreEntity.hasRecurrence(): Boolean {
            return recurrence != null
        }

        fun ChoreEntity.isNewChore(): Boolean {
            // Depends on the mappers turning a missing id into an empty string; an id made only of
            // spaces is not treated as new.
            return choreItemId == ""
        }

        fun ChoreEntity.isDescriptionEmpty(): Boolean {
            return description.isBlank()
        }
    }
}
