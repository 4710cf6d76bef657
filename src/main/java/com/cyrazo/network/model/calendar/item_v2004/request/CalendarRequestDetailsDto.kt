/*
 * Carries a calendar item's nullable details in one flat shape, mixing event fields, person fields
 * such as birth year, and meal-plan fields.
 */
package com.cyrazo.network.model.calendar.item_v2004.request

import com.cyrazo.network.model.calendar.item_v2412.CalendarMealItemDto

data class CalendarRequestDetailsDto(
    val subject: String?,
    val startTime: String?,
    val endTime: String?,
    val attendeeSet: List<String>?,
    val location: String?,
    val notes: String?,
    val name: String?,
    val birthYear: Int?,
    val householdMember: String?,

    // Meal Plan
    val mealSlot: String?,
    val mealItems: List<CalendarMealItemDto>?
)
