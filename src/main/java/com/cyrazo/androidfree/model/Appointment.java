package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.Time;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class used to simplify the POST of an appointment to the server. Since appointments
 * are stored in a different JSON structure in a CalendarItem, this converts the CalendarItem
 * to the correct JSON structure to POST
 */
public class Appointment extends Model {
    /**
     * The id
     */
    protected static final String ID = "id";
    /**
     * The version of the modified appointment
     */
    private static final String VERSION = "version";
    /**
     * The start date of the appointment
     */
    private static final String START_DAY = "startDay";
    /**
     * The details of the appointment
     */
    private static final String DETAILS = "details";
    /**
     * The reminder info
     */
    private static final String REMINDER = "reminder";
    /**
     * The number of minutes before the scheduled event to send a reminder
     */
    private static final String MINUTES_BEFORE = "minutesBefore";
    /**
     * The subject of the event (i.e. description)
     */
    private static final String SUBJECT = "subject";
    /**
     * The time to start the event
     */
    private static final String START_TIME = "startTime";
    /**
     * The time to end the event
     */
    private static final String END_TIME = "endTime";
    /**
     * The location where the event occurs
     */
    private static final String LOCATION = "location";
    /**
     * Notes associated with the appointment
     */
    private static final String NOTES = "notes";
    /**
     * The json tag for recurrence info
     */
    private static final String RECURRENCE = "recurrence";
    /**
     * Attendees
     */
    private static final String ATTENDEE_SET = "attendeeSet";
    /**
     * The number of days the appointment spans
     */
    private static final String DATE_SPAN = "dateSpan";

    /**
     * Creates a new instance of the Appointment class. This is used to generate a correct
     * JSON string to send to the server. It will convert a CalendarItem to the correct JSON
     * structure expected by the server.
     *
     * @param item the CalendarItem to convert to a JSON string
     * @throws JSONException if there's an error with the JSON structure as it gets built
     */
    public Appointment(CalendarItem item) throws JSONException {
        // set the id
        String id = item.getId();
        // Appointment ids carry a two-character suffix that the server does not expect, so the
        // last two characters are dropped. An id shorter than two characters throws
        // StringIndexOutOfBoundsException.
        id = id.substring(0, id.length() - 2); // remove the suffix for appointment ids
        setId(id);
        // Date span is set before the start and end times because those setters read it to decide
        // whether to keep start and end in order.
        setDateSpan(item.getDateSpan());

        // set the start day
        setStartDay(item.getStartDay());

        // set the version
        setVersion(item.getItemVersion());

        // set the description
        setSubject(item.getDescription());

        // set the start time
        setStartTime(item.getStartTime());

        // set the end time
        setEndTime(item.getEndTime());

        // Attendees are copied from the item's raw JSON only when present. getJSONObject(DETAILS)
        // assumes the earlier setters have already created the details object.
        if (item.getJSONObject().has("householdMembers")) {
            JSONArray householdMembers = item.getJSONObject().getJSONArray("householdMembers");
            if (householdMembers != null) {
                getJSONObject().getJSONObject(DETAILS).put(ATTENDEE_SET, householdMembers);
            }
        }

        // set the other details
        AppointmentDetails details = item.getAppointmentDetails();
        // The caller must supply appointment details; a null result from getAppointmentDetails
        // fails here.
        setLocation(details.getLocation());
        setNotes(details.getNotes());

        // handle the reminder
        if (details.getReminderMinutesBefore() >= 0) {
            setReminderMinutesBefore(details.getReminderMinutesBefore());
        }

        // handle the recurrence
        if (details.isRecurring()) {
            // The recurrence block is passed through as is at the top level, not under details.
            JSONObject recurrence
                    = details.getJSONObject().getJSONObject(AppointmentDetails.RECURRENCE);
            getJSONObject().put(RECURRENCE, recurrence);
        }
    }

    @Override
    protected String getIdFieldName() {
        return ID;
    }

    private void setStartDay(String val) {
        setDate(START_DAY, val);
    }

    private void setStartDay(Date val) {
        setStartDay(sDf.format(val));
    }

    private void setVersion(int val) {
        set(VERSION, val);
    }

    private void setReminderMinutesBefore(int val) {
        set(DETAILS, REMINDER, MINUTES_BEFORE, val);
    }

    private void setSubject(String val) {
        set(DETAILS, SUBJECT, val);
    }

    private Time getStartTime() {
        return getTime(DETAILS, START_TIME);
    }

    /**
     * For a single-day appointment a start later than the end pulls the end up to match. Example:
     * start 10:00, end 09:00 makes the end 10:00.
     */
    private void setStartTime(Time val) {
        set(DETAILS, START_TIME, val);
        if (getDateSpan() == 0 && val.after(getEndTime())) {
            setEndTime(val);
        }
    }

    private void setEndTime(Time val) {
        set(DETAILS, END_TIME, val);
        // For a single-day appointment an end at or before the start pulls the start back to it.
        // The two setters call each other, but after one adjustment start equals end, so the
        // second check is false and the recursion stops.
        if (getDateSpan() == 0 && !val.after(getStartTime())) {
            setStartTime(val);
        }
    }

    private Time getEndTime() {
        return getTime(DETAILS, END_TIME);
    }

    /**
     * Negative spans are clamped to 0, so they are treated as single-day.
     */
    private int getDateSpan() {
        return Math.max(0, getInt(DETAILS, DATE_SPAN));
    }
    
    private void setDateSpan(int val) {
        set(DETAILS, DATE_SPAN, val);
    }

    private void setLocation(String val) {
        set(DETAILS, LOCATION, val);
    }

    private void setNotes(String val) {
        set(DETAILS, NOTES, val);
    }
}
