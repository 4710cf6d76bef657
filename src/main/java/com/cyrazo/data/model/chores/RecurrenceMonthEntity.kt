/*
 * Wraps a java.time.Month and maps it to and from its network form, passing the same Month value
 * through in both directions.
 */
package com.cyrazo.data.model.chores

import com.cyrazo.network.model.chores.RecurrenceMonthDto
import java.time.Month

data class RecurrenceMonthEntity(
    val month: Month
) {
    companion object {
        fun mapToDomain(model: RecurrenceMonthDto) = RecurrenceMonthEntity(
            month = model.month
        )

        fun mapToDto(model: RecurrenceMonthEntity) = RecurrenceMonthDto(
            month = model.month
        )
    }
}
