/*
 * Maps each list row to one week: seven consecutive days counted from mFirstDay, which starts at
 * midnight on the Sunday on or before today and can be moved one day either way. A recycled row
 * view is reused only when it matches the list's days per week and has a valid row height. Every
 * newly inflated row gets the same shared appointment cache.
 */
package com.cyrazo.android.home.calendar.month.view;

import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.data.model.Day;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.android.home.calendar.view.CalendarAdapter;
import com.cyrazo.android.home.calendar.view.CalendarListView;
import com.cyrazo.android.widget.CalendarWeekDayInMonthView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapterMonth extends CalendarAdapter {
	
	public static final int DAYS_IN_WEEK = 7;
	
	private int mShift = 0;
	private final CalendarWeekDayInMonthView.ReusableCalendarItemCache mReusableMonthAppointments = new CalendarWeekDayInMonthView.ReusableCalendarItemCache();

	public CalendarAdapterMonth(CalendarListView listView) {
		super(listView, 9 * DAYS_IN_WEEK, DAYS_IN_WEEK);
	}

	@Override
	public int getIndexForDate(Date date) {
		
		int days = DateUtils.subtractDays(date, mFirstDay.getTime());
		
		// Java integer division truncates toward zero, so without this check a date one to six
		// days before mFirstDay would give 0 and land on the first week; dates before it are
		// rounded down to the earlier row instead, e.g. 1 to 7 days before give -1 and 8 to 14
		// days before give -2.
		if (days < 0) {
			return (days - (DAYS_IN_WEEK - 1)) / DAYS_IN_WEEK;
		}
		return (days / DAYS_IN_WEEK);
	}
	
	@Override
	public int scrollToOffsetAfterLoadPast() {
		// Gives the rows to jump back after past rows load. For example, if mRowsBehindBuffer is
		// 63, then 63 / 7 - 1 is 8.
		return ((mRowsBehindBuffer / DAYS_IN_WEEK) - 1);
	}
	
	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public void initializeDate() {
		mFirstDay = Calendar.getInstance();
		// Subtracts the weekday's distance from Sunday, so a Wednesday (DAY_OF_WEEK 4) moves back
		// three days. Calendar's default lenient mode rolls a day of month of zero or less into
		// the previous month.
		mFirstDay.set(mFirstDay.get(Calendar.YEAR), mFirstDay.get(Calendar.MONTH), 
						mFirstDay.get(Calendar.DAY_OF_MONTH) - (mFirstDay.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY), 0, 0, 0);
		mFirstDay.set(Calendar.MILLISECOND, 0);
		mCount = 36500;
	}

	public int getFirstDayShift() {
		return mShift;
	}
	/**
	 * Keeps the total shift within -1 to 1 and moves mFirstDay by the difference from the current
	 * shift. For example, going from 1 to -1 moves it back two days, and repeating the current
	 * value does nothing.
	 */
	public void setFirstDayShift(int baseWeek) {
		if (baseWeek <= -2 || baseWeek >= 2) {
			// Only allow user to shift by 1 days into past/future
			return;
		}
		int delta = baseWeek - mShift;
		if (delta != 0) {
			mShift = baseWeek;
			mFirstDay.add(Calendar.DAY_OF_MONTH, delta);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CalendarWeekInMonthView weekInMonthView;
		
		// A recycled row is reused only if it has as many day cells as the list shows. A negative
		// row height still replaces it with a freshly inflated row.
		if (convertView instanceof CalendarWeekInMonthView && 
				((CalendarWeekInMonthView) convertView).getDayViewsCount() == mListView.getDaysInWeek()) {
			weekInMonthView = (CalendarWeekInMonthView) convertView;
			if (weekInMonthView.getRowHeight() < 0) {
				weekInMonthView = (CalendarWeekInMonthView) mListView.getListItemView();
				weekInMonthView.setDaysAndAppointmentCache(mReusableMonthAppointments);
			}
		} else {
			weekInMonthView = (CalendarWeekInMonthView) mListView.getListItemView();
			weekInMonthView.setDaysAndAppointmentCache(mReusableMonthAppointments);
		}
		weekInMonthView.setDays(getWeek(position), mListView.getActiveDate());
		return weekInMonthView;
	}

	@Override
	public Day getFirstDayForItem(int position) {
		return getDay(position * DAYS_IN_WEEK);
	}

	@Override
	public Day getLastDayForItem(int position) {
		return getDay(position * DAYS_IN_WEEK + DAYS_IN_WEEK - 1);
	}

	public List<Day> getWeek(int weekNumber) {
		int index = weekNumber * DAYS_IN_WEEK;
		List<Day> weekDays = new ArrayList<Day>();
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			weekDays.add(getDay(index + i));
		}
		return weekDays;
	}

	@Override
	public Object getItem(int position) {
		return getWeek(position);
	}

}
