/*
 * Converts meal details from two DTO shapes into CalendarMealDetailsEntity, with a missing
 * mealSlot becoming an empty string.
 */
package com.cyrazo.data.model.calendar.item

import com.cyrazo.data.model.calendar.mapToEntity
import com.cyrazo.network.model.calendar.item_v2004.CalendarEventDetailsDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemMealDetailsDto

/**
 * Always returns an entity, because null mealItems becomes an empty list.
 */
fun CalendarItemMealDetailsDto.mapToEntity(): CalendarMealDetailsEntity =
    CalendarMealDetailsEntity(
        mealItems = mealItems?.map {
            it.mapToEntity()
        } ?: emptyList(),
        mealSlot = mealSlot.orEmpty()
    )

/**
 * Returns null when mealItems is null. An empty list still yields an entity, so callers can tell
 * "no meal data" apart from "no items".
 */
fun CalendarEventDetailsDto.mapToMealEntity(): CalendarMealDetailsEntity? = mealItems?.map {
    it.mapToEntity()
}?.let {
    CalendarMealDetailsEntity(
        mealItems = it,
        mealSlot = mealSlot.orEmpty()
    )
}
