/*
 * Turns birthday data into display text: an age string, a "turns/turned N" message, a display age
 * and a month-day label. Every age shown comes from getCurrentAge or getBirthdayAge.
 * BirthdayDetails.getTurnString has two modes. Outside the birthdays view it compares the chosen
 * date with now. Inside it moves the birthday to its nearest occurrence, allowing up to 30 days
 * past, and can add a relative suffix. An unknown year or a negative age gives empty text, "--" or
 * null instead of a number.
 */
package com.cyrazo.android.util.extension

import android.content.res.Resources
import com.android.contacts.datepicker.DatePicker
import com.cyrazo.android.R
import com.cyrazo.data.model.BirthdayDetails
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.getCalendarDayOnlyInstance
import com.cyrazo.data.util.truncateToDay
import java.util.Calendar
import java.util.Date

const val UNDEFINED_BORN = "--"

/**
 * Takes the year difference and subtracts one when this year's birthday has not arrived yet. For
 * example, a difference of 24 with today in month 3 and the birthday in month 5 gives 23.
 */
private fun getCurrentAge(birthCalendar: Calendar): Int {
    // Calculate current age based on birth calendar
    val todayCalendar = getCalendarDayOnlyInstance()
    var age = todayCalendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR)
    if (todayCalendar.get(Calendar.MONTH) < birthCalendar.get(Calendar.MONTH)
        || todayCalendar.get(Calendar.MONTH) == birthCalendar.get(Calendar.MONTH)
        && todayCalendar.get(Calendar.DAY_OF_MONTH) < birthCalendar.get(Calendar.DAY_OF_MONTH)) {
        age--
    }
    return age
}

/**
 * Returns UNDEFINED_BORN when the calendar or year is null, when the year is DatePicker.NO_YEAR,
 * or when the age is zero or less.
 */
fun getAgeString(birthCalendar: Calendar?, year: Int?): String {
    birthCalendar?.truncateToDay()
    if (birthCalendar == null || year == null || year == DatePicker.NO_YEAR) {
        return UNDEFINED_BORN
    }

    val currentAge = getCurrentAge(birthCalendar)

    return if (currentAge <= 0) UNDEFINED_BORN else currentAge.toString()
}

/**
 * turns and turned are string resource ids that each take the age as their one argument. bornMonth
 * is compared with Calendar.MONTH, so it uses Calendar's month numbering. If any field is null or
 * the age is negative, the result is an empty string.
 */
fun getTurnString(
        bornYear: Int?, bornMonth: Int?,
        bornDay: Int?,
        resources: Resources,
        turns: Int,
        turned: Int): String {
    var turningMessage = ""
    if (bornYear != null && bornMonth != null && bornDay != null) {
        val todayCalendar = getCalendarDayOnlyInstance()
        val birthCalendar = getCalendarDayOnlyInstance()
        birthCalendar.set(bornYear, bornMonth, bornDay)

        val currentAge = getCurrentAge(birthCalendar)
        if (currentAge < 0) {
            // If age is negative, don't show anything
        } else {
            // A birthday later this year means the current age still applies, so "turns" shows age
            // plus one. For example, age 23 with the birthday two months ahead reads as turning
            // 24. A birthday today or earlier this year uses "turned" with the current age.
            val monthDiff = bornMonth - todayCalendar.get(Calendar.MONTH)

            if (monthDiff > 0) {
                turningMessage = resources.getString(turns, (currentAge + 1).toString())
            } else if (monthDiff == 0) {
                val dayDiff = bornDay - todayCalendar.get(Calendar.DAY_OF_MONTH)
                if (dayDiff > 0) {
                    turningMessage = resources.getString(turns, (currentAge + 1).toString())
                } else {
                    turningMessage = turned(currentAge, resources, turned)
                }
            } else {
                turningMessage = turned(currentAge, resources, turned)
            }
        }
    }
    return turningMessage
}

/**
 * Age 0 yields an empty string, so a birth within the past year shows no turned text.
 */
private fun turned(age: Int, resources: Resources, turned: Int): String = if (age == 0) "" else
    resources.getString(turned, age.toString())

/**
 * Returns null when no message applies. The date is displayDate, else the parent occurrence start
 * day, else now. In the birthdays view, an age of -1 from getBirthdayAge means the age is unknown.
 */
fun BirthdayDetails.getTurnString(
        resources: Resources,
        displayDate: Date?,
        birthdaysView: Boolean,
        showCoolDateDiffs: Boolean): String? {
    var turningMessage: String? = null

    val date = displayDate ?: mDetails.parent.occurrenceStartDay ?: Date()

    val birthYear = mDetails.birthYear
    val age = getBirthdayAge(date)
    // A birth year of -1 gives no message here. A positive age reads "turned" or "turns" depending
    // on whether the date is before now.
    if (!birthdaysView) {
        if (birthYear != -1) {
            if (age == 0) {
                turningMessage = resources.getString(R.string.birthday_born)
            } else if (age > 0) {
                if (date.time < System.currentTimeMillis()) {
                    turningMessage = resources.getString(R.string.birthday_turned) + " " + age
                } else {
                    turningMessage = resources.getString(R.string.birthday_turns) + " " + age
                }
            }
        }
    } else {
        val ageUndetermined = age == -1

        // An age of 30 on a date two years before this year becomes an eventAge of 32.
        var eventYear = DateUtils.getThisYear()
        // change the event year from original birth year to this year
        var eventAge = age - (DateUtils.getYear(date) - eventYear)
        // and figure out if age needs to be adjusted
        val eventDate = DateUtils.setYear(mDetails.parent.startDateTime, eventYear)
        val now = Date()
        // A negative days value is treated below as a past occurrence and printed as "N days ago".
        var days = DateUtils.subtractDays(eventDate, now)
        // if this year's date is more than 30 days past, go one year into the future
        if (days < -30) {
            // Year and age move together, so the age text matches the occurrence that days refers
            // to.
            eventYear++
            days = DateUtils.subtractDays(DateUtils.setYear(eventDate, eventYear), now)
            eventAge++
        } else {
            val prevDays = DateUtils.subtractDays(DateUtils.setYear(eventDate, eventYear - 1), now)
            // if last year's date is no more than 30 days past, use it instead
            if (prevDays >= -30) {
                eventYear--
                eventAge--
                days = prevDays
            }
        }

        // An unknown age skips the age text, but the date suffix below can still be built.
        if (!ageUndetermined) {
            if (eventAge == 0) {
                turningMessage = resources.getString(R.string.birthday_born)
            } else if (eventAge > 0) {
                if (days < 0) {
                    turningMessage = resources.getString(R.string.birthday_turned) + " " + eventAge
                } else {
                    turningMessage = resources.getString(R.string.birthday_turns) + " " + eventAge
                }
            }
        }

        // The year is appended only when age text exists, so the result can stay null.
        if (!showCoolDateDiffs) {
            if (turningMessage != null) {
                turningMessage += " " + resources.getString(R.string.label_in) + " " + eventYear
            }
        } else {
            var applyMDash = true
            // Here a null message becomes empty, so this mode always returns a string. The dash is
            // used only when age text comes before it.
            if (turningMessage == null) {
                applyMDash = false
                turningMessage = ""
            } else {
                turningMessage += " "
            }
            if (days < 0) {
                // past date: "<age text> — N days ago"
                if (applyMDash) {
                    turningMessage += resources.getString(R.string.m_dash_spaced)
                }
                turningMessage += (days * -1).toString() + " " + resources.getString(R.string.birthday_days_ago)
            } else {
                // upcoming date: "<age text> in N days/weeks/months"
                turningMessage += resources.getString(R.string.label_in) + " "
                // For example, 20 days gives 20/7 ≈ 2.86, shown as 3 weeks, and 100 days gives
                // 100/30 ≈ 3.33, shown as 3 months.
                if (days <= 12) {
                    turningMessage += days.toString() + " " + resources.getString(R.string.birthday_days)
                } else if (days <= 50) {
                    val weeks = Math.round(days.toFloat() / 7)
                    turningMessage += weeks.toString() + " " + resources.getString(R.string.birthday_weeks)
                } else {
                    val months = Math.round(days.toFloat() / 30)
                    turningMessage += months.toString() + " " + resources.getString(R.string.birthday_months)
                }
            }
        }
    }

    return turningMessage
}

/**
 * Returns an empty string when the birth year is -1, the unborn label for a negative currentAge,
 * and the age number otherwise.
 */
fun BirthdayDetails.getDisplayAge(resources: Resources): String {
    var dafunkAge = ""
    if (mDetails.birthYear != -1) {
        val age = currentAge
        dafunkAge = if (age < 0) {
            resources.getString(R.string.birthday_unborn)
        } else {
            age.toString()
        }
    }

    return dafunkAge
}

/**
 * Adds ", year" only for a real year. A null calendar yields an empty string.
 */
fun getBirthdayText(calendar: Calendar?, year: Int?): String {
    var birthStr: String? = ""
    if (calendar != null) {
        birthStr = DateFormats.monthDayOnlyShortOutputFormatToString(calendar.time)
        // Year is nullable, so cannot do: 'if (year == DatePicker.NO_YEAR)'
        val hasYear = year != null && year != DatePicker.NO_YEAR
        birthStr += (if (hasYear) ", " + year else "")
        if (birthStr == null) birthStr = ""
    }

    return birthStr.orEmpty()
}
