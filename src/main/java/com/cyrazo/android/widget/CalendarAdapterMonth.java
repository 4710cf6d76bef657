package com.cyrazo.android.widget;

import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.data.model.Day;
import com.cyrazo.data.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter that loads content as needed for arbitrary dates.
 */
public class CalendarAdapterMonth extends CalendarAdapter
{
    /**
     * Number of days in each list row; row index times this gives the index of the row's first
     * day.
     */
    public static final int DAYS_IN_WEEK = 7;
    // TODO: have to be configurable??
    private int mShift = 0;

    /**
     * One cache shared by every week row this adapter creates, so rows reuse the same appointment
     * item views.
     */
    private CalendarWeekDayInMonthView.ReusableCalendarItemCache mReusableMonthAppointments = new CalendarWeekDayInMonthView.ReusableCalendarItemCache();

    public CalendarAdapterMonth(CalendarListView view)
    {
        // TODO: have to be configurable??
        super(view, 9 * 7, DAYS_IN_WEEK);
    }

    @Override
    public int getIndexForDate(Date d)
    {
        // Days between d and the first day; negative for dates before it.
        int daysDiff = DateUtils.subtractDays(d, mFirstDay.getTime());
        // Integer division rounds toward zero, so dates 1 to 6 days before the first day would
        // otherwise map to row 0; dates before the first day are rounded down to the earlier row
        // instead, e.g. 1 to 7 days before give row -1 and 8 to 14 days before give row -2.
        if (daysDiff < 0)
        {
            return (daysDiff - (DAYS_IN_WEEK - 1)) / DAYS_IN_WEEK;
        }
        return daysDiff / DAYS_IN_WEEK;
    }

    @Override
    public int scrollToOffsetAfterLoadPast()
    {
        // Converts the days added in the past into whole rows, less one, so the row after the
        // load-past header stays in view.
        return (mRowsBehindBuffer / DAYS_IN_WEEK) - 1;
    }

    @Override
    public int getCount()
    {
        return mCount;
    }

    @Override
    public void initializeDate()
    {
        mFirstDay = Calendar.getInstance();
        // Goes back DAY_OF_WEEK - 1 days to the first day of the current week at midnight, e.g. a
        // Wednesday (4) goes back 3 days to Sunday. Calendar normalizes a negative day of month
        // into the previous month.
        mFirstDay.set(mFirstDay.get(Calendar.YEAR), mFirstDay.get(Calendar.MONTH), mFirstDay.get(Calendar.DATE) - (mFirstDay.get(Calendar.DAY_OF_WEEK) - 1), 0, 0, 0);
        mFirstDay.set(Calendar.MILLISECOND, 0);
        // Fixed number of days covered by the adapter.
        mCount = 36500;
    }

    public int getFirstDayShift()
    {
        return mShift;
    }

    /**
     * Only -1, 0 and 1 are accepted; other values are ignored. The first day moves by the
     * difference, e.g. going from -1 to 1 moves it 2 days later.
     */
    public void setFirstDayShift(int newShift)
    {
        // make sure the new shift is valid
        if (newShift > -2 && newShift < 2)
        {
            final int deltaShift = newShift - mShift;
            if (deltaShift != 0)
            {
                mShift = newShift;
                mFirstDay.add(Calendar.DATE, deltaShift);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // re-use existing view (e.g. if resuming activity)
        CalendarWeekInMonthView view;
        // A recycled row is reused only if its day count matches the current days per week and it
        // already has a row height; otherwise a new row is inflated.
        if (convertView instanceof CalendarWeekInMonthView)
        {
            view = (CalendarWeekInMonthView)convertView;
            if (view.getDayViewsCount() != mListView.getDaysInWeek())
            {
                view = (CalendarWeekInMonthView)mListView.getListItemView();
                view.setDaysAndAppointmentCache(mReusableMonthAppointments);
            }
            else if (view.getRowHeight() < 0)
            {
                // re-set row height in case we didn't have it first time
                // around
                view = (CalendarWeekInMonthView)mListView.getListItemView();
                view.setDaysAndAppointmentCache(mReusableMonthAppointments);
            }
        }
        else
        {
            view = (CalendarWeekInMonthView)mListView.getListItemView();
            view.setDaysAndAppointmentCache(mReusableMonthAppointments);
        }

        // set up data for the new view
        List<Day> week = getWeek(position);
        view.setDays(week, mListView.getActiveDate());
        return view;
    }

    @Override
    public Day getFirstDayForItem(int position)
    {
        return getDay(position * DAYS_IN_WEEK);
    }

    @Override
    public Day getLastDayForItem(int position)
    {
        return getDay(position * DAYS_IN_WEEK + DAYS_IN_WEEK - 1);
    }

    public List<Day> getWeek(int index)
    {
        // Week rows hold 7 days each, so row 3 starts at day index 21.
        int firstDayIndex = index * DAYS_IN_WEEK;
        List<Day> week = new ArrayList<Day>();
        for (int i = 0; i < DAYS_IN_WEEK; i++)
        {
            week.add(getDay(i + firstDayIndex));
        }
        return week;
    }

    @Override
    public Object getItem(int index)
    {
        return getWeek(index);
    }
}
