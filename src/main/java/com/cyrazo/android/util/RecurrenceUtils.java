/*
 * Builds the option lists for a recurrence picker and maps each frequency choice to and from an
 * appointment's recurrence fields. The static list methods produce labels for intervals, days of
 * month, weeks of month, weekdays and months, ordered by the device's locale and its first day of
 * the week. Each RecurrenceFrequencyOption subclass is built from a start date, derives weekday,
 * day of month, week of month and month from it, and uses them both for its display text and for
 * the fields it writes. updateAppointment sets the frequency, clears the by-month, by-month-day
 * and by-day fields, then lets the subclass fill in only its own fields; matches recognizes an
 * appointment from its frequency string plus which of those fields are present.
 */
package com.cyrazo.android.util;

import android.content.res.Resources;

import com.cyrazo.android.R;
import com.cyrazo.data.model.AppointmentDetails;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecurrenceUtils {


    /**
     * Exclusive upper bound for the extended interval list, so the largest interval offered is 39.
     */
    private final static int RECURRENCE_INTERVAL_MAX = 40;
    /**
     * Intervals below this go in the main list; this value and above go in the extended list.
     */
    private final static int EXTENDED_INTERVAL_MIN = 3;

    /**
     * Weekday codes Monday to Friday in this order; matchesWeekdays needs exactly this sequence.
     */
    private final static String[] WEEKDAYS = {"MO", "TU", "WE", "TH", "FR"};

    // === Overall ===
    public static List<RecurrenceFrequencyOption> getRecurrenceFrequencyOptions(Date startDate) {
        List<RecurrenceFrequencyOption> recurrenceFrequencyOptions = new ArrayList<>();
        recurrenceFrequencyOptions.add(new DailyFrequencyOption(startDate));
        recurrenceFrequencyOptions.add(new WeekdayFrequencyOption(startDate));
        recurrenceFrequencyOptions.add(new WeeklyDayFrequencyOption(startDate));
        recurrenceFrequencyOptions.add(new DateMonthlyFrequencyOption(startDate));
        recurrenceFrequencyOptions.add(new DayMonthlyFrequencyOption(startDate));
        recurrenceFrequencyOptions.add(new DateYearlyFrequencyOption(startDate));
        recurrenceFrequencyOptions.add(new DayYearlyFrequencyOption(startDate));

        return recurrenceFrequencyOptions;
    }
    /**
     * Returns intervals 1 and 2 followed by -1, the choice whose label asks for a custom number.
     */
    public static List<RecurrenceIntervalOption> getRecurrenceIntervalOptions(Resources resources) {
        List<RecurrenceIntervalOption> recurrenceIntervalOptions = new ArrayList<>();
        for (int interval = 1; interval < EXTENDED_INTERVAL_MIN; interval++) {
            recurrenceIntervalOptions.add(new RecurrenceIntervalOption(resources, interval));
        }

        recurrenceIntervalOptions.add(new RecurrenceIntervalOption(resources, -1));

        return recurrenceIntervalOptions;
    }

    /**
     * Returns intervals 3 through 39, 37 options in all.
     */
    public static List<RecurrenceIntervalOption> getExtendedIntervalOptions(Resources resources) {
        List<RecurrenceIntervalOption> recurrenceIntervalOptions = new ArrayList<>();
        for (int interval = EXTENDED_INTERVAL_MIN; interval < RECURRENCE_INTERVAL_MAX; interval++) {
            recurrenceIntervalOptions.add(new RecurrenceIntervalOption(resources, interval));
        }

        return recurrenceIntervalOptions;
    }

    /**
     * Returns 32 labels: ordinal forms of 1 to 31, then StringUtils' form for -1.
     */
    public static List<String> getRecurrenceDayMonthOptions() {
        List<String> dayMonthOptions = getFancyNumberOptions(1, 31);
        dayMonthOptions.add(StringUtils.getFancyNumber(-1));

        return dayMonthOptions;
    }

    /**
     * Returns six labels: ordinals 1 to 5, then the localized "last" string.
     */
    public static List<String> getRecurrenceWeekMonthOptions(Resources resources) {
        List<String> weekMonthOptions = getFancyNumberOptions(1, 5);
        weekMonthOptions.add(resources.getString(R.string.label_last));

        return weekMonthOptions;
    }

    /**
     * Both ends are inclusive, e.g. (1, 5) yields five labels.
     */
    public static List<String> getFancyNumberOptions(int start, int end) {
        List<String> fancyNumberOptions = new ArrayList<>();
        for (int fancyNumber = start; fancyNumber <= end; fancyNumber++) {
            fancyNumberOptions.add(StringUtils.getFancyNumber(fancyNumber));
        }
        return fancyNumberOptions;
    }

    /**
     * getWeekdays is indexed by Calendar day constants, with index 0 empty, so the sublist starts
     * at the first day of the week and runs to Saturday; the loop then appends the days before it
     * and skips index 0. Example: with Monday first (2) this gives Monday to Saturday, then
     * Sunday.
     */
    public static List<String> getRecurrenceDayWeekOptions() {
        List<String> recurrenceDayWeekOptions = new ArrayList<>();
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        int startDay = Calendar.getInstance().getFirstDayOfWeek();
        List<String> weekdaysSorted = Arrays.asList(weekdays).subList(startDay, weekdays.length);
        recurrenceDayWeekOptions.addAll(weekdaysSorted);
        for (int i=0; i < startDay; i++) {
            if (weekdays[i].length() > 0) {
                recurrenceDayWeekOptions.add(weekdays[i]);
            }
        }

        return recurrenceDayWeekOptions;
    }

    /**
     * Same rotation as getRecurrenceDayWeekOptions, using the short weekday names.
     */
    public static List<String> getRecurrenceShortWeekdays() {
        List<String> daysOfWeek = new ArrayList<>();
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        int startDay = Calendar.getInstance().getFirstDayOfWeek();
        List<String> weekdaysSorted = Arrays.asList(shortWeekdays).subList(startDay, shortWeekdays.length);
        daysOfWeek.addAll(weekdaysSorted);
        for (int i=0; i < startDay; i++) {
            if (shortWeekdays[i].length() > 0) {
                daysOfWeek.add(shortWeekdays[i]);
            }
        }

        return daysOfWeek;
    }


    /**
     * Skips empty entries, such as the trailing blank slot that DateFormatSymbols adds after the
     * twelve Gregorian months.
     */
    public static List<String> getRecurrenceMonthOptions() {
        List<String> monthOptions = new ArrayList<>();
        String[] months = new DateFormatSymbols().getMonths();
        for (String month : months) {
            if (month != null && month.length() > 0) {
                monthOptions.add(month);
            }
        }

        return monthOptions;
    }

    /**
     * Order-sensitive exact comparison, so MO to FR in any other order, or with extra days, does
     * not match.
     */
    public static boolean matchesWeekdays(String[] weekdays) {
        return weekdays != null && Arrays.equals(weekdays, WEEKDAYS);
    }

    /**
     * Holds one repeat interval; toString gives the picker label and getFancyNumber gives the bare
     * ordinal.
     */
    public static class RecurrenceIntervalOption {
        private final Resources mResources;
        private final int mInterval;

        private RecurrenceIntervalOption(Resources resources, int interval) {
            mResources = resources;
            mInterval = interval;
        }

        public int getInterval() {
            return mInterval;
        }

        @Override
        public String toString() {
            // 1 and 2 use their own strings, -1 uses the custom-number string, and any other
            // value, e.g. 3, becomes the "every" string, a space and StringUtils' ordinal for 3.
            String value;
            if (mInterval == 1) {
                value = mResources.getString(R.string.label_every);
            } else if (mInterval == 2) {
                value = mResources.getString(R.string.label_every_other);
            } else if (mInterval == -1) {
                value = mResources.getString(R.string.label_every_number);
            } else {
                value = mResources.getString(R.string.label_every) + " " + StringUtils.getFancyNumber(mInterval);
            }
            return value;
        }

        public String getFancyNumber() {
            return StringUtils.getFancyNumber(mInterval);
        }
    }


    // === Frequency ===
    public static abstract class RecurrenceFrequencyOption {
        /**
         * Start date that every derived value reads at call time, so setDate changes later labels
         * and updates.
         */
        private Date mDate;

        protected RecurrenceFrequencyOption(Date startDate) {
            setDate(startDate);
        }

        public abstract boolean matches(AppointmentDetails appointmentDetails);

        public abstract String getJSONFrequency();

        public abstract String repeatsEvery();
        public abstract String repeatsEveryVerbose();

        /**
         * Clears all three by-fields before the subclass writes its own, so values from an earlier
         * choice do not carry over.
         */
        public void updateAppointment(AppointmentDetails appointmentDetails) {
            appointmentDetails.setRecurrenceFrequency(getJSONFrequency());
            appointmentDetails.setRecurrenceByMonth(null);
            appointmentDetails.setRecurrenceByMonthDay(null);
            appointmentDetails.setRecurrenceByDay(null);
            updateAppointmentByFields(appointmentDetails);
        }

        protected abstract void updateAppointmentByFields(AppointmentDetails appointmentDetails);

        @Override
        public String toString() {
            // The picker label is the verbose form, which can include the start date's day or
            // month.
            return repeatsEveryVerbose();
        }

        /**
         * A null frequency never matches; otherwise it needs an exact, case-sensitive match with
         * this option's frequency string.
         */
        public boolean matchesFrequency(AppointmentDetails appointmentDetails) {
            String recurrenceFrequency = appointmentDetails.getRecurrenceFrequency();
            return recurrenceFrequency != null && recurrenceFrequency.equals(getJSONFrequency());
        }

        public void setDate(Date date) {
            mDate = date;
        }

        protected String getDayOfWeekStr() {
            return DateFormats.weekdayOnlyFormatToString(mDate);
        }

        /**
         * Upper-cases with US rules and keeps the first two letters, e.g. "Tuesday" becomes "TU";
         * a name shorter than two characters throws StringIndexOutOfBoundsException.
         */
        protected String getDayOfWeekAbbr() {
            String dayOfWeek = getDayOfWeekStr();

            return dayOfWeek.toUpperCase(Locale.US).substring(0, 2);
        }

        protected String getMonthStr() {
            return DateFormats.monthOnlyOutputFormatToString(mDate);
        }

        /**
         * Calendar months are 0-based, so the +1 gives 1 for January through 12 for December.
         */
        protected int getMonth() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);

            return calendar.get(Calendar.MONTH) + 1;
        }

        protected String getDayOfMonthStr() {
            return StringUtils.getFancyNumber(getDayOfMonth());
        }

        protected int getDayOfMonth() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);

            return calendar.get(Calendar.DAY_OF_MONTH);
        }

        protected String getWeekOfMonthStr() {
            return StringUtils.getFancyNumber(getWeekOfMonth());
        }

        /**
         * Which occurrence of this weekday in the month the date is, i.e. day divided by 7 rounded
         * up: days 1 to 7 give 1, 8 gives 2, 29 to 31 give 5.
         */
        protected int getWeekOfMonth() {
            int dayOfMonth = getDayOfMonth();
            return dayOfMonth % 7 == 0 ? dayOfMonth /7 : dayOfMonth / 7 + 1;
        }

        /**
         * The three show flags default to false; subclasses turn on the ones that apply to their
         * labels.
         */
        public boolean showIn() {
            return false;
        }

        public boolean showOn() {
            return false;
        }

        public boolean showThe() {
            return false;
        }

    }

    private static class DailyFrequencyOption extends RecurrenceFrequencyOption {
        private static final String JSON_FREQUENCY_DAILY = "Daily";

        private DailyFrequencyOption(Date startDate) {
            super(startDate);
        }

        @Override
        public String repeatsEvery() {
            return repeatsEveryVerbose();
        }

        @Override
        public String repeatsEveryVerbose() {
            return "day";
        }

        /**
         * Matches any daily appointment, whatever its by-fields hold.
         */
        @Override
        public boolean matches(AppointmentDetails appointmentDetails) {
            return matchesFrequency(appointmentDetails);
        }

        @Override
        public String getJSONFrequency() {
            return JSON_FREQUENCY_DAILY;
        }

        @Override
        public void updateAppointmentByFields(AppointmentDetails appointmentDetails) {
            // no fields to update here
        }
    }

    private static class WeekdayFrequencyOption extends WeeklyFrequencyOption {
        private WeekdayFrequencyOption(Date startDate) {
            super(startDate);
        }

        /**
         * Needs weekly frequency and a by-day of exactly MO to FR; WeeklyDayFrequencyOption
         * accepts the opposite case, so a weekly appointment matches only one of the two.
         */
        @Override
        public boolean matches(AppointmentDetails appointmentDetails) {
            return matchesFrequency(appointmentDetails) && matchesWeekdays(appointmentDetails.getRecurrenceByDay());
        }

        @Override
        public void updateAppointmentByFields(AppointmentDetails appointmentDetails) {
            appointmentDetails.setRecurrenceByDay(WEEKDAYS);
        }

        @Override
        public String repeatsEvery() {
            return "weekday";
        }

        @Override
        public String repeatsEveryVerbose() {
            return "weekday";
        }
    }

    private static class WeeklyDayFrequencyOption extends WeeklyFrequencyOption {
        private WeeklyDayFrequencyOption(Date startDate) {
            super(startDate);
        }

        @Override
        public String repeatsEvery() {
            return "week";
        }

        @Override
        public boolean showOn() {
            return true;
        }

        @Override
        public String repeatsEveryVerbose() {
            return "week (on " + getDayOfWeekStr() + ")";
        }

        /**
         * Also matches a weekly appointment with a null by-day, since matchesWeekdays returns
         * false for null.
         */
        @Override
        public boolean matches(AppointmentDetails appointmentDetails) {
            return matchesFrequency(appointmentDetails) && !matchesWeekdays(appointmentDetails.getRecurrenceByDay());
        }

        @Override
        public void updateAppointmentByFields(AppointmentDetails appointmentDetails) {
            // Writes a single two-letter day code, e.g. a Wednesday start gives {"WE"}.
            appointmentDetails.setRecurrenceByDay(new String[]{getDayOfWeekAbbr()});
        }
    }

    private static abstract class WeeklyFrequencyOption extends RecurrenceFrequencyOption {
        private static final String JSON_FREQUENCY_WEEKLY = "Weekly";

        protected WeeklyFrequencyOption(Date startDate) {
            super(startDate);
        }

        /**
         * Both concrete subclasses replace this with stricter rules.
         */
        @Override
        public boolean matches(AppointmentDetails appointmentDetails) {
            return matchesFrequency(appointmentDetails);
        }

        @Override
        public String getJSONFrequency() {
            return JSON_FREQUENCY_WEEKLY;
        }
    }

    private static class DateMonthlyFrequencyOption extends MonthlyFrequencyOption {
        private DateMonthlyFrequencyOption(Date startDate) {
            super(startDate);
        }

        @Override
        public boolean showOn() {
            return true;
        }

        @Override
        public boolean showThe() {
            return true;
        }

        @Override
        public String repeatsEveryVerbose() {
            return "month (on the " + getDayOfMonthStr() + ")";
        }

        /**
         * Needs a non-empty by-month-day; the value itself is not compared with the start date.
         */
        @Override
        public boolean matches(AppointmentDetails appointmentDetails) {
            int[] monthDays = appointmentDetails.getRecurrenceByMonthDay();
            return monthDays != null && monthDays.length > 0 && matchesFrequency(appointmentDetails);
        }

        @Override
        public void updateAppointmentByFields(AppointmentDetails appointmentDetails) {
            // E.g. a start on the 15th writes {15}.
            appointmentDetails.setRecurrenceByMonthDay(new int[] {getDayOfMonth()});
        }
    }

    private static class DayMonthlyFrequencyOption extends MonthlyFrequencyOption {
        private DayMonthlyFrequencyOption(Date startDate) {
            super(startDate);
        }

        @Override
        public boolean showOn() {
            return true;
        }

        @Override
        public boolean showThe() {
            return true;
        }

        @Override
        public String repeatsEveryVerbose() {
            return "month (on the " + getWeekOfMonthStr() + " " + getDayOfWeekStr() + ")";
        }

        @Override
        public boolean matches(AppointmentDetails appointmentDetails) {
            // Needs a non-empty by-day; its contents are not checked.
            String[] days = appointmentDetails.getRecurrenceByDay();

            return days != null && days.length > 0 && matchesFrequency(appointmentDetails);
        }

        @Override
        public void updateAppointmentByFields(AppointmentDetails appointmentDetails) {
            // Week number followed by day code, e.g. Tuesday the 17th gives 17/7 rounded up = 3,
            // so {"3TU"}.
            appointmentDetails.setRecurrenceByDay(new String[]{getWeekOfMonth() + getDayOfWeekAbbr()});
        }
    }

    private static abstract class MonthlyFrequencyOption extends RecurrenceFrequencyOption {
        private static final String JSON_FREQUENCY_MONTHLY = "Monthly";

        private MonthlyFrequencyOption(Date startDate) {
            super(startDate);
        }

        @Override
        public String getJSONFrequency() {
            return JSON_FREQUENCY_MONTHLY;
        }

        @Override
        public String repeatsEvery() {
            return "month";
        }
    }

    private static class DateYearlyFrequencyOption extends YearlyFrequencyOption {
        private DateYearlyFrequencyOption(Date startDate) {
            super(startDate);
        }

        @Override
        public boolean showOn() {
            return true;
        }

        @Override
        public String repeatsEveryVerbose() {
            return "year (on " + getMonthStr() + " " + getDayOfMonthStr() + ")";
        }

        /**
         * Needs both a non-empty by-month-day and a non-empty by-month.
         */
        @Override
        public boolean matches(AppointmentDetails appointmentDetails) {
            int[] monthDays = appointmentDetails.getRecurrenceByMonthDay();
            int[] months = appointmentDetails.getRecurrenceByMonth();

            return monthDays != null && monthDays.length > 0
                    && months != null && months.length > 0
                    && matchesFrequency(appointmentDetails);
        }

        /**
         * E.g. a start on 5 March writes by-month-day {5} and by-month {3}.
         */
        @Override
        public void updateAppointmentByFields(AppointmentDetails appointmentDetails) {
            int[] monthDays = new int[]{getDayOfMonth()};
            int[] months = new int[]{getMonth()};

            appointmentDetails.setRecurrenceByMonthDay(monthDays);
            appointmentDetails.setRecurrenceByMonth(months);
        }
    }

    private static class DayYearlyFrequencyOption extends YearlyFrequencyOption {
        private DayYearlyFrequencyOption(Date startDate) {
            super(startDate);
        }

        @Override
        public boolean showIn() {
            return true;
        }

        @Override
        public boolean showOn() {
            return true;
        }

        @Override
        public boolean showThe() {
            return true;
        }

        @Override
        public String repeatsEveryVerbose() {
            return "year (on the " + getWeekOfMonthStr() + " " + getDayOfWeekStr() + " in " + getMonthStr() + ")";
        }

        /**
         * Needs both a non-empty by-day and a non-empty by-month.
         */
        @Override
        public boolean matches(AppointmentDetails appointmentDetails) {
            String[] days = appointmentDetails.getRecurrenceByDay();
            int[] months = appointmentDetails.getRecurrenceByMonth();

            return days != null && days.length > 0
                    && months != null && months.length > 0
                    && matchesFrequency(appointmentDetails);
        }

        @Override
        public void updateAppointmentByFields(AppointmentDetails appointmentDetails) {
            // E.g. Monday 2 June writes by-day {"1MO"} and by-month {6}.
            appointmentDetails.setRecurrenceByDay(new String[]{getWeekOfMonth() + getDayOfWeekAbbr()});
            appointmentDetails.setRecurrenceByMonth(new int[]{getMonth()});
        }
    }

    private static abstract class YearlyFrequencyOption extends RecurrenceFrequencyOption {
        private static final String JSON_FREQUENCY_YEARLY = "Yearly";

        private YearlyFrequencyOption(Date startDate) {
            super(startDate);
        }

        @Override
        public String getJSONFrequency() {
            return JSON_FREQUENCY_YEARLY;
        }

        @Override
        public String repeatsEvery() {
            return "year";
        }
    }
}
