/*
 * Builds the choices a recurrence editor offers and turns each chosen frequency into an
 * appointment's recurrence fields. getRecurrenceFrequencyOptions creates seven frequency options,
 * all bound to one date, and each derives its labels and field values from that date's weekday,
 * day of month, week of month and month. updateAppointment clears the month, month-day and day
 * lists before the subclass fills in only the ones it needs, and matches works back from an
 * existing appointment's frequency string and which of those lists are non-empty. Interval,
 * ordinal, weekday and month lists come from fixed ranges, string resources and the default
 * locale's date symbols.
 */
package com.cyrazo.androidfree.util;

import android.content.res.Resources;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.newmodel.AppointmentDetails;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecurrenceUtils {
	/**
	 * The extended loop stops before this value, so extended intervals run from 3 to 39.
	 */
	private static final int RECURRENCE_INTERVAL_MAX = 40;

	private static final int EXTENDED_INTERVAL_MIN = 3;

	/**
	 * Monday to Friday codes in this order; matchesWeekdays compares order and length, so the same
	 * days in another order do not count as weekdays.
	 */
	private static final String[] WEEKDAYS = { "MO", "TU", "WE", "TH", "FR" };

	/**
	 * The list order is daily, weekday, weekly on a day, monthly by date, monthly by weekday,
	 * yearly by date, yearly by weekday.
	 */
	public static List<RecurrenceFrequencyOption> getRecurrenceFrequencyOptions(Date date) {
		List<RecurrenceFrequencyOption> options = new ArrayList<RecurrenceFrequencyOption>();
		options.add(new DailyFrequencyOption(date));
		options.add(new WeekdayFrequencyOption(date));
		options.add(new WeeklyDayFrequencyOption(date));
		options.add(new DateMonthlyFrequencyOption(date));
		options.add(new DayMonthlyFrequencyOption(date));
		options.add(new DateYearlyFrequencyOption(date));
		options.add(new DayYearlyFrequencyOption(date));
		return options;
	}

	/**
	 * Yields intervals 1 and 2 and then -1, which toString renders with the label_every_number
	 * resource.
	 */
	public static List<RecurrenceIntervalOption> getRecurrenceIntervalOptions(Resources resources) {
		List<RecurrenceIntervalOption> options = new ArrayList<RecurrenceIntervalOption>();
		for (int i = 1; i < EXTENDED_INTERVAL_MIN; i++) {
			options.add(new RecurrenceIntervalOption(resources, i));
		}
		options.add(new RecurrenceIntervalOption(resources, -1));
		return options;
	}

	/**
	 * Produces the 37 intervals 3 through 39.
	 */
	public static List<RecurrenceIntervalOption> getExtendedIntervalOptions(Resources resources) {
		List<RecurrenceIntervalOption> options = new ArrayList<RecurrenceIntervalOption>();
		for (int i = EXTENDED_INTERVAL_MIN; i < RECURRENCE_INTERVAL_MAX; i++) {
			options.add(new RecurrenceIntervalOption(resources, i));
		}
		return options;
	}

	/**
	 * Gives "1st" to "31st" followed by the "last" entry from getFancyNumber(-1), 32 entries in
	 * all, so index 31 is "last".
	 */
	public static List<String> getRecurrenceDayMonthOptions() {
		List<String> options = getFancyNumberOptions(1, 31);
		options.add(StringUtils.getFancyNumber(-1));
		return options;
	}

	/**
	 * Gives "1st" to "5th" plus the localized label_last resource, six entries, matching the 1 to
	 * 5 range of getWeekOfMonth.
	 */
	public static List<String> getRecurrenceWeekMonthOptions(Resources resources) {
		List<String> options = getFancyNumberOptions(1, 5);
		options.add(resources.getString(R.string.label_last));
		return options;
	}

	/**
	 * Both ends are inclusive, so (1, 5) yields five entries; begin greater than end yields an
	 * empty list.
	 */
	public static List<String> getFancyNumberOptions(int begin, int end) {
		List<String> options = new ArrayList<String>();
		for (int i = begin; i <= end; i++) {
			options.add(StringUtils.getFancyNumber(i));
		}
		return options;
	}

	/**
	 * getWeekdays is indexed by Calendar constants, SUNDAY = 1 to SATURDAY = 7, with an empty
	 * index 0, so the list is rotated to begin on the locale's first day. With first = MONDAY (2),
	 * indices 2 to 7 come first, then index 1 (Sunday), and the empty index 0 is skipped.
	 */
	public static List<String> getRecurrenceDayWeekOptions() {
		List<String> options = new ArrayList<String>();
		final String[] weekdays = new DateFormatSymbols().getWeekdays();
		int first = Calendar.getInstance().getFirstDayOfWeek();
		for (int i = first; i < weekdays.length; i++) {
			options.add(weekdays[i]);
		}
		for (int i = 0; i < first; i++) {
			if (weekdays[i].length() > 0) {
				options.add(weekdays[i]);
			}
		}
		return options;
	}

	/**
	 * Same rotation as getRecurrenceDayWeekOptions, using the short weekday names.
	 */
	public static List<String> getRecurrenceShortWeekdays() {
		List<String> options = new ArrayList<String>();
		final String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		int first = Calendar.getInstance().getFirstDayOfWeek();
		for (int i = first; i < weekdays.length; i++) {
			options.add(weekdays[i]);
		}
		for (int i = 0; i < first; i++) {
			if (weekdays[i].length() > 0) {
				options.add(weekdays[i]);
			}
		}
		return options;
	}

	/**
	 * getMonths can include an empty thirteenth name, which the length check drops.
	 */
	public static List<String> getRecurrenceMonthOptions() {
		final List<String> options = new ArrayList<String>();
		final String[] months = new DateFormatSymbols().getMonths();
		for (String month : months) {
			if (month != null && month.length() > 0) {
				options.add(month);
			}
		}
		return options;
	}

	/**
	 * A null array never matches.
	 */
	public static boolean matchesWeekdays(String[] byDay) {
		return byDay != null && Arrays.equals(byDay, WEEKDAYS);
	}

	/**
	 * Holds an interval count together with the resources needed to label it.
	 */
	public static class RecurrenceIntervalOption {
		private Resources mResources;
		private int mInterval;

		private RecurrenceIntervalOption(Resources resources, int interval) {
			mResources = resources;
			mInterval = interval;
		}

		public int getInterval() {
			return mInterval;
		}

		@Override
		public String toString() {
			// -1, 1 and 2 get their own resource labels; any other value becomes label_every, a
			// space, and the ordinal, e.g. 3 gives label_every + " 3rd".
			String string;
			switch (mInterval) {
			case -1:
				string = mResources.getString(R.string.label_every_number);
				break;
			case 1:
				string = mResources.getString(R.string.label_every);
				break;
			case 2:
				string = mResources.getString(R.string.label_every_other);
				break;
			default:
				string = mResources.getString(R.string.label_every) + " " + StringUtils.getFancyNumber(mInterval);
				break;
			}
			return string;
		}

		public String getFancyNumber() {
			return StringUtils.getFancyNumber(mInterval);
		}
	}

	/**
	 * Keeps the date the option describes; every label and field value is recomputed from it on
	 * each call.
	 */
	public static abstract class RecurrenceFrequencyOption {
		private Date mDate;

		protected RecurrenceFrequencyOption(Date date) {
			setDate(date);
		}

		/**
		 * The showOn, showIn and showThe flags default to false here and are overridden to true by
		 * subclasses.
		 */
		public boolean showOn() {
			return false;
		}

		public boolean showIn() {
			return false;
		}

		public boolean showThe() {
			return false;
		}

		/**
		 * Clearing all three lists first keeps values from a previously chosen option, such as a
		 * yearly byMonth, from surviving a switch; this matters because matches decides by which
		 * lists are non-empty.
		 */
		public void updateAppointment(AppointmentDetails appt) {
			appt.setRecurrenceFrequency(getJSONFrequency());
			appt.setRecurrenceByMonth(null);
			appt.setRecurrenceByMonthDay(null);
			appt.setRecurrenceByDay(null);
			updateAppointmentByFields(appt);
		}

		protected abstract void updateAppointmentByFields(AppointmentDetails appt);

		public abstract String getJSONFrequency();

		public abstract String repeatsEvery();

		public abstract String repeatsEveryVerbose();

		public abstract boolean matches(AppointmentDetails appt);

		@Override
		public String toString() {
			return repeatsEveryVerbose();
		}

		/**
		 * A missing frequency never matches, and the comparison is case-sensitive.
		 */
		public boolean matchesFrequency(AppointmentDetails appt) {
			String freq = appt.getRecurrenceFrequency();
			return freq != null && freq.equals(getJSONFrequency());
		}

		public void setDate(Date date) {
			mDate = date;
		}

		protected String getDayOfWeekStr() {
			return DateFormats.weekdayOnlyFormatToString(mDate);
		}

		/**
		 * Upper-cases the weekday name in the US locale and keeps two characters, e.g. "Wednesday"
		 * becomes "WE".
		 */
		protected String getDayOfWeekAbbr() {
			String dayStr = getDayOfWeekStr();
			return dayStr.toUpperCase(Locale.US).substring(0, 2);
		}

		protected String getMonthStr() {
			return DateFormats.monthOnlyOutputFormatToString(mDate);
		}

		/**
		 * Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, e.g. March gives 3.
		 */
		protected int getMonth() {
			Calendar cal = Calendar.getInstance();
			cal.setTime(mDate);
			return cal.get(Calendar.MONTH) + 1;
		}

		protected String getDayOfMonthStr() {
			return StringUtils.getFancyNumber(getDayOfMonth());
		}

		protected int getDayOfMonth() {
			Calendar cal = Calendar.getInstance();
			cal.setTime(mDate);
			return cal.get(Calendar.DAY_OF_MONTH);
		}

		protected String getWeekOfMonthStr() {
			return StringUtils.getFancyNumber(getWeekOfMonth());
		}

		// Which occurrence of this weekday within the month (1-5).
		protected int getWeekOfMonth() {
			// Day 7 gives (6 / 7) + 1 = 1, day 8 gives 2, and days 29 to 31 give 5.
			int dayOfMonth = getDayOfMonth();
			return (dayOfMonth - 1) / 7 + 1;
		}

	}

	/**
	 * Needs no extra fields, so updateAppointmentByFields is empty; updateAppointment has already
	 * cleared the lists.
	 */
	private static class DailyFrequencyOption extends RecurrenceFrequencyOption {
		private static final String JSON_FREQUENCY_DAILY = "Daily";

		private DailyFrequencyOption(Date date) {
			super(date);
		}

		@Override
		public String getJSONFrequency() {
			return JSON_FREQUENCY_DAILY;
		}

		@Override
		public String repeatsEvery() {
			return repeatsEveryVerbose();
		}

		@Override
		public void updateAppointmentByFields(AppointmentDetails appt) {

		}

		@Override
		public String repeatsEveryVerbose() {
			return "day";
		}

		@Override
		public boolean matches(AppointmentDetails appt) {
			return matchesFrequency(appt);
		}
	}

	/**
	 * Shares the "Weekly" frequency between the weekday and day-of-week options.
	 */
	private abstract static class WeeklyFrequencyOption extends RecurrenceFrequencyOption {
		private static final String JSON_FREQUENCY_WEEKLY = "Weekly";

		protected WeeklyFrequencyOption(Date date) {
			super(date);
		}

		@Override
		public String getJSONFrequency() {
			return JSON_FREQUENCY_WEEKLY;
		}

		@Override
		public boolean matches(AppointmentDetails appt) {
			return matchesFrequency(appt);
		}
	}

	private static class WeeklyDayFrequencyOption extends WeeklyFrequencyOption {
		private WeeklyDayFrequencyOption(Date date) {
			super(date);
		}

		@Override
		public String repeatsEveryVerbose() {
			return "week (on " + getDayOfWeekStr() + ")";
		}

		@Override
		public String repeatsEvery() {
			return "week";
		}

		@Override
		public boolean matches(AppointmentDetails appt) {
			// Both weekly options use "Weekly", so this one claims only appointments whose byDay
			// is not exactly the Monday to Friday list.
			return matchesFrequency(appt) && !RecurrenceUtils.matchesWeekdays(appt.getRecurrenceByDay());
		}

		@Override
		public void updateAppointmentByFields(AppointmentDetails appt) {
			// A date falling on a Tuesday stores {"TU"}.
			String[] byDay = { getDayOfWeekAbbr() };
			appt.setRecurrenceByDay(byDay);
		}

		@Override
		public boolean showOn() {
			return true;
		}
	}

	private static class WeekdayFrequencyOption extends WeeklyFrequencyOption {

		private WeekdayFrequencyOption(Date date) {
			super(date);
		}

		@Override
		public String repeatsEveryVerbose() {
			return "weekday";
		}

		@Override
		public String repeatsEvery() {
			return "weekday";
		}

		@Override
		public boolean matches(AppointmentDetails appt) {
			return matchesFrequency(appt) && RecurrenceUtils.matchesWeekdays(appt.getRecurrenceByDay());
		}

		@Override
		public void updateAppointmentByFields(AppointmentDetails appt) {
			// Stores all five weekday codes, so matchesWeekdays recognizes the appointment
			// afterwards.
			appt.setRecurrenceByDay(WEEKDAYS);
		}
	}

	private abstract static class MonthlyFrequencyOption extends RecurrenceFrequencyOption {
		private static final String JSON_FREQUENCY_MONTHLY = "Monthly";

		private MonthlyFrequencyOption(Date date) {
			super(date);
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

	private static class DateMonthlyFrequencyOption extends MonthlyFrequencyOption {

		private DateMonthlyFrequencyOption(Date date) {
			super(date);
		}

		@Override
		public String repeatsEveryVerbose() {
			return "month (on the " + getDayOfMonthStr() + ")";
		}

		@Override
		public boolean matches(AppointmentDetails appt) {
			int[] byMonthDay = appt.getRecurrenceByMonthDay();
			// Only checks that some month day is set, not which one.
			return byMonthDay != null && byMonthDay.length > 0 && matchesFrequency(appt);
		}

		@Override
		public void updateAppointmentByFields(AppointmentDetails appt) {
			// A date on the 15th stores {15}.
			int[] byMonthDay = { getDayOfMonth() };
			appt.setRecurrenceByMonthDay(byMonthDay);
		}

		@Override
		public boolean showOn() {
			return true;
		}

		@Override
		public boolean showThe() {
			return true;
		}
	}

	private static class DayMonthlyFrequencyOption extends MonthlyFrequencyOption {

		private DayMonthlyFrequencyOption(Date date) {
			super(date);
		}

		@Override
		public String repeatsEveryVerbose() {
			return "month (on the " + getWeekOfMonthStr() + " " + getDayOfWeekStr() + ")";
		}

		@Override
		public boolean matches(AppointmentDetails appt) {
			String[] byDay = appt.getRecurrenceByDay();
			// Distinguished from the by-date monthly option by a non-empty byDay instead of
			// byMonthDay.
			return byDay != null && byDay.length > 0 && matchesFrequency(appt);
		}

		@Override
		public void updateAppointmentByFields(AppointmentDetails appt) {
			// Concatenates the week number with the code, e.g. the third Tuesday (day 17) gives
			// "3TU".
			String[] byDay = { getWeekOfMonth() + getDayOfWeekAbbr() };
			appt.setRecurrenceByDay(byDay);
		}

		@Override
		public boolean showOn() {
			return true;
		}

		@Override
		public boolean showThe() {
			return true;
		}
	}

	private abstract static class YearlyFrequencyOption extends RecurrenceFrequencyOption {
		private static final String JSON_FREQUENCY_YEARLY = "Yearly";

		private YearlyFrequencyOption(Date date) {
			super(date);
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

	private static class DateYearlyFrequencyOption extends YearlyFrequencyOption {
		private DateYearlyFrequencyOption(Date date) {
			super(date);
		}

		@Override
		public String repeatsEveryVerbose() {
			return "year (on " + getMonthStr() + " " + getDayOfMonthStr() + ")";
		}

		@Override
		public boolean matches(AppointmentDetails appt) {
			int[] byMonthDay = appt.getRecurrenceByMonthDay();
			int[] byMonth = appt.getRecurrenceByMonth();
			// Needs both a month day and a month, which separates it from the weekday-based yearly
			// option.
			return byMonthDay != null && byMonthDay.length > 0 && byMonth != null && byMonth.length > 0
					&& matchesFrequency(appt);
		}

		@Override
		public void updateAppointmentByFields(AppointmentDetails appt) {
			// March 15 stores byMonthDay {15} and byMonth {3}.
			int[] byMonthDay = { getDayOfMonth() };
			int[] byMonth = { getMonth() };
			appt.setRecurrenceByMonthDay(byMonthDay);
			appt.setRecurrenceByMonth(byMonth);
		}

		@Override
		public boolean showOn() {
			return true;
		}
	}

	private static class DayYearlyFrequencyOption extends YearlyFrequencyOption {
		private DayYearlyFrequencyOption(Date date) {
			super(date);
		}

		@Override
		public String repeatsEveryVerbose() {
			return "year (on the " + getWeekOfMonthStr() + " " + getDayOfWeekStr() + " in " + getMonthStr() + ")";
		}

		@Override
		public boolean matches(AppointmentDetails appt) {
			String[] byDay = appt.getRecurrenceByDay();
			int[] byMonth = appt.getRecurrenceByMonth();
			// Needs both a byDay entry and a month.
			return byDay != null && byDay.length > 0 && byMonth != null && byMonth.length > 0 && matchesFrequency(appt);
		}

		@Override
		public void updateAppointmentByFields(AppointmentDetails appt) {
			// May 10 on a Sunday stores byDay {"2SU"} and byMonth {5}.
			String[] byDay = { getWeekOfMonth() + getDayOfWeekAbbr() };
			appt.setRecurrenceByDay(byDay);
			int[] byMonth = { getMonth() };
			appt.setRecurrenceByMonth(byMonth);
		}

		@Override
		public boolean showThe() {
			return true;
		}

		@Override
		public boolean showOn() {
			return true;
		}

		@Override
		public boolean showIn() {
			return true;
		}
	}
}
