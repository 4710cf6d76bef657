/*
 * Feeds the agenda list with one position per calendar day, counting from midnight today.
 * getDateForIndex and getIndexForDate convert between a position and a date by adding or
 * subtracting whole days from mFirstDay. getView reuses CalendarAgendaDay views and hands each
 * newly created one the same appointment-row cache list, so rows released by one day can be picked
 * up by another.
 */
package com.cyrazo.androidfree.widget;

import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.androidfree.model.Day;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class CalendarAdapterAgenda extends CalendarAdapter {

    private LinkedList<View> mReusableAppointments;

	public CalendarAdapterAgenda(CalendarListView list) {
		super(list, 60, 7);
        mReusableAppointments = new LinkedList<View>();
	}	
	
	
	@Override
	public Calendar getDateForIndex(int index) {
		Calendar temp = (Calendar)mFirstDay.clone();
		temp.add(Calendar.DAY_OF_MONTH, index);
		return temp;
	}

	@Override
	public int getIndexForDate(Date date) {
		return DateUtils.subtractDays(date, mFirstDay.getTime());
	}
	

	@Override
	public void initializeDate() {
		mFirstDay = Calendar.getInstance();
		// Resetting hours, minutes, seconds and milliseconds to zero makes subtractDays count
		// whole days from midnight. The count of 100*365 gives 36500 positions.
		mFirstDay.set(mFirstDay.get(Calendar.YEAR), mFirstDay.get(Calendar.MONTH), mFirstDay.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		mFirstDay.set(Calendar.MILLISECOND, 0);
        // number of days to display, starting from today
        mCount = 100*365;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        CalendarAgendaDay view;
        // A recycled day view already holds the shared cache. Only newly inflated views need it
        // set.
        if (convertView instanceof CalendarAgendaDay) {
            view = (CalendarAgendaDay)convertView;
        } else {
            view = (CalendarAgendaDay)mListView.getListItemView();
            view.setReusableAppointemntCache(mReusableAppointments);
        }
		// The item at position+1 is passed as nextDay, and setDay shows that day in the header
		// when it is not null. The row is marked active when its position equals the list's first
		// visible index.
		view.setDay(getDay(position), (Day)getItem(position+1), position, position==mListView.getFirstVisibleViewIdx());
		// Only the first position, today, hides its shadow.
		view.setShadowVisible(position != 0);
		return view;
	}

	@Override
	public Day getFirstDayForItem(int position) {
		return getDay(position);
	}

	@Override
	public Day getLastDayForItem(int position) {
		return getDay(position);
	}
	
	@Override
	public Object getItem(int position) {
        return getDay(position);
	}
}
