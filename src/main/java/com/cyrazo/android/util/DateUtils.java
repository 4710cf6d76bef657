/*
 * Static date helpers built on a fresh default-zone Calendar per call (toCalendar), so each Date
 * is read in the device's current zone and locale. Most results come from truncateToDay and
 * getDatePlusDays. Only getToday keeps state: a synchronized cache of today and tomorrow at
 * midnight. The getUncached and is... methods recompute from the clock on each call.
 */
package com.cyrazo.android.util;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic on the device's calendar and time zone. Days are calendar days (midnight to
 * midnight), so a day across a daylight-saving change still counts as one.
 */
public class DateUtils {

    /** Month names, indexed by {@link #getMonth(Date)} (0 = January). */
    public static final String[] MONTHS_LONG = Arrays.copyOfRange(new DateFormatSymbols().getMonths(), 0, 12);

    /** Weekday names, indexed by {@link #getDayOfWeek(Date)} - 1 (0 = Sunday). */
    public static final String[] WEEKDAYS_LONG = Arrays.copyOfRange(new DateFormatSymbols().getWeekdays(), 1, 8);

    /**
     * One day of 24 hours in milliseconds; subtractDays divides by it after correcting each side
     * for daylight saving.
     */
    private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * Cache for getToday, guarded by the class lock; sTomorrow marks where the cached day ends.
     */
    private static Date sToday;
    private static Date sTomorrow;

    private DateUtils() {
    }

    /**
     * Today at midnight, kept until the day changes.
     */
    public static synchronized Date getToday() {
        long now = System.currentTimeMillis();
        // Refreshed when the clock has passed tomorrow's midnight or gone back before today's, as
        // after the user sets the clock back a day.
        if (sToday == null || now < sToday.getTime() || now >= sTomorrow.getTime()) {
            sToday = getUncachedToday();
            sTomorrow = getDatePlusDays(sToday, 1);
        }
        return sToday;
    }

    public static Date getUncachedToday() {
        return truncateToDay(new Date());
    }

    public static Date getUncachedYesterday() {
        return getDatePlusDays(getUncachedToday(), -1);
    }

    public static int getThisYear() {
        return getYear(new Date());
    }

    /**
     * month is 0-based (0 = January); clear() zeroes the time fields, so the result is that day at
     * midnight.
     */
    public static Date getDate(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, dayOfMonth);
        return cal.getTime();
    }

    public static Date getDatePlusDays(Date date, int days) {
        Calendar cal = toCalendar(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * Calendar.add keeps the day inside the new month: the 31st plus one month lands on the last
     * day of a shorter month.
     */
    public static Date getDatePlusMonths(Date date, int months) {
        Calendar cal = toCalendar(date);
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    /**
     * The number of calendar days from second to first (negative when first is earlier).
     */
    public static int subtractDays(Date first, Date second) {
        Calendar a = toCalendar(truncateToDay(first));
        Calendar b = toCalendar(truncateToDay(second));
        // Adding each side's daylight-saving offset turns both into wall-clock time. From a
        // midnight with no offset to one two days later that has gained an hour, the raw gap is 47
        // hours; the offset adds 1, and 48 hours gives 2. Rounding absorbs any remainder.
        long diff = (a.getTimeInMillis() + a.get(Calendar.DST_OFFSET))
                - (b.getTimeInMillis() + b.get(Calendar.DST_OFFSET));
        return (int) Math.round(diff / (double) MS_PER_DAY);
    }

    public static Date truncateToDay(Date date) {
        Calendar cal = toCalendar(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The first day (Sunday) of the date's week, at midnight.
     */
    public static Date truncateToWeek(Date date) {
        // For a Wednesday getDayOfWeek is 4, so it steps back 3 days to Sunday; a Sunday steps
        // back 0.
        return getDatePlusDays(truncateToDay(date), 1 - getDayOfWeek(date));
    }

    public static Date truncateToMonth(Date date) {
        Calendar cal = toCalendar(truncateToDay(date));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    public static Date truncateToYear(Date date) {
        Calendar cal = toCalendar(truncateToMonth(date));
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        return cal.getTime();
    }

    public static Date getFirstOfMonth(Date date) {
        return truncateToMonth(date);
    }

    public static Date setYear(Date date, int year) {
        Calendar cal = toCalendar(date);
        cal.set(Calendar.YEAR, year);
        return cal.getTime();
    }

    public static Date laterDate(Date a, Date b) {
        return a.after(b) ? a : b;
    }

    public static Date earlierDate(Date a, Date b) {
        return a.before(b) ? a : b;
    }

    /**
     * Whether [start1, end1) and [start2, end2) share any instant.
     */
    public static boolean dateRangeOverlaps(Date start1, Date end1, Date start2, Date end2) {
        // End points are exclusive, so ranges that only touch (one ends the instant the other
        // starts) don't overlap.
        return start1.before(end2) && start2.before(end1);
    }

    public static int getYear(Date date) {
        return toCalendar(date).get(Calendar.YEAR);
    }

    /** 0 = January. */
    public static int getMonth(Date date) {
        return toCalendar(date).get(Calendar.MONTH);
    }

    public static int getDayOfMonth(Date date) {
        return toCalendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /** 1 = Sunday ... 7 = Saturday. */
    public static int getDayOfWeek(Date date) {
        return toCalendar(date).get(Calendar.DAY_OF_WEEK);
    }

    public static int getDaysInMonth(Date date) {
        // getActualMaximum gives the length of that month in that year, e.g. 29 for February in a
        // leap year.
        return toCalendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static boolean isFirstDayOfMonth(Date date) {
        return getDayOfMonth(date) == 1;
    }

    public static boolean isLastDayOfMonth(Date date) {
        return getDayOfMonth(date) == getDaysInMonth(date);
    }

    public static boolean isCurrentYear(Date date) {
        return getYear(date) == getThisYear();
    }

    public static boolean isToday(Date date) {
        // Both sides are at midnight in the current zone, so equals compares calendar days.
        return truncateToDay(date).equals(getUncachedToday());
    }

    public static boolean isYesterday(Date date) {
        return truncateToDay(date).equals(getUncachedYesterday());
    }

    public static boolean isTomorrow(Date date) {
        return truncateToDay(date).equals(getDatePlusDays(getUncachedToday(), 1));
    }

    /** For a date already at midnight: whether it is today. */
    public static boolean isTodayAlreadyMidnight(Date day) {
        // Compares against the cached getToday, so day must carry no time of day; midnight plus
        // any milliseconds never matches.
        return day.equals(getToday());
    }

    /** For a date already at midnight: whether it is tomorrow. */
    public static boolean isTomorrowAlreadyMidnight(Date day) {
        return day.equals(getDatePlusDays(getToday(), 1));
    }

    /**
     * How much of the date's day has passed at the date's time, from 0 (midnight) to 1.
     */
    public static double percentOfDateCompleted(Date date) {
        Date start = truncateToDay(date);
        Date end = getDatePlusDays(start, 1);
        // The divisor is the real length of that day. On a 24-hour day 06:00 gives 0.25; on a
        // 23-hour day whose skipped hour comes before 06:00, it gives 5/23.
        return (date.getTime() - start.getTime()) / (double) (end.getTime() - start.getTime());
    }

    /**
     * The time of day in the device's 12- or 24-hour setting.
     */
    public static String formatTime(Context context, Date date) {
        // The context supplies the user's 12/24-hour choice, so the same date can format
        // differently on two devices.
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    private static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
