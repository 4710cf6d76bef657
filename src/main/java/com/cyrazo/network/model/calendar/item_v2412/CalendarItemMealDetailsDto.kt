/*
 * Pairs a meal slot string with a nullable list of meal items.
 */
package com.cyrazo.network.model.calendar.item_v2412

data class CalendarItemMealDetailsDto(
    val mealItems: List<CalendarMealItemDto>?,
    val mealSlot: String?
)
