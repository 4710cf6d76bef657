/*
 * Bundles a list of recurrence rules with optional text and a nullable end day.
 */
package com.cyrazo.network.model.chores

import java.util.Date

data class ItemRecurrenceDto(
    val rules: List<RecurrenceRuleDto>,
    val text: String? = null,
    val endDay: Date?
)
