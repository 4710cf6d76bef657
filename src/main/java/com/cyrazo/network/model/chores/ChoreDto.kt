/*
 * Carries one chore's fields, all nullable, with startDate as a string and recurrence as a nested
 * ItemRecurrenceDto.
 */
package com.cyrazo.network.model.chores

data class ChoreDto(
    val choreItemId: String?,
    val startDate: String?,
    val description: String?,
    val isComplete: Boolean?,
    val accountPersonId: String?,
    val recurrence: ItemRecurrenceDto?,
    val version: Int?,
)
