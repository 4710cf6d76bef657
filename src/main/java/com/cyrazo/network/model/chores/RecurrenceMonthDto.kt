/*
 * Wraps a java.time.Month, which Gson by default maps by constant name.
 */
package com.cyrazo.network.model.chores

import java.time.Month

data class RecurrenceMonthDto(
    val month: Month
)
