/*
 * Formats dates to text and parses text to dates through one shared set of SimpleDateFormat
 * instances held by this object. Display patterns start month-first in Locale.US, and
 * localizeDateFormats swaps them for day-first versions when the device's date order puts the day
 * before the month. Every public helper passes its formatter to dateToString or dateFromString.
 * Those two lock on that formatter, return an empty string or null instead of throwing, and log
 * parse failures. The two nullable formatters stay null until localizeDateFormats has run, so
 * their helpers return an empty string until then.
 */
package com.cyrazo.data.util

import android.content.Context
import android.text.format.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.JvmStatic

object DateFormats {
    private const val LOG_TAG = "DateFormats"

    const val YYYY_MM_DD = "yyyy-MM-dd"

    private const val MONTH_DAY_ONLY_OUTPUT_FORMAT_MONTH_FIRST: String = "MMMM d"
    private const val MONTH_DAY_ONLY_OUTPUT_FORMAT_DAY_FIRST: String = "d MMMM"
    /**
     * SUFFIX is quoted literal text that formatDateMonthDaySuffix later replaces with an ordinal
     * ending. Day-first turns day 3 of March into "3SUFFIX of March" and then "3rd of March".
     * Month-first gives "March 3rd".
     */
    private const val MONTH_DAY_ONLY_SUFFIX_OUTPUT_FORMAT_DAY_FIRST: String = "d'SUFFIX of 'MMMM"
    private const val MONTH_DAY_ONLY_SUFFIX_OUTPUT_FORMAT_MONTH_FIRST: String = "MMMM d'SUFFIX'"
    /**
     * Indexed by the last digit of the day: 1 gives "st", 2 gives "nd", 3 gives "rd" and every
     * other digit gives "th". suffix handles the 11–13 exception before indexing.
     */
    private var suffixes: Array<String> = arrayOf("th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th")
    /**
     * The 12-hour patterns use h and a, so 14:07 on March 5 becomes "3/5 2:07 PM" month-first or
     * "5/3 2:07 PM" day-first. The 24-hour patterns use H and give "3/5 14:07".
     */
    private const val NOTIFICATION_DATE_CONVERTER_DAY_FIRST: String = "d'/'M' 'h:mm' 'a"
    private const val NOTIFICATION_DATE_CONVERTER_MONTH_FIRST: String = "M'/'d' 'h:mm' 'a"
    private const val NOTIFICATION_DATE_CONVERTER_24_HOUR_DAY_FIRST: String = "d'/'M' 'H:mm"
    private const val NOTIFICATION_DATE_CONVERTER_24_HOUR_MONTH_FIRST: String = "M'/'d' 'H:mm"
    private const val YEAR_MONTH_OUTPUT_FORMAT_DAY_FIRST: String = "d MMMM, yyyy"
    private const val YEAR_MONTH_OUTPUT_FORMAT_MONTH_FIRST: String = "MMMM d, yyyy"

    private const val WEEK_DAY_MONTH_SHORT_DAY_OUTPUT_FORMAT_MONTH_FIRST: String = "EEEE, MMM d"
    private const val WEEK_DAY_MONTH_SHORT_DAY_OUTPUT_FORMAT_DAY_FIRST: String = "EEEE, d MMM"

    private const val WEEK_DAY_MONTH_SHORT_DAY_YEAR_OUTPUT_FORMAT_MONTH_FIRST: String = "EEEE, MMM d, yyyy"
    private const val WEEK_DAY_MONTH_SHORT_DAY_YEAR_OUTPUT_FORMAT_DAY_FIRST: String = "EEEE, d MMM, yyyy"

    private const val WEEK_DAY_SHORT_MONTH_SHORT_DAY_YEAR_OUTPUT_FORMAT_MONTH_FIRST: String = "EEE, MMM d, yyyy"
    private const val WEEK_DAY_SHORT_MONTH_SHORT_DAY_YEAR_OUTPUT_FORMAT_DAY_FIRST: String = "EEE, d MMM, yyyy"

    private const val WEEK_DAY_SHORT_MONTH_DAY_FORMAT_DAY_FIRST: String = "EEE, d MMMM"
    private const val WEEK_DAY_SHORT_MONTH_DAY_FORMAT_MONTH_FIRST: String = "EEE, MMMM d"

    private const val DAY_VIEW_OUTPUT_FORMAT_DAY_FIRST: String = "E d MMM"
    private const val DAY_VIEW_OUTPUT_FORMAT_MONTH_FIRST: String = "E MMM d"

    /**
     * Compared with Locale.getDefault().country in getWeekRangeTitleSameMonth to choose which end
     * of the range carries the month.
     */
    private const val UK_REGION: String = "GB"

    private const val MMM_D = "MMM d"
    private const val D_MMM = "d MMM"

    /**
     * These month-first defaults apply until localizeDateFormats replaces them, which is why the
     * fields are var. sWeekdayShortDayOutputFormat and the fixed-pattern formatters below are
     * never swapped.
     */
    private var sWeekdayMonthShortDayOutputFormat: SimpleDateFormat = SimpleDateFormat(WEEK_DAY_MONTH_SHORT_DAY_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
    private var sWeekdayMonthShortDayYearOutputFormat: SimpleDateFormat =
        SimpleDateFormat(
            WEEK_DAY_MONTH_SHORT_DAY_YEAR_OUTPUT_FORMAT_MONTH_FIRST,
            Locale.US
        )
    private var sWeekdayShortMonthShortDayYearOutputFormat: SimpleDateFormat =
        SimpleDateFormat(
            WEEK_DAY_SHORT_MONTH_SHORT_DAY_YEAR_OUTPUT_FORMAT_MONTH_FIRST,
            Locale.US
        )
    private val sWeekdayShortDayOutputFormat: SimpleDateFormat = SimpleDateFormat("EEE d", Locale.US)
    private var sYearMonthOutputFormat: SimpleDateFormat = SimpleDateFormat(YEAR_MONTH_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
    private var sMonthDayOnlyOutputFormat: SimpleDateFormat = SimpleDateFormat(MONTH_DAY_ONLY_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
    private var sMonthDayOnlySuffixOutputFormat: SimpleDateFormat =
        SimpleDateFormat(
            MONTH_DAY_ONLY_SUFFIX_OUTPUT_FORMAT_MONTH_FIRST,
            Locale.US
        )
    private var sNotificationDateConverter: SimpleDateFormat = SimpleDateFormat(NOTIFICATION_DATE_CONVERTER_MONTH_FIRST, Locale.US)
    private var sNotificationDateConverter24Hour: SimpleDateFormat = SimpleDateFormat(NOTIFICATION_DATE_CONVERTER_24_HOUR_MONTH_FIRST, Locale.US)
    /**
     * Stay null until localizeDateFormats assigns them. Their helpers check for null and return an
     * empty string meanwhile.
     */
    private var sMonthShortDayYearFormat: SimpleDateFormat? = null
    private var sWeekdayShortMonthDayFormat: SimpleDateFormat? = null

    private var sMonthDayOnlyShortOutputFormat: SimpleDateFormat = SimpleDateFormat(MMM_D, Locale.US)
    private var sDayViewOutputFormat: SimpleDateFormat = SimpleDateFormat(DAY_VIEW_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
    /**
     * Filled lazily from the device's short date format on the first formatDateBrief call and
     * reused afterwards. The context passed to later calls is ignored.
     */
    private var sDefaultBriefFormat: java.text.DateFormat? = null

    // these formats wind up have the default time zone which is the phone time zone
    private val sYearOnlyOutputFormat: SimpleDateFormat = SimpleDateFormat("yyyy", Locale.US)
    private val sDfWeekdayOnly: SimpleDateFormat = SimpleDateFormat("EEEE", Locale.US)
    private val sDfWeekdayOnlyShort: SimpleDateFormat = SimpleDateFormat("EEE", Locale.US)
    private val sMonthOnlyOutputFormat: SimpleDateFormat = SimpleDateFormat("MMMM", Locale.US)
    private val sMonthOnlyShortOutputFormat: SimpleDateFormat = SimpleDateFormat("MMM", Locale.US)
    private val sMonthYearOutputFormat: SimpleDateFormat = SimpleDateFormat("MMMM yyyy", Locale.US)
    private val sMonthShortYearOutputFormat: SimpleDateFormat = SimpleDateFormat("MMM yyyy", Locale.US)
    private val sHourMinuteAmPmOutputFormat: SimpleDateFormat = SimpleDateFormat("h:mm a", Locale.US)

    // these formats interpret strings as having the default time zone which is the phone time zone,
    // except the UTC ones, which are set to UTC
    private val sMonthDayOnlyParser = SimpleDateFormat("MM-dd", Locale.US)
    private val sYearMonthParser: SimpleDateFormat = SimpleDateFormat(YYYY_MM_DD, Locale.US)
    private val sYearMonthNoDashesParser: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    private val sYearMonthNoDashesUTCParser: SimpleDateFormat =
        SimpleDateFormat("yyyyMMdd", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * The Z is quoted, so it is matched and written as a literal letter and no offset is read.
     * Clock times are taken in the phone zone here, and in UTC in the variant below.
     */
    private val sYearMonthTimeWithTZParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    private val sYearMonthTimeWithTZUTCParser: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }

    private val sYearMonthTimeWithTParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    private val sYearMonthTimeWithTUTCParser: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

    /**
     * Here Z is unquoted, so a numeric zone offset such as "+0000" after the space is read or
     * written.
     */
    private val sYearMonthTimeWithTZUTCParserWithSpace: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    /**
     * Space-separated date and time with no zone marker, read in the phone zone.
     */
    private val sYearMonthTimeParser: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    private val sYearMonthOnlyParser: SimpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.US)
    private val sMonthOnlyWithSpaceParser: SimpleDateFormat = SimpleDateFormat("MM dd", Locale.US)
    private val sHourMinuteSecondParser: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

    /**
     * Reads the device's date field order and rebuilds all twelve order-sensitive formatters to
     * match. For order ['d','M','y'], iDay is 0 and iMonth is 1, so monthFirst is false and the
     * day-first patterns are used. A character missing from the order leaves its index at 0. An
     * IllegalArgumentException keeps monthFirst true. Both branches reassign every formatter, so
     * calling this again after a locale change flips them back.
     */
    @JvmStatic
    fun localizeDateFormats(context: Context?) {
        var monthFirst = true
        try {
            val order = DateFormat.getDateFormatOrder(context)
            var iDay = 0
            var iMonth = 0
            for (i in order.indices) {
                val ch = order[i]
                if (ch == 'd') {
                    iDay = i
                } else if (ch == 'M') {
                    iMonth = i
                }
            }
            monthFirst = iMonth < iDay
        } catch (e: IllegalArgumentException) {
            //  if we get a bad pattern string, keep going with month first defaults
        }
        if (!monthFirst) {
            sWeekdayMonthShortDayOutputFormat = SimpleDateFormat(WEEK_DAY_MONTH_SHORT_DAY_OUTPUT_FORMAT_DAY_FIRST, Locale.US)
            sWeekdayMonthShortDayYearOutputFormat = SimpleDateFormat(WEEK_DAY_MONTH_SHORT_DAY_YEAR_OUTPUT_FORMAT_DAY_FIRST, Locale.US)
            sWeekdayShortMonthShortDayYearOutputFormat = SimpleDateFormat(WEEK_DAY_SHORT_MONTH_SHORT_DAY_YEAR_OUTPUT_FORMAT_DAY_FIRST, Locale.US)
            sYearMonthOutputFormat = SimpleDateFormat(YEAR_MONTH_OUTPUT_FORMAT_DAY_FIRST, Locale.US)
            sMonthDayOnlyOutputFormat = SimpleDateFormat(MONTH_DAY_ONLY_OUTPUT_FORMAT_DAY_FIRST, Locale.US)
            sMonthDayOnlySuffixOutputFormat = SimpleDateFormat(MONTH_DAY_ONLY_SUFFIX_OUTPUT_FORMAT_DAY_FIRST, Locale.US)
            sMonthDayOnlyShortOutputFormat = SimpleDateFormat(D_MMM, Locale.US)
            sNotificationDateConverter = SimpleDateFormat(NOTIFICATION_DATE_CONVERTER_DAY_FIRST, Locale.US)
            sNotificationDateConverter24Hour = SimpleDateFormat(NOTIFICATION_DATE_CONVERTER_24_HOUR_DAY_FIRST, Locale.US)
            sDayViewOutputFormat = SimpleDateFormat(DAY_VIEW_OUTPUT_FORMAT_DAY_FIRST, Locale.US)
            sMonthShortDayYearFormat = SimpleDateFormat("d MMM, yyyy", Locale.US)
            sWeekdayShortMonthDayFormat = SimpleDateFormat(WEEK_DAY_SHORT_MONTH_DAY_FORMAT_DAY_FIRST, Locale.US)
        } else {
            sWeekdayMonthShortDayOutputFormat = SimpleDateFormat(WEEK_DAY_MONTH_SHORT_DAY_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
            sWeekdayMonthShortDayYearOutputFormat =
                SimpleDateFormat(WEEK_DAY_MONTH_SHORT_DAY_YEAR_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
            sWeekdayShortMonthShortDayYearOutputFormat =
                SimpleDateFormat(WEEK_DAY_SHORT_MONTH_SHORT_DAY_YEAR_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
            sYearMonthOutputFormat = SimpleDateFormat(YEAR_MONTH_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
            sMonthDayOnlyOutputFormat = SimpleDateFormat(MONTH_DAY_ONLY_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
            sMonthDayOnlySuffixOutputFormat =
                SimpleDateFormat(MONTH_DAY_ONLY_SUFFIX_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
            sMonthDayOnlyShortOutputFormat = SimpleDateFormat(MMM_D, Locale.US)
            sNotificationDateConverter = SimpleDateFormat(NOTIFICATION_DATE_CONVERTER_MONTH_FIRST, Locale.US)
            sNotificationDateConverter24Hour = SimpleDateFormat(NOTIFICATION_DATE_CONVERTER_24_HOUR_MONTH_FIRST, Locale.US)
            sDayViewOutputFormat = SimpleDateFormat(DAY_VIEW_OUTPUT_FORMAT_MONTH_FIRST, Locale.US)
            sMonthShortDayYearFormat = SimpleDateFormat("MMM d, yyyy", Locale.US)
            sWeekdayShortMonthDayFormat = SimpleDateFormat(WEEK_DAY_SHORT_MONTH_DAY_FORMAT_MONTH_FIRST, Locale.US)
        }
    }

    /**
     * Returns "" for a null date or when format throws, so callers that apply !! to the result
     * never get null from here. The lock is needed because a SimpleDateFormat holds mutable
     * calendar state that concurrent callers would corrupt.
     */
    private fun dateToString(sdf: SimpleDateFormat, d: Date?): String? {
        var result: String? = ""
        synchronized(sdf) {
            try {
                if (d != null) result = sdf.format(d)
            } catch (e: Exception) {
                // formatting failures yield an empty string
            }
        }
        return result
    }

    /**
     * Returns null for null input and for text that does not parse, logging the exception. parse
     * reads from the start of the text and can stop before its end, so trailing characters are
     * ignored. With the default lenient setting, out-of-range fields roll over instead of failing.
     */
    private fun dateFromString(sdf: SimpleDateFormat, s: String?): Date? {
        synchronized(sdf) { if (s != null) { try { return sdf.parse(s) } catch (e: ParseException) { LogUtils.d(LOG_TAG, "dateFromString failed: $e") } } }
        return null
    }

    /**
     * The pattern has no year, so the parsed date falls in the epoch year.
     */
    @JvmStatic
    fun monthDayOnlyFromString(dateString: String?): Date? {
        return dateFromString(sMonthDayOnlyParser, dateString)
    }

    /**
     * Reuses the parser formatter for output, writing "yyyy-MM-dd" in the phone zone.
     */
    @JvmStatic
    fun yearMonthToString(date: Date?): String? {
        return dateToString(sYearMonthParser, date)
    }

    @JvmStatic
    fun yearMonthFromString(dateString: String?): Date? {
        return dateFromString(sYearMonthParser, dateString)
    }

    @JvmStatic
    fun yearMonthNoDashesToString(date: Date?): String? {
        return dateToString(sYearMonthNoDashesParser, date)
    }

    /**
     * Writes the UTC calendar day. Near midnight it can differ by one from
     * yearMonthNoDashesToString: at 21:00 on a phone five hours behind UTC, the UTC day is already
     * the next one.
     */
    @JvmStatic
    fun yearMonthNoDashesUTCToString(date: Date?): String? {
        return dateToString(sYearMonthNoDashesUTCParser, date)
    }

    /**
     * Writes the phone-zone clock time followed by the literal letter Z.
     */
    @JvmStatic
    fun yearMonthTimeWithTZToString(date: Date?): String? {
        return dateToString(sYearMonthTimeWithTZParser, date)
    }

    /**
     * Writes the UTC clock time, so the trailing Z matches the time written.
     */
    @JvmStatic
    fun yearMonthTimeWithTZUTCParserToString(date: Date?): String? {
        return dateToString(sYearMonthTimeWithTZUTCParser, date)
    }

    @JvmStatic
    fun yearMonthTimeWithTZFromString(dateString: String?): Date? {
        return dateFromString(sYearMonthTimeWithTZParser, dateString)
    }

    /**
     * Reads the clock time as UTC.
     */
    fun yearMonthTimeWithTZUTCFromString(dateString: String?): Date? {
        return dateFromString(sYearMonthTimeWithTZUTCParser, dateString)
    }

    @JvmStatic
    fun yearMonthOnlyToString(date: Date?): String? {
        return dateToString(sYearMonthOnlyParser, date)
    }

    @JvmStatic
    fun yearMonthTimeFromString(dateString: String?): Date? {
        return dateFromString(sYearMonthTimeParser, dateString)
    }

    @JvmStatic
    fun monthOnlyWithSpaceToString(date: Date?): String? {
        return dateToString(sMonthOnlyWithSpaceParser, date)
    }

    @JvmStatic
    fun hourMinuteSecondToString(date: Date?): String? {
        return dateToString(sHourMinuteSecondParser, date)
    }

    @JvmStatic
    fun yearMonthTimeWithTToString(date: Date?): String? {
        return dateToString(sYearMonthTimeWithTParser, date)
    }

    @JvmStatic
    fun yearMonthTimeWithTFromString(dateString: String?): Date? {
        return dateFromString(sYearMonthTimeWithTParser, dateString)
    }

    /**
     * Returns the current time when the text is null or fails to parse, so callers cannot tell a
     * failure from a parsed "now". The text is read in the phone zone.
     */
    fun calendarFromYearMonthTimeWithTFromString(dateString: String?): Calendar {
        val c: Calendar = Calendar.getInstance()
        val d = yearMonthTimeWithTFromString(dateString)
        if (d != null) {
            c.time = d
        }
        return c
    }

    /**
     * The caller chooses between this and the 24-hour variant below.
     */
    fun notificationDateToString(date: Date?): String? {
        return dateToString(sNotificationDateConverter, date)
    }

    fun notificationDate24HourToString(date: Date?): String? {
        return dateToString(sNotificationDateConverter24Hour, date)
    }

    @JvmStatic
    fun monthDayOnlyOutputFormatToString(date: Date?): String? {
        return dateToString(sMonthDayOnlyOutputFormat, date)
    }

    /**
     * Returns the text with the SUFFIX placeholder still in it. Only formatDateMonthDaySuffix
     * calls it, and that method replaces the placeholder.
     */
    private fun monthDayOnlySuffixOutputFormatToString(date: Date?): String? {
        return dateToString(sMonthDayOnlySuffixOutputFormat, date)
    }

    @JvmStatic
    fun monthOnlyOutputFormatToString(date: Date?): String? {
        return dateToString(sMonthOnlyOutputFormat, date)
    }

    @JvmStatic
    fun monthOnlyShortOutputFormatToString(date: Date?): String? {
        return dateToString(sMonthOnlyShortOutputFormat, date)
    }

    @JvmStatic
    fun monthYearOutputFormatToString(date: Date?): String? {
        return dateToString(sMonthYearOutputFormat, date)
    }

    @JvmStatic
    fun monthShortYearOutputFormatToString(date: Date?): String? {
        return dateToString(sMonthShortYearOutputFormat, date)
    }

    @JvmStatic
    fun hourMinuteAmPmOutputFormatToString(date: Date?): String? {
        return dateToString(sHourMinuteAmPmOutputFormat, date)
    }

    @JvmStatic
    fun weekdayOnlyFormatToString(date: Date?): String? {
        return dateToString(sDfWeekdayOnly, date)
    }

    /**
     * Builds a new formatter on every call with the current default locale, so weekday names
     * follow the device language, unlike the shared Locale.US formatters. Nothing is shared, so
     * the lock in dateToString has no contention.
     */
    @JvmStatic
    fun localizedWeekdayOnlyFormatToString(date: Date?): String? {
        val df: SimpleDateFormat = SimpleDateFormat("EEEE", Locale.getDefault())
        return dateToString(df, date)
    }

    @JvmStatic
    fun weekdayOnlyShortFormatToString(date: Date?): String? {
        return dateToString(sDfWeekdayOnlyShort, date)
    }

    @JvmStatic
    fun yearMonthOutputFormatToString(date: Date?): String? {
        return dateToString(sYearMonthOutputFormat, date)
    }

    @JvmStatic
    fun weekdayMonthShortDayOutputFormatToString(date: Date?): String? {
        return dateToString(sWeekdayMonthShortDayOutputFormat, date)
    }

    private fun weekdayMonthShortDayYearOutputFormatToString(date: Date?): String? {
        return dateToString(sWeekdayMonthShortDayYearOutputFormat, date)
    }

    @JvmStatic
    fun weekdayShortMonthShortDayYearOutputFormatToString(date: Date?): String? {
        return dateToString(sWeekdayShortMonthShortDayYearOutputFormat, date)
    }

    /**
     * Weekday abbreviation plus day number in Locale.US, e.g. "Tue 5". This pattern does not
     * follow localizeDateFormats.
     */
    fun getShorterDayOfWeekWithNumber(date: Date?): String? {
        return dateToString(sWeekdayShortDayOutputFormat, date)
    }

    @JvmStatic
    fun yearOnlyOutputFormat(date: Date?): String? {
        return dateToString(sYearOnlyOutputFormat, date)
    }

    @JvmStatic
    fun monthDayOnlyShortOutputFormatToString(date: Date?): String? {
        return dateToString(sMonthDayOnlyShortOutputFormat, date)
    }

    @JvmStatic
    fun dayViewOutputFormatToString(date: Date?): String? {
        return dateToString(sDayViewOutputFormat, date)
    }

    /**
     * The !! relies on dateToString never returning null. Before localizeDateFormats runs, this
     * returns "" for any date.
     */
    @JvmStatic
    fun monthShortDayYearOutputFormatToString(date: Date?): String {
        var result = ""
        if (sMonthShortDayYearFormat != null) {
            result = dateToString(sMonthShortDayYearFormat!!, date)!!
        }
        return result
    }

    /**
     * Like monthShortDayYearOutputFormatToString, this returns "" until localizeDateFormats has
     * assigned the formatter.
     */
    @JvmStatic
    fun weekdayShortMonthDayOutputFormatToString(date: Date?): String {
        var result = ""
        if (sWeekdayShortMonthDayFormat != null) {
            result = dateToString(sWeekdayShortMonthDayFormat!!, date)!!
        }
        return result
    }

    /**
     * Parses the text as UTC and returns whole seconds since the epoch. Integer division drops the
     * milliseconds, so 1,700,000,999 ms becomes 1,700,000 s. Null or unparsable text yields 0,
     * which is also logged.
     */
    fun ymdTHMSDateStringToLong(dateString: String?): Long {
        val d = dateFromString(sYearMonthTimeWithTUTCParser, dateString)
        var result: Long = 0
        if (d != null) {
            result = d.time / 1000
        }
        LogUtils.d(LOG_TAG, "ymdTHMSDateStringToLong maps $dateString to $result")
        return result
    }

    /**
     * Days 11, 12 and 13 take "th" even though they end in 1, 2 and 3. For example 12 % 100 is 12,
     * which gives "th", while 22 % 100 is 22 and 22 % 10 is 2, which gives "nd".
     */
    private fun suffix(n: Int): String {
        return when (n % 100) {
            11, 12, 13 -> "th"
            else -> suffixes[n % 10]
        }
    }

    /**
     * date.date is the day of the month in the phone zone. It picks the ordinal ending that
     * replaces SUFFIX, so day 23 becomes "23rd". A null date returns "" before formatting.
     */
    @JvmStatic
    fun formatDateMonthDaySuffix(date: Date?): String? {
        if (date == null) return ""
        val monthDayFormatted: String? = monthDayOnlySuffixOutputFormatToString(date)
        val dateFormatWithMonthDay: String = monthDayFormatted!!.replace("SUFFIX", suffix(date.date))
        return dateFormatWithMonthDay
    }

    /**
     * The year is left out when DateUtils.isCurrentYear reports the date as current. Otherwise the
     * longer pattern that includes the year is used. Both patterns follow localizeDateFormats.
     */
    @JvmStatic
    fun formatDate(date: Date?): String? {
        return if (DateUtils.isCurrentYear(date)) {
            weekdayMonthShortDayOutputFormatToString(date)
        } else {
            weekdayMonthShortDayYearOutputFormatToString(date)
        }
    }

    /**
     * A null date returns "" before the context is used. The format is created once and then
     * reused, and formatting locks on it for the same reason as dateToString.
     */
    @JvmStatic
    fun formatDateBrief(context: Context?, date: Date?): String {
        if (date == null) return ""
        if (sDefaultBriefFormat == null) {
            sDefaultBriefFormat = DateFormat.getDateFormat(context)
        }
        var result: String
        synchronized(sDefaultBriefFormat!!) { result = sDefaultBriefFormat!!.format(date) }
        return result
    }

    /**
     * The receiver string is the pattern, and a new Locale.US formatter is built for each call. An
     * invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException before
     * dateToString's catch is reached.
     */
    fun String.formatDateToString(date: Date): String? {
        val sdf = SimpleDateFormat(this, Locale.US)
        return dateToString(sdf, date)
    }

    /**
     * Both ends use the short month-day format, giving "Mar 30 - Apr 5" month-first or "30 Mar - 5
     * Apr" day-first.
     */
    fun Calendar.getWeekRangeTitleDifferentMonth(endCalendar: Calendar): String? {
        val startTitle: String? = monthDayOnlyShortOutputFormatToString(this.time)
        val endTitle: String? = monthDayOnlyShortOutputFormatToString(endCalendar.time)
        return "$startTitle - $endTitle"
    }

    /**
     * In the GB region the start shows only its day number and the end carries the month, giving
     * "3 - 9 Mar" with the day-first short format. In other regions the start carries the month
     * and the end is a bare day number, giving "Mar 3 - 9" with the month-first format.
     */
    fun Calendar.getWeekRangeTitleSameMonth(endCalendar: Calendar): String? {
        val startTitle: String?
        var endTitle: String? = ""
        if (Locale.getDefault().country.equals(UK_REGION)) {
            startTitle = this.get(Calendar.DAY_OF_MONTH).toString()
            endTitle = monthDayOnlyShortOutputFormatToString(endCalendar.time)
        } else {
            startTitle = monthDayOnlyShortOutputFormatToString(this.time)
            endTitle = endCalendar.get(Calendar.DAY_OF_MONTH).toString()
        }
        return "$startTitle - $endTitle"
    }
}
