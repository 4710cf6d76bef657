/*
 * Holds a nullable count and untilDate string, so either, both or neither may be set.
 */
package com.cyrazo.network.model.chores

data class CalendarItemRecurrenceEndDto (

    val count: Int?,

    val untilDate: String?,

)
