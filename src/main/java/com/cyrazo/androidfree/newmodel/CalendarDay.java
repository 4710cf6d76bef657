/*
 * Models one calendar day for JSON as a date plus a list of entries, each holding an item's ID
 * and, for items spanning several days, its start day. addItem and removeItem keep that list in
 * step with calendar items. getId picks its date format from the birthday flag.
 */
package com.cyrazo.androidfree.newmodel;

import com.cyrazo.androidfree.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarDay extends Model {


    /**
     * Only getId reads this flag, and it is never serialized, so a deserialized day is false until
     * setIsBirthdayDay is called.
     */
    private boolean mIsBirthdayDay = false;
    private List<CalendarDayItem> mDaysArray = new ArrayList<CalendarDayItem>();

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date date;

    public CalendarDay() {
    }

    public CalendarDay(Date day) {
        date = day;
    }

    /**
     * The list is kept by reference, so addItem and removeItem also change the caller's list.
     */
    public CalendarDay(Date day, List<CalendarDayItem> items) {
        date = day;
        mDaysArray = items;
    }

    @JsonIgnore
    public void setIsBirthdayDay(boolean isBirthdayDay) {
        mIsBirthdayDay = isBirthdayDay;
    }

    @Override
    @JsonIgnore
    public String getId() {
        // Birthday days use the month-only format of date, and other days use the year-month
        // format.
        return mIsBirthdayDay ? DateFormats.monthOnlyWithSpaceToString(date)
                : DateFormats.yearMonthToString(date);
    }

    // Getter for the array of day items, serialized as "array".
    @JsonProperty("array")
    public List<CalendarDayItem> getAppointmentDayInfo() {
        return mDaysArray;
    }

    // Add an item to the appointment days array.
    public void addItem(CalendarItem item) {

        CalendarDayItem newItem = new CalendarDayItem();
        newItem.id = item.getId();
        // Only items spanning two or more days get a multiday block, and only its startDay is set;
        // endDay stays null, so the JSON omits it.
        if (item.getDateSpan() > 1) {
            newItem.multiday = new CalendarDayItem.CalendarDayItemMultiday();
            newItem.multiday.startDay = item.getStartDay();
        }

        mDaysArray.add(newItem);
    }

    // Remove an item from the appointment days array.
    public void removeItem(CalendarItem item) {

        String id = item.getId();

        // Find day containing this item and remove it from array.
        CalendarDayItem itemToRemove = null;
        // Keeps the last entry whose ID matches, so one call removes at most one entry even if the
        // ID repeats; an unmatched ID changes nothing.
        for (CalendarDayItem dayItem: mDaysArray) {
            if (dayItem.id.equals(id)) {
                itemToRemove = dayItem;
            }
        }

        if (itemToRemove != null) {
            mDaysArray.remove(itemToRemove);
        }
    }

    public static class CalendarDayItem {
        public String id;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public CalendarDayItemMultiday multiday;

        public static class CalendarDayItemMultiday {

            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonDeserialize(using = DateOnlyDeserializer.class)
            @JsonSerialize(using = DateOnlySerializer.class)
            public Date startDay;
            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonDeserialize(using = DateOnlyDeserializer.class)
            @JsonSerialize(using = DateOnlySerializer.class)
            public Date endDay;
        }

        /**
         * Default ID, used until one is assigned, as addItem does.
         */
        public CalendarDayItem() {
            id = "00000000-0000-0000-0000-000000000000";
        }
    }
}
