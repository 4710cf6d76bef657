/*
 * Holds one calendar date and the list of item references on it, read and written as JSON with the
 * list under the key "array". addItem and removeItem build or drop list entries from CalendarItem
 * objects, matched by id. The value of getId depends on the flag set through setIsBirthdayDay, so
 * one date gives different ids depending on that flag.
 */
package com.cyrazo.data.model;

import com.cyrazo.data.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CalendarDay extends Model {
    public @JsonDeserialize(using = DateOnlyDeserializer.class) @JsonSerialize(using = DateOnlySerializer.class) Date date;
    /**
     * The two-argument constructor puts its list in place of this one without copying it. A null
     * list makes addItem and removeItem throw.
     */
    private List<CalendarDayItem> mDaysArray = new ArrayList<CalendarDayItem>();
    private boolean mIsBirthdayDay = false;

    public CalendarDay(Date date, List<CalendarDayItem> appts) {
        this.date = date;
        this.mDaysArray = appts;
    }

    public CalendarDay(Date date) {
        this.date = date;
    }

    public CalendarDay() {
    }

    @JsonIgnore
    public void setIsBirthdayDay(boolean isBirthDayDay) {
    	mIsBirthdayDay = isBirthDayDay;
    }

    @JsonIgnore
	@Override
    public String getId() {
    	// The two DateFormats helpers produce different strings, so birthday days and ordinary
    	// days built for the same date get different ids.
    	if (mIsBirthdayDay) {
    		return DateFormats.monthOnlyWithSpaceToString(date);
    	}
    	else {
    		return DateFormats.yearMonthToString(date);
    	}
    }

    @JsonProperty("array")
	public List<CalendarDayItem> getAppointmentDayInfo() {
		return mDaysArray;
	}

    public void addItem(CalendarItem appt) {
        CalendarDayItem dayItem = new CalendarDay.CalendarDayItem();
        dayItem.id = appt.getId();

        // Only items with a span above one day get a multiday block, and only its startDay is set
        // here. A single-day item's multiday stays null and is left out of the JSON by NON_NULL.
        if (appt.getDateSpan() > 1) {
            dayItem.multiday = new CalendarDay.CalendarDayItem.CalendarDayItemMultiday();
            dayItem.multiday.startDay = appt.getStartDay();
        }
        mDaysArray.add(dayItem);
    }

    public void removeItem(CalendarItem appt) {
    	String id = appt.getId();

        CalendarDayItem thingToRemove = null;
        // The loop runs over the whole list and keeps the last entry whose id matches. Each call
        // therefore removes at most one entry, even when the id appears more than once.
        for (CalendarDayItem infoItem : mDaysArray) {
            if (infoItem.id.equals(id)) {
                thingToRemove = infoItem;
            }
        }
        if (thingToRemove != null) {
            mDaysArray.remove(thingToRemove);
        }
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class CalendarDayItem {
        public String id = "00000000-0000-0000-0000-000000000000";
        public CalendarDayItemMultiday multiday;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class CalendarDayItemMultiday {
            public @JsonDeserialize(using = DateOnlyDeserializer.class) @JsonSerialize(using = DateOnlySerializer.class) Date startDay;
            /**
             * addItem never fills endDay, so it stays null and is left out of the JSON unless it
             * is set elsewhere.
             */
            public @JsonDeserialize(using = DateOnlyDeserializer.class) @JsonSerialize(using = DateOnlySerializer.class) Date endDay;
        }
	}
}
