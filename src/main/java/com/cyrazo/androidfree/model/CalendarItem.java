package com.cyrazo.androidfree.model;

import android.content.res.Resources;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.util.Time;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents anything in the calendar.
 * It may represent an Appointment or a ToDo, depending on
 * whether or not the itemType is "appointment" or "todo".
 * In some cases it may be an item that doesn't conform to either type.
 *
 */
public class CalendarItem extends Model.Child {
    protected static final String ID = "id";
    private static final String DESCRIPTION = "description";
    private static final String DESCRIPTION_SHORT = "descriptionShort";
    private static final String ITEM_SOURCE = "itemSource";
    private static final String ITEM_VERSION = "itemVersion";
    public static final String ITEM_TYPE = "itemType";
    private static final String DAY = "day";
    private static final String START_TIME = "startTime";
    private static final String END_TIME = "endTime";
    private static final String DATE_SPAN = "dateSpan";
    private static final String ITEM_DETAILS = "itemDetails";

    public static final String TYPE_TODO = "todo";
    public static final String TYPE_APPOINTMENT = "appointment";

    /**
     * This is set only through setStartDay, so items loaded from JSON report null until a start
     * day is set.
     */
    private String mOccurrenceStartDay = null;

    public CalendarItem(Model parent) {
        super(parent);
    }

    public CalendarItem(JSONObject obj) {
        super(obj);
    }

    public CalendarItem(Model parent, JSONObject obj) {
        super(parent, obj);      // keep the reference to the parent
    }

    public CalendarItem(String json) {
        super(json);
    }

    // create a new empty object, with all days set to the selected day
    public CalendarItem(Date date, String itemType) {
        super();

        // The type is set first because the details accessors and display code depend on it.
        setType(itemType);

        initializeDefault(date);

        // The defaults set here are not counted as user changes.
        clearChanged();
    }

    private void initializeDefault(Date date) {
        setStartDay(date);
        setEndDay(date);

        // set the start time to the start of the next hour
        Time time = new Time();
        // Truncating and adding an hour gives the next full hour: 10:25 becomes 11:00, with the
        // end at 12:00.
        time.truncToHour();
        time.addHours(1);
        setStartTime(time);

        // set the end time one hour after the start time
        time = new Time();
        time.truncToHour();
        time.addHours(2);
        setEndTime(time);
    }

    @Override
    public void setRandomId() {
        set(getIdFieldName(), UUID.randomUUID().toString() + "-a");
    }

    @Override
    protected String getIdFieldName() {
        return ID;
    }

    /*
    * the start day most recently set on this item
    */
    public String getOccurrenceStartDay() {
        return mOccurrenceStartDay;
    }

    Date mStartDateTime = null;
    Date mEndDateTime = null;
    private void clearDateTimes() {
        mStartDateTime = null;
        mEndDateTime = null;
    }

    public Date getStartDay() {
        return getDate(DAY);
    }

    public String getStartDayStr() {
        return sDf.format(getStartDay());
    }

    public void setStartDay(String date) {
        setDate(DAY, date);
        clearDateTimes();
        // keep track of our start day
        mOccurrenceStartDay = date;
    }

    public void setStartDay(Date date) {
        setStartDay(sDf.format(date));
    }

    // get the Date for the end day
    public Date getEndDay() {
        Date d = getStartDay();
        int daySpan = getDateSpan();
        // An all-day item stores its end as midnight of the day after it ends, so one day is
        // dropped: a two-day vacation has span 2 but ends on the second day.
        if (isAllDay()) daySpan -= 1;      // an all-day event ends at midnight of the following day, so don't count that day
        if (daySpan > 0) d = DateUtils.getDatePlusDays(d, daySpan);
        return d;
    }

    // set the end day as a number of days after the start day
    public void setEndDay(Date date) {
        // An end day before the start moves the start back to that day, so the span can never go
        // negative.
        if (date.before(getStartDay())) {
            // end date is before the start, so clear the span
            setStartDay(date);
            setDateSpan(0);
        }
        else {
            // The span is counted from the start day, so the start must be set before the end;
            // initializeDefault sets both to the same day for a span of 0.
            setDateSpan(DateUtils.subtractDays(date, getStartDay()));
        }
    }

    /**
     * Get end day/time Date
     */
    public Date getEndDate() {

        Date endDay = getEndDay();
        Time time = getEndTime();
        Date rval = new Date(endDay.getTime());
        // The end day keeps its date and takes the clock fields of the end time; milliseconds are
        // left as they were on the day value.
        rval.setHours(time.getHours());
        rval.setMinutes(time.getMinutes());
        rval.setSeconds(time.getSeconds());

        return rval;
    }

    public void setEndDay(String date) {
        try {
            setEndDay(sDf.parse(date));
        } catch (ParseException e) {
            LogUtils.log("model", "problem with setting end day with string", e);
        }
    }

    public String getDescriptionShort() {
        return getString(DESCRIPTION_SHORT);
    }

    public String getDescription() {
        return getString(DESCRIPTION);
    }

    public void setDescription(String description) {
        set(DESCRIPTION, description);
    }

    public int getItemVersion() {
        return getInt(ITEM_VERSION);
    }

    public String getSource() {
        return getString(ITEM_SOURCE);
    }

    private void setType(String type) {
        set(ITEM_TYPE, type);
    }

    public String getType() {
        return getString(ITEM_TYPE);
    }

    /**
     * Start and end times.  (See setDateSpan)
     */
    public Time getStartTime() {
        return getTime(START_TIME);
    }

    public Time getEndTime() {
        return getTime(END_TIME);
    }

    public void setStartTime(Time t) {
        // The cached start and end instants depend on day, span and times, so every setter of
        // these fields clears them.
        clearDateTimes();
        set(START_TIME, t);
        // if same day, make sure the end time is not earlier than the start time
        if (getDateSpan() == 0 && t.after(getEndTime())) {
            setEndTime(t);
        }
    }

    public void setEndTime(Time t) {
        clearDateTimes();
        set(END_TIME, t);
        // if same day, make sure the start time is not later than the end time
        if (getDateSpan() == 0 && !t.after(getStartTime())) {
            setStartTime(t);
        }
    }

    // Date span is the number of days between start date and end date. 0 = start and end on the same day.
    public int getDateSpan() {
        return Math.max(0, getInt(DATE_SPAN));
    }

    public void setDateSpan(int days) {
        clearDateTimes();
        set(DATE_SPAN, days);
    }

    public int getDurationMinutes() {
        return getEndTime() == null ? 0 : getEndTime().getDurationMinutes(getStartTime(), getDateSpan());
    }

    /*
    * getStartDateTime: returns a date that represents this appointment's start time
    */
    public Date getStartDateTime() {
        // This is cached until a start day, time or span setter clears it, so writes made through
        // other paths to those fields leave it stale.
        if (mStartDateTime == null) {
            mStartDateTime = getDateTime(getStartDayStr(), getString(START_TIME));
        }
        return mStartDateTime;
    }

    public Date getEndDateTime() {
        if (mEndDateTime == null) {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            // The end is start day plus the raw span; unlike getEndDay, the all-day correction is
            // not applied here.
            cal.setTime(DateUtils.getDatePlusDays(getStartDay(), getDateSpan()));
            Time time = getEndTime();
            // Calendar.HOUR_OF_DAY is the 24-hour field, so the hour is set as given, whatever the
            // calendar's current AM/PM half.
            cal.set(java.util.Calendar.HOUR_OF_DAY, time.getHours());
            cal.set(java.util.Calendar.MINUTE, time.getMinutes());
            mEndDateTime = cal.getTime();
        }
        return mEndDateTime;
    }

    /**
     * isAllDay: return true if this is an all-day item.  For example, a vacation would be an all-day item
     */
    public boolean isAllDay() {
        Time s = getStartTime();
        Time e = getEndTime();
        // for now, an all-day event is identified by having start and end time set to midnight
        return (getDateSpan() >= 1) && ( // must span at least two days
                (s == null && e == null) ||     // if times are null, it must be all day
                (s != null && e != null && s.isMidnight() && e.isMidnight()));   // if they are set, they must be midnight
    }

    /*
    * check to see if this event is all day on the specified day
    */
    private boolean isAllDay(Date day) {
        // an appointment is all-day on this day if it starts no later than the day and ends no earlier than the next day
        if (getDateSpan() >= 1 && getStartTime() == null) return true;

        Date nextDay = DateUtils.getDatePlusDays(day, 1);
        Date s = getStartDateTime();
        Date e = getEndDateTime();

        // Both bounds are inclusive: an item from midnight to the next midnight is all-day on that
        // day.
        return ((s.before(day) || s.equals(day))
                && (e.after(nextDay) || e.equals(nextDay)));
    }

    /**
     * Get the start time for display.
     */
    public String getStartTimeDisplay(Resources resources, boolean is24Format) {
        String timeDisplay = null;
        if (TYPE_TODO.equals(getType())) {
            timeDisplay = resources.getString(R.string.header_todo);
        }
        else if (isAllDay()) {
            timeDisplay = resources.getString(R.string.message_all_day);
        }
        else {
            timeDisplay = getStartTime().getDisplayString(is24Format);
        }
        return timeDisplay;
    }

    public String getEndTimeDisplay(boolean is24Format) {
        return (isAllDay()) ? "" : getEndTime().getDisplayString(is24Format);
    }

    public String getStartTimeDisplay(Resources resources, Date selectedDate, boolean is24HourFormat, boolean omitAM) {
        String timeDisplay = null;
        if (TYPE_TODO.equals(getType())) {
            timeDisplay = resources.getString(R.string.header_todo);
        }
        else if (isAllDay(selectedDate)) {
            timeDisplay = resources.getString(R.string.message_all_day);
        }
        else {
            Date totalStart = getStartDateTime();
            // A start before the selected day means the item carried over from an earlier day, so
            // the caller gets null instead of a time.
            if (totalStart.before(selectedDate))
                timeDisplay = null;         // don't show a start time if the event started before today
            else
                timeDisplay = getStartTime().getDisplayString(is24HourFormat, omitAM);
        }
        return timeDisplay;
    }

    public String getEndTimeDisplay(Date selectedDate, boolean is24HourFormat, boolean omitAM) {
        String timeDisplay = null;
        // A zero-length item shows no end time.
        if (getDurationMinutes() == 0) {
            timeDisplay = null;
        }
        else {
            Date nextDay = DateUtils.getDatePlusDays(selectedDate, 1);
            Date totalEnd = getEndDateTime();
            // An item running to or past the next midnight ends on a later day, so no end time is
            // shown.
            if (totalEnd.after(nextDay) || totalEnd.equals(nextDay))
                timeDisplay = null;
            else
                timeDisplay = getEndTime().getDisplayString(is24HourFormat, omitAM);
        }
        return timeDisplay;
    }

    // household member getters and setters

    static final String HOUSEHOLD_MEMBERS = "householdMembers";

    public List<HouseholdMember> getAttendeeSet(Household household) {
        // Reading attendees creates an empty array in the JSON when none exists.
        JSONArray arr = getOrCreateChildArray(HOUSEHOLD_MEMBERS);
        return household.getMatchingMembers(arr, true);
    }

    public List<HouseholdMember> getAttendeeSetNoAll(Household household) {
        JSONArray arr = getOrCreateChildArray(HOUSEHOLD_MEMBERS);
        return household.getMatchingMembers(arr, false);
    }

    public void clearAttendeeSet() {
        clearChildArray(HOUSEHOLD_MEMBERS);
    }

    public void addAttendee(HouseholdMember member) {
        // The membership check keeps an attendee id from being added twice.
        if (!hasAttendee(member)) {
            JSONArray arr = getOrCreateChildArray(HOUSEHOLD_MEMBERS);
            arr.put(member.getId());
        }
    }

    public boolean hasAttendee(Model member) {
        JSONArray arr = getOrCreateChildArray(HOUSEHOLD_MEMBERS);
        return member.belongsInParentArray(arr);
    }

    public String getAttendeeDisplay(Resources resource, Household household) {
        List<HouseholdMember> list = getAttendeeSet(household);
        return StringUtils.join(resource, list);
    }

    // The rest of the category is broken out to a separate object
    private AppointmentDetails mApptDetails = null;
    public boolean isReadOnly() {
        AppointmentDetails apptDetails = getAppointmentDetails();
        // Items with no appointment details, such as to-dos, count as read-only.
        return (apptDetails != null) ? apptDetails.isReadOnly() : true;      // read only means there are not details
    }
    public boolean isRecurring() {
        AppointmentDetails apptDetails = getAppointmentDetails();
        return (apptDetails != null) ? apptDetails.isRecurring() : false;
    }
    public boolean isRoutine() {
        AppointmentDetails apptDetails = getAppointmentDetails();
        return (apptDetails != null) ? apptDetails.isRoutine() : false;
    }
    public void setLocation(String location) {
        AppointmentDetails ad = getAppointmentDetails();
        // The location is dropped silently when the item is not an appointment.
        if (ad != null) ad.setLocation(location);
    }

    public AppointmentDetails getAppointmentDetails() {
        // Details exist only for appointments; for other types this returns null.
        if (TYPE_APPOINTMENT.equals(getType())) {
            if (mApptDetails == null) {
                try {
                    JSONObject obj = this.getJSONObject();
                    // The details object is created in the item's JSON on first access, so a later
                    // save will include an empty itemDetails; a JSON error leaves the field null
                    // and the next call tries again.
                    if (obj.has(ITEM_DETAILS)) {
                        mApptDetails = new AppointmentDetails(obj.getJSONObject(ITEM_DETAILS), this);
                    }
                    else {
                        // there is no itemDetails object, so create one
                        JSONObject details = new JSONObject();
                        obj.put(ITEM_DETAILS, details);
                        mApptDetails = new AppointmentDetails(details, this);
                    }
                } catch (JSONException e) {
                    LogUtils.log("model", "problem with JSON", e);
                }
            }
        }
        return mApptDetails;
    }

    // The rest of the category is broken out to a separate object
    private ToDoDetails mToDoDetails = null;
    /**
     * This works the same way as getAppointmentDetails, but only for to-do items.
     */
    public ToDoDetails getTodoListItemDetails() {
        if (TYPE_TODO.equals(getType())) {
            if (mToDoDetails == null) {
                try {
                    JSONObject obj = this.getJSONObject();
                    if (obj.has(ITEM_DETAILS)) {
                        mToDoDetails = new ToDoDetails(obj.getJSONObject(ITEM_DETAILS), this);
                    }
                    else {
                        // there is no itemDetails object, so create one
                        JSONObject details = new JSONObject();
                        obj.put(ITEM_DETAILS, details);
                        mToDoDetails = new ToDoDetails(details, this);
                    }
                } catch (JSONException e) {
                    LogUtils.log("model", "problem with JSON", e);
                }
            }
        }
        return mToDoDetails;
    }



}
