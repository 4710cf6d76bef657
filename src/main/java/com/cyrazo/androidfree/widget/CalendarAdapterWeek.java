/*
 * An adapter in which each list row is one day, starting at today's midnight, with a row index
 * equal to the day offset from mFirstDay. getView reuses a recycled day view or takes a new one
 * from the list view with a shared row cache, and passes the day together with the next one. The
 * base class grows the count or prepends past days when getDay goes out of range.
 */
package com.cyrazo.androidfree.widget;

import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class CalendarAdapterWeek extends CalendarAdapter {
  protected LinkedList<CalendarItemRow> mReusableAppointments;

  public CalendarAdapterWeek(CalendarListView list) {
    // 60 days are added when loading the past, and the count grows by 7 when a read reaches past
    // the end.
    super(list, 60, 7);
    mReusableAppointments = new LinkedList<CalendarItemRow>();
  }

  public int getIndexForDate(Date date) {
    // Negative for dates before the first day; the base getDay handles a negative index by
    // prepending past rows.
    int retVal = DateUtils.subtractDays(date, mFirstDay.getTime());
    return retVal;
  }

  public void initializeDate() {
    mFirstDay = Calendar.getInstance();

    int displayYear = mFirstDay.get(Calendar.YEAR);
    int displayMonth = mFirstDay.get(Calendar.MONTH);
    int displayDay = mFirstDay.get(Calendar.DATE);

    int newCount = MAX_DAYS_AHEAD;

    // Time fields are zeroed so that day differences count from midnight today.
    mFirstDay.set(displayYear, displayMonth, displayDay, 0, 0, 0);
    mFirstDay.set(Calendar.MILLISECOND, 0);

    mCount = newCount;
  }

  public View getView(int index, View recycledView, ViewGroup parent) {
    // grab a view from the list for our reserved index
    CalendarWeekViewDay calendarViewDay;

    if (recycledView instanceof CalendarWeekViewDay) {
      calendarViewDay = (CalendarWeekViewDay)recycledView;
    }
    else {
      calendarViewDay = (CalendarWeekViewDay)mListView.getListItemView();
      calendarViewDay.setReusableAppointmentsCache(mReusableAppointments);
    }

    CalendarAdapter adapter = this.mListView.getCalendarAdapter();

    // get the day for the index and reset the day on the given view
    Day theDay = getDay(index);
    // The following day is passed so the view can draw what runs into it.
    Day nextDay = getDay(index + 1);
    calendarViewDay.setDay(theDay, nextDay, index, index == this.mListView.getFirstVisibleViewIdx(), adapter);

    return calendarViewDay;
  }

  public Day getFirstDayForItem(int index) {
    return getDay(index);
  }

  public Day getLastDayForItem(int index) {
    return getDay(index);
  }

  public Object getItem(int index) {
    return getDay(index);
  }
}
