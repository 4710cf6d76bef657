/*
 * Represents one calendar date and the item references on it, serialized to JSON as the date plus
 * an array property. Items are added and removed by id, and items spanning more than one day carry
 * a multiday block with their start day. getId derives a key from the date whose format depends on
 * the birthday flag. That flag must be set before getId is called to take effect, and it is not
 * serialized.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarDay extends Model
{
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date date;

    /**
     * This list is exposed directly by getAppointmentDayInfo, so changes through either path
     * affect the same list.
     */
    private List<CalendarDayItem> mDaysArray = new ArrayList<CalendarDayItem>();
    private boolean mIsBirthdayDay = false;

    public static class CalendarDayItem
    {
        public String id;

        @JsonInclude(value = JsonInclude.Include.NON_NULL)
        public CalendarDayItemMultiday multiday;

        public CalendarDayItem()
        {
            id = "00000000-0000-0000-0000-000000000000";
        }

        public static class CalendarDayItemMultiday
        {
            @JsonInclude(value = JsonInclude.Include.NON_NULL)
            @JsonDeserialize(using = DateOnlyDeserializer.class)
            @JsonSerialize(using = DateOnlySerializer.class)
            public Date startDay;

            @JsonInclude(value = JsonInclude.Include.NON_NULL)
            @JsonDeserialize(using = DateOnlyDeserializer.class)
            @JsonSerialize(using = DateOnlySerializer.class)
            public Date endDay;
        }
    }

    public CalendarDay()
    {
    }

    public CalendarDay(Date day)
    {
        date = day;
    }

    public CalendarDay(Date day, List<CalendarDayItem> array)
    {
        date = day;
        // Keeps the caller's list itself, so later addItem and removeItem calls change that list.
        mDaysArray = array;
    }

    @JsonIgnore
    public void setIsBirthdayDay(boolean isBirthdayDay)
    {
        mIsBirthdayDay = isBirthdayDay;
    }

    @JsonIgnore
    @Override
    public String getId()
    {
        // Birthday days use the month-only format; other days use year and month.
        if (mIsBirthdayDay)
        {
            return DateFormats.monthOnlyWithSpaceToString(date);
        }

        return DateFormats.yearMonthToString(date);
    }

    @JsonProperty("array")
    public List<CalendarDayItem> getAppointmentDayInfo()
    {
        return mDaysArray;
    }

    public void addItem(CalendarItem item)
    {
        CalendarDayItem dayItem = new CalendarDayItem();
        dayItem.id = item.getId();
        // Only items spanning more than one day get a multiday block; its endDay is left null here
        // and so is omitted from JSON.
        if (item.getDateSpan() > 1)
        {
            dayItem.multiday = new CalendarDayItem.CalendarDayItemMultiday();
            dayItem.multiday.startDay = item.getStartDay();
        }

        mDaysArray.add(dayItem);
    }

    public void removeItem(CalendarItem item)
    {
        String itemId = item.getId();
        CalendarDayItem itemToDelete = null;
        for (CalendarDayItem dayItem : mDaysArray)
        {
            // The loop does not stop at a match, so with duplicate ids the last matching entry is
            // removed; an unknown id leaves the list unchanged.
            if (dayItem.id.equals(itemId))
            {
                itemToDelete = dayItem;
            }
        }

        if (itemToDelete != null)
        {
            mDaysArray.remove(itemToDelete);
        }
    }
}
