/*
 * A fixed list of reminder choices, each pairing a lead time in minutes before the event with a
 * string resource for its label. Entries run in ascending order of minutes.
 */
package com.cyrazo.android.onboarding.accountholder.events.enums

import androidx.annotation.StringRes
import com.cyrazo.android.R

enum class ReminderType(val minutesBefore: Int, @StringRes val nameResourceId: Int) {

    /**
     * NONE uses -1 so it can never match a real lead time, including EVENT_TIME's zero;
     * toReminderType also returns NONE for any unmatched count.
     */
    NONE(-1, R.string.onboarding_events_reminder_0),
    EVENT_TIME(0, R.string.onboarding_events_reminder_event_time),
    FIVE_MINUTES(5, R.string.onboarding_events_reminder_5),
    TEN_MINUTES(10, R.string.onboarding_events_reminder_10),
    FIFTEEN_MINUTES(15, R.string.onboarding_events_reminder_15),
    THIRTY_MINUTES(30, R.string.onboarding_events_reminder_30),
    ONE_HOUR(60, R.string.onboarding_events_reminder_60),
    THREE_HOURS(180, R.string.onboarding_events_reminder_180),
    SIX_HOURS(360, R.string.onboarding_events_reminder_360),
    TWELVE_HOURS(720, R.string.onboarding_events_reminder_720),
    EIGHTEEN_HOURS(1080, R.string.onboarding_events_reminder_1080),
    /**
     * Day and week spans are still minutes: 24 × 60 = 1440, and 7 × 1440 = 10080.
     */
    ONE_DAY(1440, R.string.onboarding_events_reminder_1440),
    TWO_DAYS(2880, R.string.onboarding_events_reminder_2880),
    THREE_DAYS(4320, R.string.onboarding_events_reminder_4320),
    ONE_WEEK(10080, R.string.onboarding_events_reminder_10080),
    TWO_WEEK(20160, R.string.onboarding_events_reminder_20160),

}
