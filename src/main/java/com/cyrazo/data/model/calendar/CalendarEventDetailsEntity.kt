/*
 * Holds one calendar event's details as a flat record, where nullable fields prefixed meal, list
 * and birthday let one class carry several event shapes.
 */
package com.cyrazo.data.model.calendar

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null and defaults to an empty string; the annotated fields map to the shorter
 * JSON keys under Gson.
 */
data class CalendarEventDetailsEntity(
    val id: String = "",
    val recurrenceStartDay: String? = null,
    val readOnly: Boolean? = null,
    val location: String? = null,
    val notes: String? = null,
    val mealSlot: String? = null,
    val mealItems: List<CalendarMealItemEntity>? = null,
    @SerializedName("completed")
    val listCompleted: Boolean? = null,
    @SerializedName("parents")
    val listParents: List<CalendarListItemEntity>? = null,
    @SerializedName("name")
    val birthdayName: String? = null,
    @SerializedName("householdMember")
    val birthdayHouseholdMember: String? = null,
)
