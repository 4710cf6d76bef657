package com.cyrazo.network.model.calendar.item_v2004

import com.cyrazo.network.model.calendar.item_v2412.CalendarEventRecurrenceDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemReminderDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarMealItemDto
import com.google.gson.annotations.SerializedName

/**
 * Fields depend on the specific type of calendar item
 */
data class CalendarEventDetailsDto(

    // base
    val id: String?,
    val recurrenceStartDay: String?,
    val recurrence: CalendarEventRecurrenceDto?,
    val readOnly: Boolean?,

    // event
    val location: String?,
    val notes: String?,
    val notesPlain: String?,

    // meal
    val mealSlot: String?,
    val mealItems: List<CalendarMealItemDto>?,

    // list
    @SerializedName(LIST_COMPLETED)
    val listCompleted: Boolean?,
    @SerializedName(LIST_PARENTS)
    val listParents: List<CalendarListItemDto>?,

    // birthday
    val birthYear: Int?,
    @SerializedName(BIRTHDAY_NAME)
    val birthdayName: String?,
    @SerializedName(BIRTHDAY_HOUSEHOLD_MEMBER)
    val birthdayHouseholdMember: String?,

    // reminder
    val reminder: CalendarItemReminderDto?
)
