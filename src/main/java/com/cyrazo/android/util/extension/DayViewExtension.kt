/*
 * Builds a day's bold date heading as HTML and parses it into a Spanned. Today and tomorrow show
 * month-day plus a bracketed word, and today's word is bold in the accent color. Other dates this
 * year show month-day, and dates in other years show year and month.
 */
package com.cyrazo.android.util.extension

import android.content.Context
import android.text.Html
import android.text.Spanned
import com.cyrazo.android.R
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.data.model.Day
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils

private const val OPEN_BOLD = "<b>"
private const val CLOSE_BOLD = "</b>"
private const val OPEN_PARENTHESES = " ("
private const val CLOSE_PARENTHESES = ")"
private const val OPEN_FONT_BEGIN = "<font color=\"#"
private const val OPEN_FONT_END = "\">"
private const val FFFFFF = "ffffff"
private const val CLOSE_FONT = "</font>"
private const val THREE_DAY_MULTI_DAY_HOURS_THRESHOLD = 24

fun Day.getDateDisplay(context: Context): Spanned {
    val day = date
    val sb = StringBuilder()

    // The outer check chooses the month-day format, and the inner checks add the bracketed word. A
    // day that passes the outer test but neither inner test gets the date alone.
    if (DateUtils.isTodayAlreadyMidnight(day) || DateUtils.isTomorrowAlreadyMidnight(day)) {
        sb.append(OPEN_BOLD)
        sb.append(DateFormats.monthDayOnlyOutputFormatToString(day))
        sb.append(CLOSE_BOLD)

        if (DateUtils.isToday(day)) {
            sb.append(OPEN_BOLD)
            sb.append(OPEN_FONT_BEGIN)
            val instance = ClientConfigurationProvider.getInstance(context)
            // Masking with 0xffffff keeps only the red, green and blue bits of the accent color,
            // dropping alpha for the font color attribute.
            sb.append(Integer.toHexString(instance.accentColor and FFFFFF.toInt(16)))
            sb.append(OPEN_FONT_END)
            sb.append(OPEN_PARENTHESES)
            sb.append(context.getString(R.string.message_today))
            sb.append(CLOSE_PARENTHESES)
            sb.append(CLOSE_FONT)
            sb.append(CLOSE_BOLD)
        } else if (DateUtils.isTomorrow(day)) {
            sb.append(OPEN_PARENTHESES)
            sb.append(context.getString(R.string.message_tomorrow))
            sb.append(CLOSE_PARENTHESES)
        }
    } else if (DateUtils.isCurrentYear(day)) {
        sb.append(OPEN_BOLD)
        sb.append(DateFormats.monthDayOnlyOutputFormatToString(day))
        sb.append(CLOSE_BOLD)
    } else {
        sb.append(OPEN_BOLD)
        sb.append(DateFormats.yearMonthOutputFormatToString(day))
        sb.append(CLOSE_BOLD)
    }


    return Html.fromHtml(sb.toString())
}
