package com.cyrazo.data.model;

import android.content.Context;

import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.DateUtils;

import java.util.Date;
import java.util.List;

public class CalendarSearchDay {
    Date mDate;
    List<CalendarSearchItem> mCalendarItems;

    public CalendarSearchDay(final Date date, final List<CalendarSearchItem> items) {
        mDate = date;
        mCalendarItems = items;
    }

    public Date getDate() {
        return mDate;
    }

    public List<CalendarSearchItem> getCalendarItems() {
        return mCalendarItems;
    }

    /**
     * Treats a null item list as empty.
     */
    public int getSize() {
        return mCalendarItems != null ? mCalendarItems.size() : 0;
    }

    public String getId() {
        // The id is the date in DateFormats' year-month form, which is the same form used for the
        // keys of the days map in CalendarSearchResponse.
        return DateFormats.yearMonthToString(mDate);
    }

    public String getDayOfMonth() {
        // Date.getDate() gives the day of the month, from 1 to 31.
        return mDate.getDate() + "";
    }

    /**
     * Gets the date display to be shown to the user
     *
     * @param context        activity context
     * @param isSelectedDay  flag for determining if the day section header is selected
     * @return  The date display to be shown to the user
     */
    public String getDateDisplay(Context context, boolean isSelectedDay) {
        // Shows the month and day for dates in the current year, and a format that includes the
        // year for other dates. context and isSelectedDay do not affect the result.
        final Date date = getDate();
        if (DateUtils.isCurrentYear(date)) {
           return DateFormats.monthDayOnlyOutputFormatToString(date);
        } else {
           return DateFormats.yearMonthOutputFormatToString(date);
        }
    }

    public String getDayDisplay() {
        return DateFormats.weekdayOnlyShortFormatToString(getDate());
    }

    public boolean isPast() {
        return getDate().before(DateUtils.getToday());
    }



    public boolean isToday() {
        // Equals only when mDate is exactly the Date that DateUtils.getToday() returns, including
        // its time part.
        return getDate().equals(DateUtils.getToday());
    }
}
