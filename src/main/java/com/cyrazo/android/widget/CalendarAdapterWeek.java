package com.cyrazo.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyrazo.android.home.calendar.view.CalendarAdapter;
import com.cyrazo.android.home.calendar.view.CalendarListView;
import com.cyrazo.android.home.calendar.week.view.CalendarWeekViewDay;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * An adapter to provide data to the calendar view.
 */
public class CalendarAdapterWeek extends CalendarAdapter
{
    protected LinkedList<CalendarItemRow> mReusableAppointments;
    public static final int limit = 30;
    private final Context mContext;

    /**
     * Constructs a new instance.
     *
     * @param listView ListView to which the arrays belong
     */
    public CalendarAdapterWeek(final Context context, final CalendarListView listView)
    {
        // Passes values to the base constructor; their meaning is defined there.
        super(listView, 60, 7);

        mContext = context;
        mReusableAppointments = new LinkedList<CalendarItemRow>();
    }

    @Override
    public int getIndexForDate(Date date)
    {
        // No hiding in this view: a position is simply the number of days after the first day.
        return DateUtils.subtractDays(date, mFirstDay.getTime());
    }

    @Override
    public int getCount()
    {
        ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(mContext);
        if (ccp.canAccessFeature(ClientConfiguration.Feature.Suppress30DayTeaser))
        {
            // With the teaser suppressed the whole range is shown; otherwise the count set by the
            // base class limits how far the list scrolls.
            return mCount;
        }
        return m30DayTeaserCount;
    }

    /**
     * Initialize the first day of the calendar
     */
    @Override
    public void initializeDate()
    {
        mFirstDay = Calendar.getInstance();
        int year = mFirstDay.get(Calendar.YEAR);
        int month = mFirstDay.get(Calendar.MONTH);
        int day = mFirstDay.get(Calendar.DAY_OF_MONTH);
        // Time of day is zeroed so day subtraction from mFirstDay counts whole days.
        mFirstDay.set(year, month, day, 0, 0, 0);
        mFirstDay.set(Calendar.MILLISECOND, 0);
        // About one hundred years of days at 365 per year.
        mCount = 36500;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        CalendarWeekViewDay activeView;
        if (convertView instanceof CalendarWeekViewDay)
        {
            activeView = (CalendarWeekViewDay) convertView;
        }
        else
        {
            activeView = (CalendarWeekViewDay) mListView.getListItemView();
            activeView.setReusableAppointmentsCache(mReusableAppointments);
        }

        CalendarAdapter adapter = mListView.getCalendarAdapter();
        // The next day is fetched too so the row can draw what follows; getDay(index + 1) is
        // called even on the last row.
        activeView.setDay(getDay(index), getDay(index+1), index, (index == mListView.getFirstVisibleViewIdx()), adapter, mListView.shouldShowInlineAds());
        return activeView;
    }

    /**
     * Returns the first day associated with a position
     *
     * @param position position in the adapter
     * @return first Day definition
     */
    @Override
    public Day getFirstDayForItem(int position)
    {
        return getDay(position);
    }

    /**
     * Returns the last day associated with a position
     *
     * @param position position in the adapter
     * @return last Day definition
     */
    @Override
    public Day getLastDayForItem(int position)
    {
        return getDay(position);
    }

    @Override
    public Object getItem(int position)
    {
        return getDay(position);
    }
}
