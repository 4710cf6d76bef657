/*
 * Holds chore fields like ChoreDto but types day as java.util.Date rather than a string, and every
 * field is nullable.
 */
package com.cyrazo.network.model.chores

import java.util.Date

data class ChoresResponseDto(
    val id: String?,
    val day: Date?,
    val title: String?,
    val isComplete: Boolean?,
    val memberID: String?,
    val recurrence: ItemRecurrenceDto?,
    val version: Int?,
)
