/*
 * Wraps the details JSON of one appointment and reads and writes location, notes, reminder minutes
 * and a recurrence block through the inherited Model path accessors. The rule values (frequency,
 * interval, until day, by-day, by-month-day and by-month) all sit in the entry at index 0 of the
 * rules array, while the text and end day sit directly under recurrence. The parent CalendarItem
 * is used only to supply a start day for the default until day. Appointment reads location, notes,
 * reminder and the whole recurrence object from here when it builds its POST body.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.LogUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDetails extends Model {
    /**
     * The id
     */
    private static final String ID = "id";
    /**
     * The location associated with the appointment
     */
    private static final String LOCATION = "location";
    /**
     * Notes associated with the appointment
     */
    private static final String NOTES = "notes";
    /**
     * Whether the appointment is read-only
     */
    private static final String READ_ONLY = "readOnly";
    /**
     * Reminder info
     */
    private static final String REMINDER = "reminder";
    /**
     * Number of minutes before to remind
     */
    private static final String MINUTES_BEFORE = "minutesBefore";
    /**
     * Tag for nonRoutine
     */
    private static final String NON_ROUTINE = "nonRoutine";
    /**
     * Json tag for the recurrence information
     */
    static final String RECURRENCE = "recurrence";
    /**
     * The date to start the recurrence
     */
    private static final String RECURRENCE_START_DAY = "recurrenceStartDay";
    /**
     * rules info
     */
    private static final String RULES = "rules";
    /**
     * Text description for recurrence
     */
    private static final String TEXT = "text";
    /**
     * frequency value
     */
    private static final String FREQUENCY = "frequency";
    /**
     * Interval value
     */
    private static final String INTERVAL = "interval";
    /**
     * End info
     */
    private static final String END = "end";
    /**
     * End day
     */
    private static final String END_DAY = "endDay";
    /**
     * Until day
     */
    private static final String UNTIL_DAY = "untilDay";
    /**
     * Days of the week on which to recur
     */
    private static final String BY_DAY = "byDay";
    /**
     * Days of the month on which to recur
     */
    private static final String BY_MONTH_DAY = "byMonthDay";
    /**
     * Months of the year on which to recur
     */
    private static final String BY_MONTH = "byMonth";
    /**
     * Parent appointment
     */
    private CalendarItem mParent;

    /**
     * The parent is kept by reference and dereferenced only in getDefaultRecurrenceUntilDay, so it
     * must be non-null whenever that method runs without an until day set.
     */
    public AppointmentDetails(JSONObject copy, CalendarItem parent) {
        super(copy);
        mParent = parent;
    }

    @Override
    protected String getIdFieldName() {
        return ID;
    }

    public String getLocation() {
        return getString(LOCATION);
    }

    public void setLocation(String val) {
        set(LOCATION, val);
    }

    public String getNotes() {
        return getString(NOTES);
    }

    public void setNotes(String val) {
        set(NOTES, val);
    }

    public boolean isReadOnly() {
        return getBoolean(READ_ONLY);
    }

    /**
     * Appointment copies the whole recurrence object into its body only when this is true.
     */
    public boolean isRecurring() {
        return hasValue(RECURRENCE);
    }

    /**
     * Routine means recurring, with the nonRoutine flag inside recurrence not reading as true.
     */
    public boolean isRoutine() {
        return isRecurring() && !isNonRoutine();
    }

    private boolean isNonRoutine() {
        return getBoolean(RECURRENCE, NON_ROUTINE);
    }

    /**
     * Appointment sends a reminder only when this value is zero or more, so a negative result
     * means that no reminder is posted.
     */
    public int getReminderMinutesBefore() {
        return getInt(REMINDER, MINUTES_BEFORE);
    }

    public void setReminderMinutesBefore(int val) {
        set(REMINDER, MINUTES_BEFORE, val);
    }

    /**
     * Removes the whole reminder object, minutes included.
     */
    public void clearReminder() {
        clearField(REMINDER);
    }

    /**
     * Returns null when the field has no value instead of trying to parse it.
     */
    public Date getRecurrenceStartDay() {
        return hasValue(RECURRENCE_START_DAY) ? getDate(RECURRENCE_START_DAY) : null;
    }

    /**
     * Joins the text array with no separator, so ["Every ", "week"] becomes "Every week". If a
     * JSON error occurs, it is logged and null is returned, and any partial text is dropped.
     */
    public String getRecurrenceText() {
        String ret = null;
        if (hasValue(RECURRENCE, TEXT)) {
            JSONArray arr = getOrCreateChildArray(RECURRENCE, TEXT);
            try {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < arr.length(); i++) {
                    text.append(arr.getString(i));
                }
                ret = text.toString();
            } catch(JSONException e) {
                LogUtils.log("model", "problem with JSON", e);
            }
        }
        return ret;
    }

    public int getRecurrenceInterval() {
        // Only the rule at index 0 of rules is read; any later rules are ignored here and by every
        // other rule accessor.
        return getInt(RECURRENCE, RULES, 0, INTERVAL);
    }

    public String getRecurrenceFrequency() {
        return getString(RECURRENCE, RULES, 0, FREQUENCY);
    }

    public void setRecurrenceInterval(int val) {
        set(RECURRENCE, RULES, 0, INTERVAL, val);
    }

    public void setRecurrenceFrequency(String val) {
        set(RECURRENCE, RULES, 0, FREQUENCY, val);
    }

    /**
     * A null date is passed through as null; otherwise the date is formatted with the shared sDf
     * before it is stored in the end object.
     */
    public void setRecurrenceUntilDay(Date val) {
        String date = null;
        if (val != null) {
            date = sDf.format(val);
        }
        set(RECURRENCE, RULES, 0, END, UNTIL_DAY, date);
    }

    public Date getRecurrenceUntilDay() {
        return getDate(RECURRENCE, RULES, 0, END, UNTIL_DAY);
    }
    
    /**
     * The end day lives directly under recurrence, unlike the until day, which sits in the end
     * object of the first rule.
     */
    public Date getRecurrenceEndDay() {
        return getDate(RECURRENCE, END_DAY);
    }

    public String[] getRecurrenceByDay() {
        return getStringArray(RECURRENCE, RULES, 0, BY_DAY);
    }

    public void setRecurrenceByDay(String[] val) {
        set(RECURRENCE, RULES, 0, BY_DAY, val);
    }

    public void setRecurrenceByMonthDay(int[] val) {
        set(RECURRENCE, RULES, 0, BY_MONTH_DAY, val);
    }

    public void setRecurrenceByMonth(int[] val) {
        set(RECURRENCE, RULES, 0, BY_MONTH, val);
    }

    public int[] getRecurrenceByMonthDay() {
        return getIntArray(RECURRENCE, RULES, 0, BY_MONTH_DAY);
    }

    public int[] getRecurrenceByMonth() {
        return getIntArray(RECURRENCE, RULES, 0, BY_MONTH);
    }

    public void clearRecurrence() {
        clearField(RECURRENCE);
    }

    /**
     * Falls back to the parent's start day plus 30 days when no until day is stored. The fallback
     * is only returned and is never written back.
     */
    public Date getDefaultRecurrenceUntilDay() {
        Date ret = getRecurrenceUntilDay();
        if (ret == null) {
            ret = DateUtils.getDatePlusDays(mParent.getStartDay(), 30);
        }
        return ret;
    }
}
