/*
 * Holds shared SimpleDateFormat instances that parse and format dates, both in fixed machine
 * formats and in display formats. Every conversion goes through dateToString or dateFromString,
 * which lock on the formatter in use. Display patterns come in month-first and day-first pairs.
 * The reassignable display fields start with the month-first set, and localizeDateFormats swaps in
 * new instances of one set based on the device's date order. Every pattern except the one used by
 * formatDateBrief uses Locale.US, so month and weekday names are English. insertColon and
 * removeColon convert zone offsets between "+hhmm" and "+hh:mm".
 */
package com.cyrazo.android.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Global class containing the instances of the DateFormat classes used by the app.
 * SimpleDateFormat is not thread safe, so every use of a shared instance is synchronized.
 */
public class DateFormats {
    /**
     * Tag passed to LogUtils when a parse fails.
     */
    private static final String LOG_TAG = "DateFormats";
    private static final String COMMA_SPACE = ", ";
    
    /**
     * Pattern strings for the display formats; each _MonthFirst constant pairs with the _DayFirst
     * constant of the same stem, and localizeDateFormats picks one of each pair.
     */
    private static final String sWeekdayMonthShortDayOutputFormat_MonthFirst = "EEEE" + COMMA_SPACE + "MMM d";
    private static final String sWeekdayMonthShortDayYearOutputFormat_MonthFirst = sWeekdayMonthShortDayOutputFormat_MonthFirst + COMMA_SPACE + "yyyy";
    private static final String sWeekdayShortMonthShortDayYearOutputFormat_MonthFirst = "EEE" + COMMA_SPACE + "MMM d, yyyy";
    private static final String sYearMonthOutputFormat_MonthFirst = "MMMM d, yyyy";
    private static final String sMonthDayOnlyOutputFormat_MonthFirst = "MMMM d";
    /**
     * The quoted SUFFIX is emitted literally and later replaced by formatDateMonthDaySuffix with
     * "st", "nd", "rd" or "th".
     */
    private static final String sMonthDayOnlySuffixOutputFormat_MonthFirst = "MMMM d'SUFFIX'";
    private static final String sMonthDayOnlyShortOutputFormat_MonthFirst = "MMM d";
    /**
     * The quoted slash and space are literals; h:mm a gives a 12-hour clock with an AM/PM marker,
     * while the 24-hour variant below uses H.
     */
    private static final String sNotificationDateConverter_MonthFirst = "M'/'d' 'h:mm' 'a";
    private static final String sNotificationDateConverter24Hour_MonthFirst = "M'/'d' 'H:mm";
    private static final String sDayViewOutputFormat_MonthFirst = "E MMM d";

    private static final String sWeekdayMonthShortDayOutputFormat_DayFirst = "EEEE, d MMM";
    private static final String sWeekdayMonthShortDayYearOutputFormat_DayFirst = sWeekdayMonthShortDayOutputFormat_DayFirst + COMMA_SPACE + "yyyy";
    private static final String sWeekdayShortMonthShortDayYearOutputFormat_DayFirst = "EEE, d MMM, yyyy";
    /**
     * Has no month-first counterpart and is used as is by sWeekdayShortDayOutputFormat in both
     * orders.
     */
    private static final String sWeekdayShortDayFormat_DayFirst = "EEE d";
    private static final String sYearMonthOutputFormat_DayFirst = "d MMMM, yyyy";
    private static final String sMonthDayOnlyOutputFormat_DayFirst = "d MMMM";
    /**
     * Yields text like "3SUFFIX of March", which the suffix replacement turns into "3rd of March".
     */
    private static final String sMonthDayOnlySuffixOutputFormat_DayFirst = "d'SUFFIX of 'MMMM";
    private static final String sMonthDayOnlyShortOutputFormat_DayFirst = "d MMM";
    private static final String sNotificationDateConverter_DayFirst = "d'/'M' 'h:mm' 'a";
    private static final String sNotificationDateConverter24Hour_DayFirst = "d'/'M' 'H:mm";
    private static final String sDayViewOutputFormat_DayFirst = "E d MMM";

	/**
	 * These display formatters are reassigned by localizeDateFormats, so they are not final; until
	 * then they use the month-first patterns.
	 */
	private static SimpleDateFormat sWeekdayMonthShortDayOutputFormat = new SimpleDateFormat(sWeekdayMonthShortDayOutputFormat_MonthFirst, Locale.US);
	private static SimpleDateFormat sWeekdayMonthShortDayYearOutputFormat = new SimpleDateFormat(sWeekdayMonthShortDayYearOutputFormat_MonthFirst, Locale.US);
	private static SimpleDateFormat sWeekdayShortMonthShortDayYearOutputFormat = new SimpleDateFormat(sWeekdayShortMonthShortDayYearOutputFormat_MonthFirst, Locale.US);
	/**
	 * Not reassigned by localizeDateFormats, so it always gives the short weekday then the day
	 * number, such as "Tue 5".
	 */
	private static SimpleDateFormat sWeekdayShortDayOutputFormat = new SimpleDateFormat(sWeekdayShortDayFormat_DayFirst, Locale.US);
	private static SimpleDateFormat sYearMonthOutputFormat = new SimpleDateFormat(sYearMonthOutputFormat_MonthFirst, Locale.US);
	private static SimpleDateFormat sMonthDayOnlyOutputFormat = new SimpleDateFormat(sMonthDayOnlyOutputFormat_MonthFirst, Locale.US);
	private static SimpleDateFormat sMonthDayOnlySuffixOutputFormat = new SimpleDateFormat(sMonthDayOnlySuffixOutputFormat_MonthFirst, Locale.US);
	private static SimpleDateFormat sMonthDayOnlyShortOutputFormat = new SimpleDateFormat(sMonthDayOnlyShortOutputFormat_MonthFirst, Locale.US);
	private static SimpleDateFormat sNotificationDateConverter = new SimpleDateFormat(sNotificationDateConverter_MonthFirst, Locale.US);
	private static SimpleDateFormat sNotificationDateConverter24Hour = new SimpleDateFormat(sNotificationDateConverter24Hour_MonthFirst, Locale.US);
	private static SimpleDateFormat sDayViewOutputFormat = new SimpleDateFormat(sDayViewOutputFormat_MonthFirst, Locale.US);
	/**
	 * The final formatters from here on are never replaced and keep one pattern whatever the
	 * device date order.
	 */
	private static final SimpleDateFormat sYearOnlyOutputFormat = new SimpleDateFormat("yyyy", Locale.US);
	
	/**
	 * Indexed by the last digit of a number: indexes 1, 2 and 3 give "st", "nd" and "rd", the rest
	 * "th"; suffix handles the teens before using this table.
	 */
	public static String[] SUFFIXES = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
	private static final SimpleDateFormat sDfWeekdayOnly       = new SimpleDateFormat("EEEE", Locale.US);
    private static final SimpleDateFormat sDfWeekdayOnlyShort  = new SimpleDateFormat("EEE", Locale.US);

    private static final SimpleDateFormat sMonthOnlyOutputFormat = new SimpleDateFormat("MMMM", Locale.US);
    private static final SimpleDateFormat sMonthOnlyShortOutputFormat = new SimpleDateFormat("MMM", Locale.US);
    private static final SimpleDateFormat sMonthYearOutputFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
    private static final SimpleDateFormat sMonthShortYearOutputFormat = new SimpleDateFormat("MMM yyyy", Locale.US);

	/**
	 * Device-locale short date format, created on the first formatDateBrief call and reused after
	 * that.
	 */
	private static DateFormat sDefaultBriefFormat = null;
	
	/**
	 * Machine formats use the device's default time zone unless a static block sets UTC.
	 */
	private static final SimpleDateFormat sMonthDayOnlyParser = new SimpleDateFormat("MM-dd", Locale.US);
	private static final SimpleDateFormat sYearMonthParser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static final SimpleDateFormat sYearMonthNoDashesParser = new SimpleDateFormat("yyyyMMdd", Locale.US);

	/**
	 * Same pattern as sYearMonthNoDashesParser but in UTC, so a Date near midnight can give a
	 * different day than the default-zone version.
	 */
	private static final SimpleDateFormat sYearMonthNoDashesUTCParser = new SimpleDateFormat("yyyyMMdd", Locale.US);
    static { sYearMonthNoDashesUTCParser.setTimeZone(TimeZone.getTimeZone("UTC")); }
	
	/**
	 * The unquoted Z letter writes and reads an RFC 822 offset such as -0800, unlike the quoted
	 * 'Z' below.
	 */
	private static final SimpleDateFormat sYearMonthTimeWithTZRealParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    /**
     * The quoted 'Z' is only a literal character; the time is written and read in the device's
     * default zone, not UTC.
     */
    private static final SimpleDateFormat sYearMonthTimeWithTZParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Same literal-Z pattern as above but with its zone set to UTC, so the digits are UTC time.
     */
    private static final SimpleDateFormat sYearMonthTimeWithTZUTCParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    static { sYearMonthTimeWithTZUTCParser.setTimeZone(TimeZone.getTimeZone("UTC")); }

	private static final SimpleDateFormat sYearMonthTimeWithTParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static final SimpleDateFormat sYearMonthTimeWithTUTCParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    static { sYearMonthTimeWithTUTCParser.setTimeZone(TimeZone.getTimeZone("UTC")); }

    /**
     * Writes the offset after a space, e.g. " +0000" since the zone is UTC; callers convert to and
     * from "+00:00" with insertColon and removeColon.
     */
    private static final SimpleDateFormat sYearMonthTimeWithTZUTCParserWithSpace = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
    static { sYearMonthTimeWithTZUTCParserWithSpace.setTimeZone(TimeZone.getTimeZone("UTC")); }

	private static final SimpleDateFormat sYearMonthTimeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private static final SimpleDateFormat sYearMonthOnlyParser = new SimpleDateFormat("yyyy-MM", Locale.US);
	private static final SimpleDateFormat sMonthOnlyWithSpaceParser = new SimpleDateFormat("MM dd", Locale.US);
	
    /**
     * Only static members; instances are not created.
     */
    private DateFormats() {}

    /**
     * Picks month-first or day-first output formats based on the device's date order.
     */
    public static void localizeDateFormats(Context context) {
    	// Both positions default to 0, so if the order holds neither 'd' nor 'M', the comparison
    	// below sees 0 >= 0 and picks day-first.
    	int dayPos = 0, monthPos=0;
    	boolean monthFirst = true;
		try {
	    	// getDateFormatOrder returns the device's date field order as chars; an
	    	// IllegalArgumentException jumps to the catch and leaves monthFirst true.
	    	char[] format = android.text.format.DateFormat.getDateFormatOrder(context);
	    	for(int i=0; i< format.length; i++) {
	    		if(format[i] == 'd') {
	    			dayPos = i;
	    		} else if(format[i] == 'M') {
	    			monthPos = i;
	    		}
	    	}
	    	// Day-first when the month index is not lower than the day index. For example, order
	    	// y, M, d gives monthPos 1 and dayPos 2, so month-first; d, M, y gives monthPos 1 and
	    	// dayPos 0, so day-first.
	    	if(monthPos >= dayPos) {
	    		monthFirst = false;
	    	} else {
	    		monthFirst = true;
	    	}
		} catch (IllegalArgumentException ignore) {
			
		}

    	// Each call builds new formatter instances rather than reapplying patterns, so a thread
    	// already locked on an old instance finishes with it while later calls read the new field
    	// values.
    	if(monthFirst) {
    		sWeekdayMonthShortDayOutputFormat = new SimpleDateFormat(sWeekdayMonthShortDayOutputFormat_MonthFirst, Locale.US);
    		sWeekdayMonthShortDayYearOutputFormat = new SimpleDateFormat(sWeekdayMonthShortDayYearOutputFormat_MonthFirst, Locale.US);
    		sWeekdayShortMonthShortDayYearOutputFormat = new SimpleDateFormat(sWeekdayShortMonthShortDayYearOutputFormat_MonthFirst, Locale.US);
    		sYearMonthOutputFormat = new SimpleDateFormat(sYearMonthOutputFormat_MonthFirst, Locale.US);
    		sMonthDayOnlyOutputFormat = new SimpleDateFormat(sMonthDayOnlyOutputFormat_MonthFirst, Locale.US);
    		sMonthDayOnlySuffixOutputFormat = new SimpleDateFormat(sMonthDayOnlySuffixOutputFormat_MonthFirst, Locale.US);
    		sMonthDayOnlyShortOutputFormat = new SimpleDateFormat(sMonthDayOnlyShortOutputFormat_MonthFirst, Locale.US);
    		sNotificationDateConverter = new SimpleDateFormat(sNotificationDateConverter_MonthFirst, Locale.US);
    		sNotificationDateConverter24Hour = new SimpleDateFormat(sNotificationDateConverter24Hour_MonthFirst, Locale.US);
    		sDayViewOutputFormat = new SimpleDateFormat(sDayViewOutputFormat_MonthFirst, Locale.US);
    	} else {
    		sWeekdayMonthShortDayOutputFormat = new SimpleDateFormat(sWeekdayMonthShortDayOutputFormat_DayFirst, Locale.US);
    		sWeekdayMonthShortDayYearOutputFormat = new SimpleDateFormat(sWeekdayMonthShortDayYearOutputFormat_DayFirst, Locale.US);
    		sWeekdayShortMonthShortDayYearOutputFormat = new SimpleDateFormat(sWeekdayShortMonthShortDayYearOutputFormat_DayFirst, Locale.US);
    		sYearMonthOutputFormat = new SimpleDateFormat(sYearMonthOutputFormat_DayFirst, Locale.US);
    		sMonthDayOnlyOutputFormat = new SimpleDateFormat(sMonthDayOnlyOutputFormat_DayFirst, Locale.US);
    		sMonthDayOnlySuffixOutputFormat = new SimpleDateFormat(sMonthDayOnlySuffixOutputFormat_DayFirst, Locale.US);
    		sMonthDayOnlyShortOutputFormat = new SimpleDateFormat(sMonthDayOnlyShortOutputFormat_DayFirst, Locale.US);
    		sNotificationDateConverter = new SimpleDateFormat(sNotificationDateConverter_DayFirst, Locale.US);
    		sNotificationDateConverter24Hour = new SimpleDateFormat(sNotificationDateConverter24Hour_DayFirst, Locale.US);
    		sDayViewOutputFormat = new SimpleDateFormat(sDayViewOutputFormat_DayFirst, Locale.US);
    	}
    }

    /**
     * Format an input Date into a string.
     * All String conversions from Date are done using this method as a quick way to handle Date object synchronization
     * since SimpleDateFormat is not thread safe. This method assumes sharedDateFormat has been initialized.
     *
     * @param sharedDateFormat Shared formatter to use.
     * @return Constructed date string, or an empty string if formatting fails.
     */
    private static String dateToString(SimpleDateFormat sharedDateFormat, Date date) {
        // Locking on the formatter itself serializes every user of that instance, since
        // SimpleDateFormat keeps mutable calendar state between calls.
        synchronized (sharedDateFormat) {
        	try {
        		// Any exception thrown by format becomes an empty string, so callers get "" rather
        		// than null.
        		return sharedDateFormat.format(date);
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Create a Date object based on a date string and formatter.
     * All String conversions to Date are done using this method as a quick way to handle Date object synchronization
     * since SimpleDateFormat is not thread safe.
     *
     * @param sharedDateFormat Shared formatter to use.
     * @param dateString Date string as input.
     * @return A Date object or null if parsing fails.
     */
    private static Date dateFromString(SimpleDateFormat sharedDateFormat, String dateString) {
        synchronized (sharedDateFormat) {
            try {
                // Only ParseException is caught; the failure is logged and null is returned, so
                // callers must check for null.
                return sharedDateFormat.parse(dateString);
            } catch (ParseException e) {
                LogUtils.d(LOG_TAG, "dateFromString failed: " + e);
                return null;
            }
        }
    }

    public static Date monthDayOnlyFromString(String dateString) {
        return dateFromString(sMonthDayOnlyParser, dateString);
    }

    public static String yearMonthToString(Date date) {
        // Uses the "yyyy-MM-dd" parser as formatter, so the output has year, month and day.
        return dateToString(sYearMonthParser, date);
    }

    public static Date yearMonthFromString(String dateString) {
        return dateFromString(sYearMonthParser, dateString);
    }

    public static String yearMonthNoDashesToString(Date date) {
        return dateToString(sYearMonthNoDashesParser, date);
    }

    public static String yearMonthNoDashesUTCToString(Date date) {
        return dateToString(sYearMonthNoDashesUTCParser, date);
    }

    public static String yearMonthTimeWithTZRealToString(Date date) {
        return dateToString(sYearMonthTimeWithTZRealParser, date);
    }
    
    public static String yearMonthTimeWithTZRealToStringWithColon(Date date) {
        // Formats with a "+hhmm" offset and then inserts a colon, so a string ending in "-0800"
        // ends in "-08:00".
        return insertColon(dateToString(sYearMonthTimeWithTZRealParser, date));
    }

    public static String yearMonthTimeWithTZToString(Date date) {
        return dateToString(sYearMonthTimeWithTZParser, date);
    }

    public static Date yearMonthTimeWithTZFromString(String dateString) {
        // The trailing Z must be present as a literal; the digits are read as device-local time.
        return dateFromString(sYearMonthTimeWithTZParser, dateString);
    }

    public static Date yearMonthTimeWithTZUTCFromString(String dateString) {
        return dateFromString(sYearMonthTimeWithTZUTCParser, dateString);
    }

    public static String yearMonthOnlyToString(Date date) {
        // Gives only the year and month, in the "yyyy-MM" pattern.
        return dateToString(sYearMonthOnlyParser, date);
    }

    public static Date yearMonthTimeFromString(String dateString) {
        return dateFromString(sYearMonthTimeParser, dateString);
    }

    /**
     * use this if creating a string from a time with minutes and hours
     */
    public static String yearMonthTimeFormat(Date date) {
        return dateToString(sYearMonthTimeParser, date);
    }

    public static String monthOnlyWithSpaceToString(Date date) {
        // Outputs a two-digit month and a two-digit day separated by a space.
        return dateToString(sMonthOnlyWithSpaceParser, date);
    }

    public static String yearMonthTimeWithTToString(Date date) {
        return dateToString(sYearMonthTimeWithTParser, date);
    }

    public static Date yearMonthTimeWithTFromString(String dateString) {
        return dateFromString(sYearMonthTimeWithTParser, dateString);
    }

    public static String yearMonthTimeWithTUTCToString(Date date) {
        return dateToString(sYearMonthTimeWithTUTCParser, date);
    }

    public static String notificationDateToString(Date date) {
        return dateToString(sNotificationDateConverter, date);
    }

    public static String notificationDate24HourToString(Date date) {
        return dateToString(sNotificationDateConverter24Hour, date);
    }

    public static String monthDayOnlyOutputFormatToString(Date date) {
        return dateToString(sMonthDayOnlyOutputFormat, date);
    }

    public static String monthDayOnlySuffixOutputFormatToString(Date date) {
        // The output still contains SUFFIX; formatDateMonthDaySuffix replaces it.
        return dateToString(sMonthDayOnlySuffixOutputFormat, date);
    }

    public static String monthOnlyOutputFormatToString(Date date) {
        return dateToString(sMonthOnlyOutputFormat, date);
    }

    public static String monthOnlyShortOutputFormatToString(Date date) {
        return dateToString(sMonthOnlyShortOutputFormat, date);
    }

    public static String monthYearOutputFormatToString(Date date) {
        return dateToString(sMonthYearOutputFormat, date);
    }
    
    public static String monthShortYearOutputFormatToString(Date date) {
        return dateToString(sMonthShortYearOutputFormat, date);
    }

    public static String weekdayOnlyFormatToString(Date date) {
        return dateToString(sDfWeekdayOnly, date);
    }

    public static String weekdayOnlyShortFormatToString(Date date) {
        return dateToString(sDfWeekdayOnlyShort, date);
    }

    public static String yearMonthOutputFormatToString(Date date) {
        return dateToString(sYearMonthOutputFormat, date);
    }

    public static String weekdayMonthShortDayOutputFormatToString(Date date) {
        return dateToString(sWeekdayMonthShortDayOutputFormat, date);
    }

    public static String weekdayMonthShortDayYearOutputFormatToString(Date date) {
        return dateToString(sWeekdayMonthShortDayYearOutputFormat, date);
    }

    public static String weekdayShortMonthShortDayYearOutputFormatToString(Date date) {
        return dateToString(sWeekdayShortMonthShortDayYearOutputFormat, date);
    }
    
    public static String getShorterDayOfWeekWithNumber(Date date) {
        // Uses the fixed "EEE d" pattern whatever the device date order.
        return dateToString(sWeekdayShortDayOutputFormat, date);
    }

    public static String yearOnlyOutputFormat(Date date) {
        return dateToString(sYearOnlyOutputFormat, date);
    }

    public static String monthDayOnlyShortOutputFormatToString(Date date) {
        return dateToString(sMonthDayOnlyShortOutputFormat, date);
    }

    public static String dayViewOutputFormatToString(Date date) {
        return dateToString(sDayViewOutputFormat, date);
    }

    public static String yearMonthTimeWithTZUTCParserWithSpaceFormatToString(Date date) {
        // The UTC formatter ends with " +0000", and insertColon turns that into " +00:00".
        return insertColon(dateToString(sYearMonthTimeWithTZUTCParserWithSpace, date));
    }
    
    public static Date yearMonthTimeWithTZUTCParserWithSpaceFormat(String date) {
        // Strips the colon from a "+hh:mm" offset first so the Z pattern can read it; the input
        // must end with that offset form for the right character to be removed.
        return dateFromString(sYearMonthTimeWithTZUTCParserWithSpace, removeColon(date));
    }
    
    public static String suffix(int value) {
        String appendSuffix = null;
        // The teens 11, 12 and 13 take "th" before the last digit is looked at. For example, 112
        // gives 12 and so "th", while 22 gives index 2 and so "nd".
        switch(value%100) {
        	case 11: 
        	case 12: 
        	case 13:
        		appendSuffix = "th";
        		break;
        	default:
        		appendSuffix = SUFFIXES[value%10];
        }
        return appendSuffix;
    }
    
    public static String formatDateMonthDaySuffix(Date date) {
        String monthDayOnly = monthDayOnlySuffixOutputFormatToString(date);
        // getDate returns the day of the month. Day 3 in March, formatted month-first, gives
        // "March 3SUFFIX", which becomes "March 3rd". If formatting failed, the empty string
        // passes through unchanged.
        return monthDayOnly.replace("SUFFIX", suffix(date.getDate()));
    }
    
    /**
     * @return the date as a string
     */
    public static String formatDate(Date date) {
        String currentDate;
        // Drops the year for dates that DateUtils.isCurrentYear reports as in the current year.
        if (DateUtils.isCurrentYear(date)) {
            currentDate = weekdayMonthShortDayOutputFormatToString(date);
        } else {
            currentDate = weekdayMonthShortDayYearOutputFormatToString(date);
        }
        return currentDate;
    }

    public static String formatDateMid(Date date) {
        String currentDate;
        if (DateUtils.isCurrentYear(date)) {

            currentDate = weekdayMonthShortDayOutputFormatToString(date);
        } else {
            // Outside the current year this uses the short weekday pattern with the year, whereas
            // formatDate uses the full weekday.
            currentDate = weekdayShortMonthShortDayYearOutputFormatToString(date);
        }
        return currentDate;
    }
    
    public static String formatDateBrief(Context context, Date date) {
    	// The first caller's context fixes the format; later calls reuse the cached instance
    	// whatever context they pass.
    	if(sDefaultBriefFormat == null) {
    		sDefaultBriefFormat = android.text.format.DateFormat.getDateFormat(context);
    	}
    	// Locks on the cached DateFormat like dateToString does, but formatting exceptions are not
    	// caught here.
    	synchronized (sDefaultBriefFormat) {
    		return sDefaultBriefFormat.format(date);
    	}
    }

    /**
     * @return the date and time as a string
     */
    public static String formatDateTime(Context context, Date date) {
        String currentDate;
        if (DateUtils.isCurrentYear(date)) {
            // Joins the date part and the time from DateUtils.formatTime with ", ". The
            // current-year check picks the full weekday without the year, and otherwise the short
            // weekday with the year.
            currentDate = weekdayMonthShortDayOutputFormatToString(date) + COMMA_SPACE +
                    DateUtils.formatTime(context, date);
        } else {
        	currentDate = weekdayShortMonthShortDayYearOutputFormatToString(date) + COMMA_SPACE +
                    DateUtils.formatTime(context, date);
        }
        return currentDate;
    }
   
    public static String insertColon(String date) {
    	// Treats the last two characters as offset minutes, so "+0530" becomes "+05:30". A string
    	// shorter than two characters makes substring throw.
    	String temp = date.substring(date.length() - 2);
    	return date.substring(0, date.length() - 2) + ":" + temp;
    }

    public static String removeColon(String date) {
    	// Removes the third character from the end, whatever it is. In "+05:30" that is the colon,
    	// which gives "+0530".
    	int i = date.length() - 3;
    	return date.substring(0, i) + date.substring(i+1);
    }
    
}
