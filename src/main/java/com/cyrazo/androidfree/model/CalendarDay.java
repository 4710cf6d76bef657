/*
 * Represents one calendar day identified by its date field, with its appointments held in a child
 * array named "array". Appointments are added as copies, and copies that span one or more days get
 * a multiday object carrying their start day.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarDay extends Model.Child {
    protected static final String DATE = "date";
    /**
     * "EEE" gives the abbreviated weekday name in the default locale, for example "Mon".
     */
    private static final SimpleDateFormat sDfDay = new SimpleDateFormat("EEE");

    public CalendarDay(JSONObject copy) {
        super(copy);
    }

    public CalendarDay(Model parent) {
        super(parent);
    }

    public CalendarDay(Model parent, JSONObject copy) {
        super(parent, copy);
    }

    public CalendarDay(Date date) {
        setDate(date);
    }

    @Override
    protected String getIdFieldName() {
        return DATE;
    }

    public JSONArray getAppointmentDayInfo() {
        return getOrCreateChildArray("array");
    }

    public Date getDate() {
        return getDate(DATE);
    }
    
    public String getDateString() {
    	return getString(DATE);
    }

    public String getDayDisplay() {
        return sDfDay.format(getDate());
    }

    public void setDate(Date val) {
        set(DATE, val);
    }

    public void addAppointment(CalendarItem apt) throws JSONException {
        // Copying through the JSON string keeps the stored entry separate from the caller's item.
        CalendarItem copy = new CalendarItem(apt.getJSONString());
        // For a dateSpan of 1 or more, the existing multiday object from the id JSON is reused, or
        // a new one is created, and then startDay is set on it and it is placed on the copy.
        if (copy.getDateSpan() >= 1) {
            JSONObject id = copy.getIdJSONObject();
            JSONObject multiDayInfo = id.has("multiday")
                    ? id.getJSONObject("multiday") : new JSONObject();
            multiDayInfo.put("startDay", copy.getStartDayStr());
            copy.getJSONObject().put("multiday", multiDayInfo);
        }
        addChild("array", copy);
    }

    public void removeAppointment(CalendarItem apt) {
         // The given item is passed as is and not copied, so matching is left to removeChild.
         removeChild("array", apt);
    }

    public boolean isPast() {
        // A day counts as past only if it is before today's midnight, so today itself is never
        // past.
        return getDate().before(DateUtils.truncateToDay(new Date()));
    }
}
