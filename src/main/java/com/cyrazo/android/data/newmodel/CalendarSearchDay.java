/*
 * Groups the search results for one date and formats that date for list display, with null-safe
 * counting of its items.
 */
package com.cyrazo.android.data.newmodel;

import android.content.Context;

import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.DateUtils;

import java.util.Date;
import java.util.List;

public class CalendarSearchDay
{
    Date mDate;
    List<CalendarSearchItem> mCalendarItems;

    public CalendarSearchDay(Date date, List<CalendarSearchItem> calendarItems)
    {
        mDate = date;
        mCalendarItems = calendarItems;
    }

    public Date getDate()
    {
        return mDate;
    }

    public List<CalendarSearchItem> getCalendarItems()
    {
        return mCalendarItems;
    }

    public int getSize()
    {
        int size = 0;
        if (mCalendarItems != null)
        {
            size = mCalendarItems.size();
        }

        return size;
    }

    public String getId()
    {
        // The id comes from DateFormats.yearMonthToString of the date, not from any item.
        return DateFormats.yearMonthToString(mDate);
    }

    public String getDayOfMonth()
    {
        // Day of month from Date.getDate; the 7th gives "7".
        return "" + mDate.getDate();
    }

    public String getDateDisplay(Context context, boolean appointment)
    {
        String dateStr;
        Date date = getDate();

        // Dates in the current year use the month-and-day format; any other year uses the
        // yearMonth output format.
        if (DateUtils.isCurrentYear(date))
        {
            dateStr = DateFormats.monthDayOnlyOutputFormatToString(date);
        }
        else
        {
            dateStr = DateFormats.yearMonthOutputFormatToString(date);
        }

        return dateStr;
    }

    public String getDayDisplay()
    {
        return DateFormats.weekdayOnlyShortFormatToString(getDate());
    }

    public boolean isPast()
    {
        return getDate().before(DateUtils.getToday());
    }

    public boolean isToday()
    {
        // Date.equals compares exact millisecond values, so this holds only when mDate is the same
        // instant that DateUtils.getToday returns.
        return getDate().equals(DateUtils.getToday());
    }

}
