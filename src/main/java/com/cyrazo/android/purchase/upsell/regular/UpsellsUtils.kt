/*
 * Two extension functions turn a Feature into the Android resource ids an upsell screen shows: a
 * drawable illustration and a title string. Each uses a when over the feature with an else branch,
 * so any feature not named falls back to the soccer image and the generic title instead of
 * failing.
 */
package com.cyrazo.android.purchase.upsell.regular

import com.cyrazo.android.R
import com.cyrazo.data.model.ClientConfiguration.Feature

//returns drawable id
fun Feature.mapToImage() = when (this) {
    // AdFree, ShoppingMode and Generic are named here even though they give the same image as the
    // else branch.
    Feature.AdFree, Feature.ShoppingMode, Feature.Generic -> R.drawable.ic_dad_playing_soccer
    Feature.MobileMonthView -> R.drawable.ic_dads_cooking
    Feature.CalendarSearch -> R.drawable.ic_mom_having_lunch
    Feature.Birthdays -> R.drawable.ic_birthday
    Feature.Suppress30DayTeaser -> R.drawable.ic_school
    Feature.ThreeDayView, Feature.FilterByAttendee -> R.drawable.ic_taking_notes
    Feature.MultipleReminders, Feature.CalendarEventCreationNotification,
    Feature.CalendarChangeNotifications -> R.drawable.ic_sending_notifications
    Feature.SmartAdd -> R.drawable.ic_swimming
    else -> R.drawable.ic_dad_playing_soccer
}

//return string id
fun Feature.mapToTitle() = when (this) {
    Feature.AdFree -> R.string.upsell_add_free_title
    Feature.ShoppingMode, Feature.Generic -> R.string.upsell_generic_upsell_title
    Feature.MobileMonthView -> R.string.upsell_mobile_month_title
    Feature.CalendarSearch -> R.string.upsell_calendar_search_title
    Feature.Birthdays -> R.string.upsell_birthday_title
    Feature.Suppress30DayTeaser -> R.string.upsell_plan_30_days_title
    // FilterByAttendee and ThreeDayView share one image above but get separate titles here.
    Feature.FilterByAttendee -> R.string.upsell_one_schedule_title
    Feature.ThreeDayView -> R.string.upsell_three_day_view_title
    Feature.SmartAdd -> R.string.upsell_al_events_title
    Feature.MultipleReminders, Feature.CalendarEventCreationNotification,
    Feature.CalendarChangeNotifications -> R.string.upsell_notifications_title
    else -> R.string.upsell_generic_upsell_title
}
