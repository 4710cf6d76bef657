/*
 * Picks the label shown in place of a calendar item's start time. Birthdays, to-dos and meals get
 * fixed labels, and a meal uses its meal type when one is set. Other items get an all-day label,
 * nothing once they have started, or the formatted start time.
 */
package com.cyrazo.android.util.extension

import android.content.res.Resources
import com.cyrazo.android.R
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.CalendarItemDetails
import java.util.Date

/**
 * Passes no display date and the long format, so the started check never applies.
 */
fun CalendarItem.getStartTimeDisplay(resources: Resources, is24HourFormat: Boolean) =
    this.getStartTimeDisplay(resources, null, is24HourFormat, false)

fun CalendarItem.getStartTimeDisplay(resources: Resources,
                                     displayDate: Date?,
                                     is24HourFormat: Boolean,
                                     shortFormat: Boolean): String? {
    return when {
        this.isBirthday -> resources.getString(R.string.label_calendar_item_birthday)
        this.isTodo -> resources.getString(R.string.label_calendar_item_todo)
        this.isMeal ->
           this.plannedMealItemDetails.mDetails.mealType?.let{ mealType -> when(mealType) {
                CalendarItemDetails.MealItem.MealType.BREAKFAST -> resources.getString(R.string.label_calendar_item_breakfast)
                CalendarItemDetails.MealItem.MealType.LUNCH     -> resources.getString(R.string.label_calendar_item_lunch)
                CalendarItemDetails.MealItem.MealType.DINNER    -> resources.getString(R.string.label_calendar_item_dinner)
                CalendarItemDetails.MealItem.MealType.SNACK     -> resources.getString(R.string.label_calendar_item_snack)
            }} ?: resources.getString(R.string.label_calendar_item_meal)
        else -> {
            val hasDisplay = displayDate != null
            // With a display date, all-day status is judged for that date. An item that starts
            // before that date returns null, so it gets no time label.
            val allDay = if (hasDisplay) isAllDay(displayDate!!) else this.isAllDay
            val started = if (hasDisplay) this.startDateTime.before(displayDate!!) else false
            when {
                allDay  -> resources.getString(R.string.label_calendar_item_all_day)
                started -> null
                else -> this.startTime.getDisplayString(is24HourFormat, shortFormat, true)
            }
        }
    }
}
