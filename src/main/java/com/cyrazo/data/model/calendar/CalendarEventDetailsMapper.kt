/*
 * Converts network calendar event details into the data-layer entity, copying scalar fields
 * unchanged and mapping nested meal and list items through their own mapToEntity extensions.
 */
@file:JvmName("CalendarEventDetailsEntityKt")

package com.cyrazo.data.model.calendar

import com.cyrazo.network.model.calendar.item_v2004.CalendarEventDetailsDto

/**
 * A null id becomes an empty string, while null item lists stay null instead of becoming empty.
 */
fun CalendarEventDetailsDto.mapToEntity(): CalendarEventDetailsEntity {
    return CalendarEventDetailsEntity(
        id = this.id ?: "",
        recurrenceStartDay = this.recurrenceStartDay,
        readOnly = this.readOnly,
        location = this.location,
        notes = this.notes,
        mealSlot = this.mealSlot,
        mealItems = this.mealItems?.map { it.mapToEntity() },
        listCompleted = this.listCompleted,
        listParents = this.listParents?.map { it.mapToEntity() },
        birthdayName = this.birthdayName,
        birthdayHouseholdMember = this.birthdayHouseholdMember,
    )
}
