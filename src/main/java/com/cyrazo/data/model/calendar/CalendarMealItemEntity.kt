/*
 * Maps a calendar meal item between its network DTO and a parcelable entity, in both directions.
 */
package com.cyrazo.data.model.calendar

import android.os.Parcelable
import com.cyrazo.network.model.calendar.item_v2412.CalendarMealItemDto
import kotlinx.parcelize.Parcelize

@Parcelize
data class CalendarMealItemEntity(
    val recipeBoxId: String = "",
    val text: String = "",
) : Parcelable {

    fun mapToRequest() = CalendarMealItemDto(recipeBoxId, text)
}

/**
 * Null DTO fields become empty strings, so the entity never holds null.
 */
fun CalendarMealItemDto.mapToEntity(): CalendarMealItemEntity {
    return CalendarMealItemEntity(
        recipeBoxId = this.recipeBoxId ?: "",
        text = this.text ?: ""
    )
}
