/*
 * Represents one calendar day: a date plus its calendar items, with display helpers that delegate
 * to DateFormats. A null item list marks the day as having no data and is swapped for an empty
 * list, so callers can iterate without null checks and use hasNoData to tell "unknown" from
 * "empty". A Calendar for the date is built lazily and cached per first day of week.
 */
package com.cyrazo.data.model;

import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Day {

	boolean mNoData=false;
	Date mDate;
    List<CalendarItem> mCalendarItems;
    Calendar mCalendar = null;

    public Day(Date date, List<CalendarItem> calendarResult)
    {
        mDate = date;
        mNoData = (calendarResult == null);
        mCalendarItems = mNoData ? new ArrayList<CalendarItem>() : calendarResult;
    }

    public Date getDate()
    {
        return mDate;
    }

    public boolean hasNoData()
    {
        return mNoData;
    }

    public Calendar getCalendar(int desiredFirstDayOfWeek)
    {
        // Rebuilds when the requested first day differs, for example when the cache was built for
        // Calendar.SUNDAY and Calendar.MONDAY is requested. The returned object is the cached one,
        // so a caller that changes it also changes later results.
        if (mCalendar == null || mCalendar.getFirstDayOfWeek() != desiredFirstDayOfWeek)
        {
            mCalendar = Calendar.getInstance();
            mCalendar.setFirstDayOfWeek(desiredFirstDayOfWeek);
            mCalendar.setTime(mDate);
        }

        return mCalendar;
    }

    public List<CalendarItem> getCalendarItems()
    {
        return mCalendarItems;
    }

	/**
	 * Formats only the year and month, so all days of one month share this id.
	 */
	public String getId() { //return month and year of the Day
		return DateFormats.yearMonthToString(mDate);
	}
	
	public String getDayOfMonth() { 
		return mDate.getDate()+"";
	}
	
	public String getDayDisplay() {
		return DateFormats.weekdayOnlyShortFormatToString(getDate());
	}

    public String getFullDayDisplay() {
        return DateFormats.weekdayOnlyFormatToString(getDate());
    }

	public String getMonthDisplay(boolean showAbbreviation, boolean keepUnabbreviated) {
        Date thisDate = getDate();
		
		// keepUnabbreviated forces this branch even for other years. Outside this branch,
		// showAbbreviation is ignored and the month-with-short-year format is used.
		if(DateUtils.isCurrentYear(thisDate) || keepUnabbreviated) {
			if(showAbbreviation) {
				return DateFormats.monthOnlyShortOutputFormatToString(thisDate);
			}
			return DateFormats.monthOnlyOutputFormatToString(thisDate);
		} else {
			return DateFormats.monthShortYearOutputFormatToString(thisDate);
		}
	}

    public CalendarItem getCalendarItemById(String entryId)
    {
        CalendarItem returnItem = null;

        if (mCalendarItems != null)
        {
            for(CalendarItem item : mCalendarItems)
            {
                // Returns the first item whose id equals entryId, or null when none matches.
                if(item.getId().equals(entryId))
                {
                    returnItem = item;
                    break;
                }
            }
        }

        return returnItem;
    }

    public boolean isPast()
    {
        return getDate().before(DateUtils.getToday());
    }

    public boolean isToday()
    {
        // Date equality needs the same millisecond, so this is true only when mDate carries
        // exactly the time that DateUtils.getToday returns.
        return getDate().equals(DateUtils.getToday());
    }
}
