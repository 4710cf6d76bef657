/*
 * Formats and parses dates through a fixed set of static SimpleDateFormat instances, all in
 * Locale.US. The display formatters that combine day and month start in month-first order, and
 * localizeDateFormats rebuilds them in day-first or month-first order to follow the device's date
 * order, so that call belongs before formatting for users. Every format and parse goes through
 * dateToString or dateFromString, which lock on the formatter because SimpleDateFormat keeps
 * mutable state and is not thread-safe. The higher-level helpers either pick a formatter by
 * whether the date falls in the current year or splice an ordinal suffix into a placeholder.
 */
package com.cyrazo.androidfree.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {
    private static final String LOG_TAG = "DateFormats";
    /**
     * Ordinal endings indexed by the last digit of a day number: index 1 is st, 2 is nd, 3 is rd,
     * and 0 and 4 to 9 are th.
     */
    public static String[] SUFFIXES = {"th","st","nd","rd","th","th","th","th","th","th"};

    private static final String sDayViewOutputFormat_DayFirst = "E d MMM";
    private static final String sDayViewOutputFormat_MonthFirst = "E MMM d";
    /**
     * The quoted SUFFIX text is a literal placeholder that formatDateMonthDaySuffix replaces
     * later. With this pattern, December 14 formats as 14SUFFIX of December and ends up as 14th of
     * December.
     */
    private static final String sMonthDayOnlySuffixOutputFormat_DayFirst = "d'SUFFIX of 'MMMM";
    private static final String sMonthDayOnlySuffixOutputFormat_MonthFirst = "MMMM d'SUFFIX'";
    private static final String sNotificationDateConverter_DayFirst = "d'/'M' 'h:mm' 'a";
    private static final String sNotificationDateConverter_MonthFirst = "M'/'d' 'h:mm' 'a";
    private static final String sNotificationDateConverter24Hour_DayFirst = "d'/'M' 'H:mm";
    private static final String sNotificationDateConverter24Hour_MonthFirst = "M'/'d' 'H:mm";
    private static final String sWeekdayMonthShortDayOutputFormat_DayFirst = "EEEE, d MMM";
    private static final String sWeekdayMonthShortDayOutputFormat_MonthFirst = "EEEE, MMM d";
    private static final String sWeekdayMonthShortDayYearOutputFormat_DayFirst = "EEEE, d MMM, yyyy";
    private static final String sWeekdayMonthShortDayYearOutputFormat_MonthFirst = "EEEE, MMM d, yyyy";
    private static final String sWeekdayShortMonthShortDayYearOutputFormat_DayFirst = "EEE, d MMM, yyyy";
    private static final String sWeekdayShortMonthShortDayYearOutputFormat_MonthFirst = "EEE, MMM d, yyyy";
    private static final String sMonthDayOnlyOutputFormat_DayFirst = "d MMMM";
    private static final String sMonthDayOnlyOutputFormat_MonthFirst = "MMMM d";
    private static final String sMonthDayOnlyShortOutputFormat_DayFirst = "d MMM";
    private static final String sMonthDayOnlyShortOutputFormat_MonthFirst = "MMM d";
    private static final String sYearMonthOutputFormat_DayFirst = "d MMMM, yyyy";
    private static final String sYearMonthOutputFormat_MonthFirst = "MMMM d, yyyy";

    /**
     * These display formatters are not final because localizeDateFormats replaces them. Until it
     * runs, they use the month-first patterns.
     */
    private static SimpleDateFormat sWeekdayMonthShortDayOutputFormat =
            new SimpleDateFormat(sWeekdayMonthShortDayOutputFormat_MonthFirst, Locale.US);

    private static SimpleDateFormat sWeekdayMonthShortDayYearOutputFormat =
            new SimpleDateFormat(sWeekdayMonthShortDayYearOutputFormat_MonthFirst, Locale.US);

    private static SimpleDateFormat sWeekdayShortMonthShortDayYearOutputFormat =
            new SimpleDateFormat(sWeekdayShortMonthShortDayYearOutputFormat_MonthFirst, Locale.US);

    private static SimpleDateFormat sYearMonthOutputFormat =
            new SimpleDateFormat(sYearMonthOutputFormat_MonthFirst, Locale.US);

    private static SimpleDateFormat sMonthDayOnlyOutputFormat =
            new SimpleDateFormat(sMonthDayOnlyOutputFormat_MonthFirst, Locale.US);

    private static SimpleDateFormat sMonthDayOnlySuffixOutputFormat =
            new SimpleDateFormat(sMonthDayOnlySuffixOutputFormat_MonthFirst, Locale.US);

    private static SimpleDateFormat sMonthDayOnlyShortOutputFormat =
            new SimpleDateFormat(sMonthDayOnlyShortOutputFormat_MonthFirst, Locale.US);

    private static SimpleDateFormat sNotificationDateConverter =
            new SimpleDateFormat(sNotificationDateConverter_MonthFirst, Locale.US);

    private static SimpleDateFormat sNotificationDateConverter24Hour =
            new SimpleDateFormat(sNotificationDateConverter24Hour_MonthFirst, Locale.US);

    private static SimpleDateFormat sDayViewOutputFormat =
            new SimpleDateFormat(sDayViewOutputFormat_MonthFirst, Locale.US);

    /**
     * The formatters from here on have no day-month order to localize, so they stay final and
     * never change.
     */
    private static final SimpleDateFormat sYearOnlyOutputFormat = new SimpleDateFormat("yyyy", Locale.US);
    private static final SimpleDateFormat sDfWeekdayOnly = new SimpleDateFormat("EEEE", Locale.US);
    private static final SimpleDateFormat sDfWeekdayOnlyShort = new SimpleDateFormat("EEE", Locale.US);
    private static final SimpleDateFormat sMonthOnlyOutputFormat = new SimpleDateFormat("MMMM", Locale.US);
    private static final SimpleDateFormat sMonthOnlyShortOutputFormat = new SimpleDateFormat("MMM", Locale.US);
    private static final SimpleDateFormat sMonthYearOutputFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
    private static final SimpleDateFormat sMonthShortYearOutputFormat = new SimpleDateFormat("MMM yyyy", Locale.US);
    private static final SimpleDateFormat sMonthDayOnlyParser = new SimpleDateFormat("MM-dd", Locale.US);
    private static final SimpleDateFormat sYearMonthParser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat sYearMonthNoDashesParser = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat sYearMonthNoDashesUTCParser = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * An unquoted Z is the zone-offset field, so this output ends in an offset such as +0000. The
     * next two patterns quote 'Z' as a literal letter, so they read and write the time in their
     * own formatter's zone.
     */
    private static final SimpleDateFormat sYearMonthTimeWithTZRealParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private static final SimpleDateFormat sYearMonthTimeWithTZParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private static final SimpleDateFormat sYearMonthTimeWithTZUTCParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private static final SimpleDateFormat sYearMonthTimeWithTParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static final SimpleDateFormat sYearMonthTimeWithTUTCParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static final SimpleDateFormat sYearMonthTimeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat sYearMonthOnlyParser = new SimpleDateFormat("yyyy-MM", Locale.US);
    private static final SimpleDateFormat sMonthOnlyWithSpaceParser = new SimpleDateFormat("MM dd", Locale.US);

    static {
        // The three UTC formatters use the same patterns as their non-UTC counterparts and differ
        // only in this zone. The others use the default zone that was in effect when they were
        // built.
        sYearMonthNoDashesUTCParser.setTimeZone(TimeZone.getTimeZone("UTC"));
        sYearMonthTimeWithTZUTCParser.setTimeZone(TimeZone.getTimeZone("UTC"));
        sYearMonthTimeWithTUTCParser.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static final String COMMA_SPACE = ", ";
    /**
     * Filled on the first formatDateBrief call from that call's context, and kept in this static
     * field afterwards.
     */
    private static DateFormat sDefaultBriefFormat = null;

    private DateFormats() {
    }

    private static final String SUFFIX = "SUFFIX";

    public static void localizeDateFormats(Context context) {
        // getDateFormatOrder returns the device's ordering of day, month and year as characters
        // such as d, M and y.
        char[] dateOrder = android.text.format.DateFormat.getDateFormatOrder(context);
        int dateLocation = 0;
        int monthLocation = 0;
        for(int ii=0; ii<dateOrder.length; ii++) {
            if (dateOrder[ii] == 'd') {
                dateLocation = ii;
            }
            else if (dateOrder[ii] == 'M') {
                monthLocation = ii;
            }
        }
        // Example: an order of d, M, y leaves dateLocation at 0 and monthLocation at 1, so
        // monthFirst is false and the day-first patterns are used. If neither character appears,
        // both stay 0 and day-first is chosen.
        boolean monthFirst = monthLocation < dateLocation;
        // Both branches assign the same ten fields. A formatter left out of one branch would keep
        // whichever pattern it last had.
        if (monthFirst) {
            sWeekdayMonthShortDayOutputFormat =
                    new SimpleDateFormat(sWeekdayMonthShortDayOutputFormat_MonthFirst, Locale.US);

            sWeekdayMonthShortDayYearOutputFormat =
                    new SimpleDateFormat(sWeekdayMonthShortDayYearOutputFormat_MonthFirst, Locale.US);

            sWeekdayShortMonthShortDayYearOutputFormat =
                    new SimpleDateFormat(sWeekdayShortMonthShortDayYearOutputFormat_MonthFirst, Locale.US);

            sYearMonthOutputFormat =
                    new SimpleDateFormat(sYearMonthOutputFormat_MonthFirst, Locale.US);

            sMonthDayOnlyOutputFormat =
                    new SimpleDateFormat(sMonthDayOnlyOutputFormat_MonthFirst, Locale.US);

            sMonthDayOnlySuffixOutputFormat =
                    new SimpleDateFormat(sMonthDayOnlySuffixOutputFormat_MonthFirst, Locale.US);

            sMonthDayOnlyShortOutputFormat =
                    new SimpleDateFormat(sMonthDayOnlyShortOutputFormat_MonthFirst, Locale.US);

            sNotificationDateConverter =
                    new SimpleDateFormat(sNotificationDateConverter_MonthFirst, Locale.US);

            sNotificationDateConverter24Hour =
                    new SimpleDateFormat(sNotificationDateConverter24Hour_MonthFirst, Locale.US);

            sDayViewOutputFormat =
                    new SimpleDateFormat(sDayViewOutputFormat_MonthFirst, Locale.US);
        } else {
            sWeekdayMonthShortDayOutputFormat =
                    new SimpleDateFormat(sWeekdayMonthShortDayOutputFormat_DayFirst, Locale.US);

            sWeekdayMonthShortDayYearOutputFormat =
                    new SimpleDateFormat(sWeekdayMonthShortDayYearOutputFormat_DayFirst, Locale.US);

            sWeekdayShortMonthShortDayYearOutputFormat =
                    new SimpleDateFormat(sWeekdayShortMonthShortDayYearOutputFormat_DayFirst, Locale.US);

            sYearMonthOutputFormat =
                    new SimpleDateFormat(sYearMonthOutputFormat_DayFirst, Locale.US);

            sMonthDayOnlyOutputFormat =
                    new SimpleDateFormat(sMonthDayOnlyOutputFormat_DayFirst, Locale.US);

            sMonthDayOnlySuffixOutputFormat =
                    new SimpleDateFormat(sMonthDayOnlySuffixOutputFormat_DayFirst, Locale.US);

            sMonthDayOnlyShortOutputFormat =
                    new SimpleDateFormat(sMonthDayOnlyShortOutputFormat_DayFirst, Locale.US);

            sNotificationDateConverter =
                    new SimpleDateFormat(sNotificationDateConverter_DayFirst, Locale.US);

            sNotificationDateConverter24Hour =
                    new SimpleDateFormat(sNotificationDateConverter24Hour_DayFirst, Locale.US);

            sDayViewOutputFormat =
                    new SimpleDateFormat(sDayViewOutputFormat_DayFirst, Locale.US);
        }
    }

    private static String dateToString(SimpleDateFormat dateFormatter, Date d) {
        // Locking on the formatter itself serializes use of its shared internal calendar, while
        // callers using different formatters do not block each other.
        synchronized (dateFormatter) {
            return dateFormatter.format(d);
        }
    }

    /**
     * Returns null instead of throwing when the text does not match the pattern, and logs the
     * parse error, so each public FromString method here can return null.
     */
    private static Date dateFromString(SimpleDateFormat dateParser, String dateStr) {
        Date result = null;
        synchronized (dateParser) {
            try {
                result = dateParser.parse(dateStr);
            } catch (ParseException pe) {
                LogUtils.d(LOG_TAG, "dateFromString failed: " + pe.toString());
            }
        }
        return result;
    }
    
    /**
     * Only month and day are parsed, so the other fields keep SimpleDateFormat's defaults and the
     * year comes out as 1970.
     */
    public static Date monthDayOnlyFromString(String str) {
        return dateFromString(sMonthDayOnlyParser, str);
    }

    /**
     * Writes year, month and day as yyyy-MM-dd, the same pattern that yearMonthFromString reads.
     */
    public static String yearMonthToString(Date d) {
        return dateToString(sYearMonthParser, d);
    }

    public static Date yearMonthFromString(String str) {
        return dateFromString(sYearMonthParser, str);
    }
    
    /**
     * Writes yyyyMMdd in the default zone. Near midnight, the UTC variant below can give a
     * different day for the same instant.
     */
    public static String yearMonthNoDashesToString(Date d) {
        return dateToString(sYearMonthNoDashesParser, d);
    }
    
    public static String yearMonthNoDashesUTCToString(Date d) {
        return dateToString(sYearMonthNoDashesUTCParser, d);
    }

    /**
     * Writes the real zone offset, unlike yearMonthTimeWithTZToString, which appends a literal Z
     * to a time in the default zone.
     */
    public static String yearMonthTimeWithTZRealToString(Date d) {
        return dateToString(sYearMonthTimeWithTZRealParser, d);
    }

    public static String yearMonthTimeWithTZToString(Date d) {
        return dateToString(sYearMonthTimeWithTZParser, d);
    }

    public static Date yearMonthTimeWithTZFromString(String str) {
        return dateFromString(sYearMonthTimeWithTZParser, str);
    }

    /**
     * Reads the same text as yearMonthTimeWithTZFromString but as UTC, so the two results differ
     * by the default zone's offset.
     */
    public static Date yearMonthTimeWithTZUTCFromString(String str) {
        return dateFromString(sYearMonthTimeWithTZUTCParser, str);
    }

    /**
     * Writes only year and month, as yyyy-MM.
     */
    public static String yearMonthOnlyToString(Date d) {
        return dateToString(sYearMonthOnlyParser, d);
    }

    public static Date yearMonthTimeFromString(String str) {
        return dateFromString(sYearMonthTimeParser, str);
    }

    /**
     * Writes the month and day numbers separated by a space, as MM dd.
     */
    public static String monthOnlyWithSpaceToString(Date d) {
        return dateToString(sMonthOnlyWithSpaceParser, d);
    }

    public static String yearMonthTimeWithTToString(Date d) {
        return dateToString(sYearMonthTimeWithTParser, d);
    }

    public static Date yearMonthTimeWithTFromString(String str) {
        return dateFromString(sYearMonthTimeWithTParser, str);
    }

    /**
     * Same layout as yearMonthTimeWithTToString but in UTC, and the text carries no zone marker,
     * so a reader of the string must already know it is UTC.
     */
    public static String yearMonthTimeWithTUTCToString(Date d) {
        return dateToString(sYearMonthTimeWithTUTCParser, d);
    }

    /**
     * Uses a 12-hour clock with an am/pm marker, while the 24-hour version below drops the marker.
     * Both follow the day-month order chosen by localizeDateFormats.
     */
    public static String notificationDateToString(Date d) {
        return dateToString(sNotificationDateConverter, d);
    }
    
    public static String notificationDate24HourToString(Date d) {
        return dateToString(sNotificationDateConverter24Hour, d);
    }
    
    public static String monthDayOnlyOutputFormatToString(Date d) {
        return dateToString(sMonthDayOnlyOutputFormat, d);
    }

    public static String monthDayOnlySuffixOutputFormatToString(Date d) {
        return dateToString(sMonthDayOnlySuffixOutputFormat, d);
    }

    public static String monthOnlyOutputFormatToString(Date d) {
        return dateToString(sMonthOnlyOutputFormat, d);
    }

    public static String monthOnlyShortOutputFormatToString(Date d) {
        return dateToString(sMonthOnlyShortOutputFormat, d);
    }

    public static String monthYearOutputFormatToString(Date d) {
        return dateToString(sMonthYearOutputFormat, d);
    }

    public static String monthShortYearOutputFormatToString(Date d) {
        return dateToString(sMonthShortYearOutputFormat, d);
    }

    public static String weekdayOnlyFormatToString(Date d) {
        return dateToString(sDfWeekdayOnly, d);
    }

    public static String weekdayOnlyShortFormatToString(Date d) {
        return dateToString(sDfWeekdayOnlyShort, d);
    }

    public static String yearMonthOutputFormatToString(Date d) {
        return dateToString(sYearMonthOutputFormat, d);
    }

    public static String weekdayMonthShortDayOutputFormatToString(Date d) {
        return dateToString(sWeekdayMonthShortDayOutputFormat, d);
    }

    public static String weekdayMonthShortDayYearOutputFormatToString(Date d) {
        return dateToString(sWeekdayMonthShortDayYearOutputFormat, d);
    }

    public static String weekdayShortMonthShortDayYearOutputFormatToString(Date d) {
        return dateToString(sWeekdayShortMonthShortDayYearOutputFormat, d);
    }

    public static String yearOnlyOutputFormat(Date d) {
        return dateToString(sYearOnlyOutputFormat, d);
    }
    
    public static String monthDayOnlyShortOutputFormatToString(Date d) {
        return dateToString(sMonthDayOnlyShortOutputFormat, d);
    }

    /**
     * Abbreviated weekday with day and short month in the localized order, for example Wed Dec 15
     * when the order is month-first.
     */
    public static String dayViewOutputFormatToString(Date d) {
        return dateToString(sDayViewOutputFormat, d);
    }

    // Returns the ordinal suffix ("st", "nd", "rd", "th") for a day number.
    public static String suffix(int d) {
        String n = "th";
        // Days whose last two digits are 11, 12 or 13 keep th; otherwise the last digit picks from
        // SUFFIXES. Example: 22 gives 22 % 10 = 2 and so nd, while 112 gives 112 % 100 = 12 and so
        // th. A negative d gives a negative index into SUFFIXES and throws.
        switch (d % 100) {
            case 11:
            case 12:
            case 13:
                break;
            default:
                n = SUFFIXES[d % 10];
        }
        return n;
    }

    // Returns a date, formatted in the format Month Day('rd, 'nd etc.)
    // e.g. December 14th
    public static String formatDateMonthDaySuffix(Date d) {
        // The formatted text carries the SUFFIX placeholder, which is swapped for the ordinal of
        // the day of month from getDate. For example, the 14th becomes suffix(14), which is th.
        String returnValue = monthDayOnlySuffixOutputFormatToString(d);
        return returnValue.replace(SUFFIX, suffix(d.getDate()));
    }

    // Returns a date, formatted in a somewhat short format.
    // If the parameter is the current year, the format is: Weekday, Month Day
    // e.g. Wednesday, Dec 15
    // Otherwise, the format is: Weekday, Month Day, Year
    // e.g. Wednesday, Dec 15, 2010
    public static String formatDate(Date d) {
        return DateUtils.isCurrentYear(d) ? weekdayMonthShortDayOutputFormatToString(d) :
                                            weekdayMonthShortDayYearOutputFormatToString(d);
    }

    // This is just like formatDate above, but it makes the weekday abbreviated when the year is shown
    public static String formatDateMid(Date d) {
        return DateUtils.isCurrentYear(d) ? weekdayMonthShortDayOutputFormatToString(d) :
                                            weekdayShortMonthShortDayYearOutputFormatToString(d);
    }

    // Formats with the device's default short date format
    public static String formatDateBrief(Context context, Date d) {
        // Built from the context of the first call only. Later calls reuse it whatever context
        // they pass, so a later change to the locale or the date setting is not picked up.
        if (sDefaultBriefFormat == null) {
            sDefaultBriefFormat = android.text.format.DateFormat.getDateFormat(context);
        }
        // This cached DateFormat is shared by all callers, so it is locked the same way as the
        // SimpleDateFormat instances.
        synchronized(sDefaultBriefFormat) {
            return sDefaultBriefFormat.format(d);
        }
    }


    // This is like formatDateMid above, but with a comma and a localized time at the end
    public static String formatDateTime(Context c, Date d) {
      // If the date is in the current year show just the weekday, month and day,
      // otherwise add the year in.
      return DateUtils.isCurrentYear(d) ? weekdayMonthShortDayOutputFormatToString(d) + COMMA_SPACE +
                                          DateUtils.formatTime(c, d) :
                                          weekdayShortMonthShortDayYearOutputFormatToString(d) + COMMA_SPACE +
                                          DateUtils.formatTime(c, d);
    }

}
