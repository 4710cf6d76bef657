/*
 * An adapter for a month grid in which each list row is a week of seven Days, starting from the
 * Sunday of the current week, optionally shifted by one day either way. The base class works in
 * day offsets; getWeek, getFirstDayForItem and getLastDayForItem map row r to days 7r to 7r + 6
 * through the base getDay. getView reuses a recycled week view only when it has the list's number
 * of days and a row height of zero or more; otherwise it takes a new view from the list and
 * attaches the shared item cache.
 */
package com.cyrazo.androidfree.widget;

import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapterMonth extends CalendarAdapter {
  public static final int DAYS_IN_WEEK = 7;
  private CalendarWeekDayInMonthView.ReusableCalendarItemCache mReusableMonthAppointments;
  private int mShift = 0;

  public CalendarAdapterMonth(CalendarListView list) {
    // 63 days, or 9 weeks, are added when loading the past, and the count grows by 7 days when a
    // read reaches past the end.
    super(list, 63, DAYS_IN_WEEK);
    mReusableMonthAppointments = new CalendarWeekDayInMonthView.ReusableCalendarItemCache();
  }

  /**
   * Example: offset -1 gives (-1 - 6) / 7 = -1, offset -7 gives -1, and offset -8 gives -2.
   */
  public int getIndexForDate(Date date) {
    int days = DateUtils.subtractDays(date, mFirstDay.getTime());

    // days before the first day are rounded down to the earlier week row
    return ((days < 0) ? (days - (DAYS_IN_WEEK - 1)) / DAYS_IN_WEEK : days / DAYS_IN_WEEK);
  }

  public int scrollToOffsetAfterLoadPast() {
    // Works in rows, not days, so 63 / 7 - 1 gives 8.
    return mRowsBehindBuffer / DAYS_IN_WEEK - 1;
  }

  public void initializeDate() {
    mFirstDay = Calendar.getInstance();

    int newCount = MAX_DAYS_AHEAD;

    int monthOffset = mFirstDay.get(Calendar.MONTH);
    int shiftedDay = mFirstDay.get(Calendar.DATE);
    // Calendar numbers Sunday as 1, so Wednesday gives 3.
    int dayOfWeekOffset = mFirstDay.get(Calendar.DAY_OF_WEEK) - 1; // days since Sunday

    // set to the Sunday of this week
    int newDate = shiftedDay - dayOfWeekOffset;

    // now set current day to be offset date
    mFirstDay.set(mFirstDay.get(Calendar.YEAR), monthOffset, newDate, 0, 0, 0);
    mFirstDay.set(Calendar.MILLISECOND, 0);

    mCount = newCount;
  }

  public int getFirstDayShift() {
    return mShift;
  }

  /**
   * Accepts only -1, 0 and 1 and moves mFirstDay by the difference from the current shift, so
   * going from 0 to 1 moves it forward a day and then going to -1 moves it back two.
   */
  public void setFirstDayShift(int shift) {
    if (shift > -2 && shift < 2) {
      int delta = shift - mShift;
      if (delta != 0) {
        mShift = shift;
        mFirstDay.add(Calendar.DAY_OF_MONTH, delta);
      }
    }
  }

  public View getView(int index, View recycledWeekInMonth, ViewGroup parent) {
    // grab a view from the list for our reserved index
    CalendarWeekInMonthView calendarWeekView;

    if ((recycledWeekInMonth instanceof CalendarWeekInMonthView)
        && (((CalendarWeekInMonthView)recycledWeekInMonth).getDayViewsCount() == mListView
                                                                                 .getDaysInWeek())) {
      calendarWeekView = (CalendarWeekInMonthView)recycledWeekInMonth;
      // A recycled view with a negative row height is replaced with a new one.
      if (calendarWeekView.getRowHeight() < 0) {
        calendarWeekView = (CalendarWeekInMonthView)mListView.getListItemView();
        calendarWeekView.setDaysAndAppointmentCache(mReusableMonthAppointments);
      }
    }
    else {
      calendarWeekView = (CalendarWeekInMonthView)mListView.getListItemView();
      calendarWeekView.setDaysAndAppointmentCache(mReusableMonthAppointments);
    }

    // get the week for the index and set its days on the given view
    calendarWeekView.setDays(getWeek(index), mListView.getActiveDate());
    return calendarWeekView;
  }

  public Day getFirstDayForItem(int index) {
    return getDay(index * DAYS_IN_WEEK);
  }

  public Day getLastDayForItem(int index) {
    return getDay((index * DAYS_IN_WEEK) + (DAYS_IN_WEEK - 1));
  }

  public List<Day> getWeek(int index) {

    // Row r starts at day offset 7r.
    int idx = index * DAYS_IN_WEEK;

    List<Day> days = new ArrayList<Day>();
    for (int i = 0; i < DAYS_IN_WEEK; i++) {
      days.add(getDay(idx + i));
    }

    return days;
  }

  public Object getItem(int index) {
    return getWeek(index);
  }
}
