/*
 * Holds one calendar day parsed by Gson, where JSON "date" fills id and "array" fills dayItems.
 */
package com.cyrazo.data.model.calendar.day

import com.google.gson.annotations.SerializedName

data class CalendarDayEntity(
    @SerializedName("date")
    val id: String = "",
    @SerializedName("array")
    val dayItems: List<CalendarDayItemEntity> = emptyList(),
    val isBirthdayDay: Boolean = false
)
