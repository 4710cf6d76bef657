/*
 * CalendarItem is one household calendar entry: an appointment, birthday, to-do or planned meal
 * that Jackson reads from and writes to JSON and that screens edit and display. Its core state is
 * a start day, a day span and start and end times. The time setters keep same-day items ordered,
 * and every setter that touches day, span or time clears the cached start and end Date values so
 * getStartDateTime and getEndDateTime rebuild them. Type-specific detail wrappers share
 * itemDetails and are created lazily on first request. Attendees are stored as member id strings
 * matched against a Household, where an empty list means the whole household.
 */
package com.cyrazo.androidfree.newmodel;

import android.content.Context;
import android.content.res.Resources;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.Time;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarItem extends Model implements EditAttendeesItem
{
    /**
     * The same key names both the getter and the setter for the type, so they map to one JSON
     * property.
     */
    public static final String
            ITEM_TYPE_KEY_NAME = "itemType";

    /**
     * These four strings are left out of the written JSON while they are null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String
            itemVersion,
            itemSource,
            descriptionShort,
            description;
    /**
     * Shared by reference with every detail wrapper built in getAppointmentDetails,
     * getTodoListItemDetails and getPlannedMealItemDetails.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("itemDetails")
    public CalendarItemDetails
            itemDetails;
    /**
     * Holds household member ids, and the JSON name is "householdMembers". An empty list stands
     * for every member in hasAttendeeOrIsAll and getAttendeesWithValidContactInfo.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("householdMembers")
    public ArrayList<String>
            appointmentAttendees;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public ArrayList<Reminder>
            reminders;

    /**
     * The type strings are the exact values written by CalendarItemTypeSerializer and matched by
     * getFromString.
     */
    private static final String
            REMINDER_STATE_SENT = "sent",
            TYPE_STRING_APPOINTMENT = "appointment",
            TYPE_STRING_TODO = "todo",
            TYPE_STRING_PLANNED_MEAL = "planned_meal",
            TYPE_STRING_BIRTHDAY = "birthday";

    private String
            mId;
    /**
     * mStartDateTime and mEndDateTime are caches, rebuilt on demand after clearDateTimes sets them
     * back to null.
     */
    private Date
            mDay,
            mOccurrenceStartDay = null, // selected date in EW occurrence
            mStartDateTime = null,
            mEndDateTime = null;
    private CalendarItemType
            mType;
    private Time
            mStartTime,
            mEndTime;
    /**
     * Number of days from the start day to the end day; 0 means the item starts and ends on the
     * same day.
     */
    private int
            mDateSpan; // days
    /**
     * Holds either an AppointmentDetails or a BirthdayDetails, whichever getAppointmentDetails
     * creates first.
     */
    private AppointmentDetails
            mDetails = null;
    private ToDoDetails
            mToDoDetails = null;
    private PlannedMealDetails
            mPlannedMealDetails = null;

    /**
     * After construction both lists are non-null, which the attendee and reminder methods rely on
     * when they call size() or iterate.
     */
    public CalendarItem() {
        itemDetails = new CalendarItemDetails();
        appointmentAttendees = new ArrayList<String>();
        reminders = new ArrayList<Reminder>();
        setRandomId();
    }

    /**
     * The type is set before initializeDefault so the new item already has a type when its day and
     * times are filled in.
     */
    public CalendarItem(Date day, CalendarItemType type) {
        this();
        setType(type);
        initializeDefault(day);
    }

    /**
     * setStartDay must come first because setEndDay compares against mDay; with start and end on
     * the same day the span becomes 0.
     */
    private void initializeDefault(Date day) {
        setStartDay(day);
        setEndDay(day);
        Time time = new Time();
        time.truncToHour();

        time.addHours(1);
        setStartTime(time);

        // A fresh Time is built here because setStartTime stores the object it is given, so adding
        // hours to that same instance would move the start as well. If a new Time holds the
        // current clock time, at 14:37 this gives a start of 15:00 and an end of 16:00.
        time = new Time();
        time.truncToHour();

        time.addHours(2);
        setEndTime(time);
    }

    @JsonIgnore
    public void setRandomId() {
        // The id is a random UUID string with "-a" appended.
        mId = Model.UUID_GENERATOR.getUUID().toString() + "-a";
    }

    @JsonIgnore
    // selected date while editing occurrence
    public Date getOccurrenceStartDay() { return mOccurrenceStartDay; }

    /**
     * Every setter that changes the day, span or time calls this so the cached Date values cannot
     * go stale.
     */
    private void clearDateTimes() {
        mStartDateTime = null;
        mEndDateTime = null;
    }

    @JsonIgnore(false)
    @Override
    public String getId() { return mId; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public void setId(String id) {
        mId = id;
    }

    @JsonProperty("day")
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date getStartDay() { return mDay; }

    @JsonProperty("day")
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    public void setStartDay(Date day) { setStartDay(day, false); }

    /**
     * The string is parsed by DateFormats.yearMonthFromString and then handled like any other new
     * start day.
     */
    @JsonIgnore
    public void setStartDay(String yearMonth) { setStartDay(DateFormats.yearMonthFromString(yearMonth), false); }

    /**
     * When preserveSelectedDay is true, the occurrence day chosen while editing stays as it was;
     * otherwise it follows the new start day.
     */
    @JsonIgnore
    public void setStartDay(Date day, boolean preserveSelectedDay) {
        mDay = day;
        clearDateTimes();
        if (!preserveSelectedDay) {
            mOccurrenceStartDay = day;
        }
    }

    @JsonIgnore
    public void setSelectedDate(Date date) {
        mOccurrenceStartDay = date;
    }

    /**
     * mDay must already be set. The span is the day difference from DateUtils.subtractDays, so if
     * that counts whole days, a start on the 3rd and an end on the 5th give a span of 2.
     */
    @JsonIgnore
    public void setEndDay(Date endDay) {
        if ( endDay.before( mDay )) {
            /* An end day before the start day isn't a valid range, so the start day
             * is moved to the end day and the span collapses to a single day.
             */
            setStartDay(endDay);
            setDateSpan(0);
        } else {
            setDateSpan( DateUtils.subtractDays( endDay, getStartDay( ) ) );
        }
    }

    /**
     * The end time must be set. The copy matters: when the span is 0, getEndDay returns the mDay
     * object itself, and the setHours calls below would otherwise change the start day.
     */
    @JsonIgnore
    public Date getEndDate() {
        Date eDay = getEndDay();
        Time t = getEndTime();
        Date ret = new Date(eDay.getTime());
        ret.setHours(t.getHours());
        ret.setMinutes(t.getMinutes());
        ret.setSeconds(t.getSeconds());

        return ret;

    }

    /**
     * Example: a span of 2 that is not all-day ends two days after the start. An all-day span of
     * 1, from midnight to the next midnight, drops to 0 and ends on the start day itself, returned
     * as the same Date object.
     */
    @JsonIgnore
    public Date getEndDay() {
        Date ret = getStartDay();
        int numDays = getDateSpan();
        if (isAllDay()) {
            /* This assumes that the AllDay flag makes all the date span day be midnight-based. */
            numDays--;
        }
        if (numDays > 0) {
            ret = DateUtils.getDatePlusDays(ret, numDays);
        }
        return ret;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(ITEM_TYPE_KEY_NAME)
    @JsonSerialize(using = CalendarItemTypeSerializer.class)
    public CalendarItemType getType() { return mType; }

    /**
     * This is the setter used when reading JSON. Any string that is not a known type becomes an
     * appointment.
     */
    @JsonProperty(ITEM_TYPE_KEY_NAME)
    public void setType(String type) {
        mType = CalendarItemType.getFromString(type);
    }

    @JsonIgnore
    public void setType(CalendarItemType type) {
        mType = type;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = TimeSerializer.class)
    public Time getStartTime() { return mStartTime; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = TimeSerializer.class)
    public Time getEndTime() { return mEndTime; }

    /**
     * For same-day items the start and end setters call each other, and this ends after one round.
     * For example, setting a start later than the end calls setEndTime with that start. There the
     * end is no longer after the start, so setStartTime is called with the same value, finds it
     * not after the end, and stops. If Time.after is strict like Date.after, start and end end up
     * equal.
     */
    @JsonDeserialize(using=TimeDeserializer.class)
    public void setStartTime(Time newStartTime) {
        clearDateTimes();
        mStartTime = newStartTime;

        if (getDateSpan() == 0) {
            Time endTime = getEndTime();

            if (newStartTime.after(endTime)) {
                setEndTime(newStartTime);
            }
        }
    }

    /**
     * Setting an end at or before the start on a same-day item moves the start down to the new
     * end, which gives a zero-length item.
     */
    @JsonDeserialize(using=TimeDeserializer.class)
    public void setEndTime(Time newEndTime) {
        clearDateTimes();
        mEndTime = newEndTime;

        if (getDateSpan() == 0) {
            Time startTime = getStartTime();

            if (!newEndTime.after(startTime)) {
                setStartTime(newEndTime);
            }
        }
    }

    @JsonIgnore
    public boolean isAppointment() { return CalendarItemType.CALENDAR_TYPE_APPOINTMENT.equals(getType()); }

    @JsonIgnore
    public boolean isBirthday() { return CalendarItemType.CALENDAR_TYPE_BIRTHDAY.equals(getType()); }

    @JsonIgnore
    public boolean isTodo() { return CalendarItemType.CALENDAR_TYPE_TODO.equals(getType()); }

    @JsonIgnore
    public boolean isMeal() { return CalendarItemType.CALENDAR_TYPE_PLANNED_MEAL.equals(getType()); }

    public int getDateSpan() { return mDateSpan; }

    public void setDateSpan(int dateSpan) {
        clearDateTimes();
        mDateSpan = dateSpan;
    }

    /**
     * Returns 0 when there is no end time. Otherwise Time.getDurationMinutes combines the two
     * times with the day span.
     */
    @JsonIgnore
    public int getDurationMinutes() {
        return (getEndTime() == null) ? 0 : getEndTime().getDurationMinutes(getStartTime(), getDateSpan());
    }

    /**
     * @return read-only, immutable start date + time
     */
    @JsonIgnore
    public Date getStartDateTime() {
        // The start time must be set. The deprecated Date constructor builds the value in the
        // local time zone from mDay's year, month and day plus the start time, and the same
        // instance is returned until a setter clears it.
        if (mStartDateTime == null) {
            mStartDateTime = new Date(mDay.getYear(), mDay.getMonth(), mDay.getDate(),
                mStartTime.getHours(), mStartTime.getMinutes(), mStartTime.getSeconds());
        }

        return mStartDateTime;
    }

    /**
     * @return read-only, immutable end date + time
     */
    @JsonIgnore
    public Date getEndDateTime() {
        // Example: a start on 3 March with a span of 1 and an end time of 10:30 gives 4 March at
        // 10:30.
        if (mEndDateTime == null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime( DateUtils.getDatePlusDays( getStartDay() , getDateSpan() ) );
            Time time = getEndTime();
            // Calendar.HOUR_OF_DAY is the 24-hour field, so the end hour from getEndTime() is set
            // as given, whatever the AM/PM of the start-of-day date. Seconds are left as
            // they were, unlike in getEndDate().
            cal.set( Calendar.HOUR_OF_DAY, time.getHours() );
            cal.set(Calendar.MINUTE, time.getMinutes());

            mEndDateTime = cal.getTime();
        }

        return mEndDateTime;
    }

    @JsonIgnore
    public boolean isAllDay() {
        // Example: a span of 1 with start and end both at midnight is a single all-day item, which
        // getEndDay then reports as ending on its start day.
        Time s = getStartTime();
        Time e = getEndTime();

        // This reads as span >= 1 and either both times null or both midnight. If only one of the
        // two times is null, the item is not all-day.
        return ((getDateSpan() >= 1) && ((s == null && e == null) || (s != null && e != null && s.isMidnight() && e.isMidnight())));
    }

    /**
     * displayDate is taken as the start of a displayed day. The result is true when the item
     * covers that whole day up to the next midnight.
     */
    @JsonIgnore
    private boolean isAllDay(Date displayDate) {
        // This shortcut also avoids getStartDateTime, which needs a start time.
        if ((getDateSpan() >= 1) && (getStartTime() == null)) {
            return true;
        }

        // The displayed day is all-day when the EW item starts before (or on)
        // and end after (or on) the displayed day
        Date nextDay = DateUtils.getDatePlusDays(displayDate, 1); // just to simplify

        Date s = getStartDateTime();
        Date e = getEndDateTime();

        // Example: an item from 3 March 09:00 to 5 March 10:00 is all-day on 4 March, since it
        // starts before 4 March 00:00 and ends after 5 March 00:00. It is not all-day on 3 March,
        // because it starts after that day's midnight.
        return ((s.before(displayDate) || s.equals(displayDate)) &&
                (e.after(nextDay) || e.equals(nextDay)));
    }

    @JsonIgnore
    public String getStartTimeDisplay(Resources resources, boolean is24HourFormat) {
        return getStartTimeDisplay(resources, null, is24HourFormat, false);
    }

    /**
     * Birthdays, to-dos and meals always show a fixed label. Other items show the all-day label,
     * the start time, or null when a week-bar day continues an item that began earlier.
     */
    @JsonIgnore
    public String getStartTimeDisplay(Resources resources, Date displayDate, boolean is24HourFormat, boolean labeledTime) {
        String ret;
        if (isBirthday()) {
            ret = resources.getString(R.string.label_calendar_item_birthday);
        } else if (isTodo()){
            ret = resources.getString(R.string.label_calendar_item_todo);
        } else if (isMeal()) {
            ret = resources.getString(R.string.label_calendar_item_dinner);
        } else {
            // isBeforeStart stays false without a displayDate, so a null result only happens in
            // the week-bar case.
            boolean isAllDay, isBeforeStart = false;
            if (displayDate != null) {
                // displaying in monthly calendar week bar
                isAllDay = isAllDay(displayDate);
                isBeforeStart = getStartDateTime().before(displayDate);
            } else {
                isAllDay = isAllDay();
            }

            if (isAllDay) {
                ret = resources.getString(R.string.label_calendar_item_all_day);
            }else if (isBeforeStart) {
                // continuing item - show just the end time
                ret = null;
            } else {
                // Example: an item from 3 March 09:00 to 4 March 11:00, shown on 4 March, is not
                // all-day there and started earlier, so it gets null above; on 3 March it shows
                // 09:00.
                ret = getStartTime().getDisplayString(is24HourFormat, labeledTime);
            }
        }

        return ret;
    }

    @JsonIgnore
    public String getEndTimeDisplay(boolean is24HourFormat) {
        // All-day items show an empty string; every other item needs an end time here.
        return (isAllDay() ? "" : getEndTime().getDisplayString(is24HourFormat));
    }

    /**
     * displayDate must be non-null. The result is null for zero-length items, for birthdays, and
     * on any day the item runs past.
     */
    @JsonIgnore
    public String getEndTimeDisplay(Date displayDate, boolean is24HourFormat, boolean labeledTime) {
        String ret = null;

        if ((getDurationMinutes() != 0) && !isBirthday()) {
            Date nextDay = DateUtils.getDatePlusDays(displayDate, 1); // just to simplify

            // Find the last day within this EW item that fits on the display date
            Date e = getEndDateTime();
            // Example: an item ending 4 March 11:00 shows nothing on 3 March, because it ends
            // after 4 March 00:00. On 4 March the next midnight is 5 March, so 11:00 is shown.
            if (!(e.after(nextDay) || e.equals(nextDay))) {
                ret = getEndTime().getDisplayString(is24HourFormat, labeledTime);
            }
        }

        return ret;
    }

    /**
     * With no stored ids, the result is the single "all" member when all is true, and an empty
     * list otherwise. Otherwise it walks the household's members, so the result follows household
     * order, ids matching no member are dropped, and a repeated id still adds its member once.
     */
    @Override
    public List<HouseholdMember> getAttendeeSet(Household currentHousehold, boolean all) {
        List<HouseholdMember> attendees = new ArrayList<HouseholdMember>();

        if (appointmentAttendees.size() == 0) {
            if (all) {
                attendees.add(currentHousehold.getAllHouseholdMember());
            } else {
                attendees = new ArrayList<HouseholdMember>(0);
            }
        } else {
            ArrayList<HouseholdMember> members = currentHousehold.getMembers(false);

            for (int i = 0; i < members.size(); i++) {
                HouseholdMember m = members.get(i);
                String mid = m.getId();

                for (int j = 0; j < appointmentAttendees.size(); j++) {
                    if (mid.equals(appointmentAttendees.get(j))) {
                        attendees.add(m);
                        break;
                    }
                }
            }
        }

        return attendees;
    }

    /**
     * Returns the recipient objects from getDefaultMessageRecipients whose ids are in the attendee
     * set, in attendee order.
     */
    public List<HouseholdMember> getAttendeesWithValidContactInfo(boolean includeDeviceNotifications, Context context) {
        HouseholdProvider provider = HouseholdProvider.getInstance(context);
        Household currentHousehold = provider.getHousehold();
        List<HouseholdMember> attendeesWithValidContactInfo = currentHousehold.getDefaultMessageRecipients(context, includeDeviceNotifications);
        List<HouseholdMember> attendeeSet = getAttendeeSet(currentHousehold, false);

        // getAttendeeSet with all false is also empty when none of the stored ids match a current
        // member, so that case falls back to the household too.
        if (attendeeSet.isEmpty()) {
            // default to the whole household
            attendeeSet = currentHousehold.getMembers(false);
        }

        List<HouseholdMember> retVal = new ArrayList<HouseholdMember>();
        for (HouseholdMember attendee : attendeeSet) {
            for (HouseholdMember m : attendeesWithValidContactInfo) {
                if (m.getId().equals(attendee.getId())) {
                    retVal.add(m);
                    break;
                }
            }
        }

        return retVal;
    }

    /**
     * Adding the "all" member to an empty list does nothing, because hasAttendee already reports
     * it present. The list stays empty, which still means everyone.
     */
    @Override
    public void addAttendee(HouseholdMember member) {
        if (!hasAttendee(member)) {
            appointmentAttendees.add(member.getId());
        }
    }

    @JsonIgnore
    @Override
    public boolean hasAttendee(HouseholdMember member) {

        // Short circuit the All Items member if the list is empty
        if (member.isAllMember() && appointmentAttendees.size() == 0) {
            return true;
        } else {
            return appointmentAttendees.contains(member.getId());
        }
    }

    /**
     * Any id counts as an attendee while the list is empty.
     */
    @JsonIgnore
    public boolean hasAttendeeOrIsAll(String memberId) {

        // Short circuit the All Items member if the list is empty
        if (appointmentAttendees.size() == 0) {
            return true;
        } else {
            return appointmentAttendees.contains(memberId);
        }
    }

    /**
     * The ternary's condition is the whole conjunction, so meals, to-dos and items with no
     * itemDetails always report read-only, and only appointments and birthdays read the readOnly
     * flag.
     */
    @JsonIgnore
    public boolean isReadOnly() {
        // todo, meal
        // todo: missing Details - read only already
        return !isMeal() && !isTodo() && itemDetails != null ? itemDetails.readOnly : true;
    }

    /**
     * To-dos and meals get null from getAppointmentDetails, so they always report false here and
     * in isRoutine.
     */
    @JsonIgnore
    public boolean isRecurring() {
        boolean ret = false;
        AppointmentDetails d = getAppointmentDetails(); // for appt, birthday
        if (d != null) {
            ret = d.isRecurring();  // returns false for ToDo
        }
        return ret;
    }

    @JsonIgnore
    public boolean isRoutine() {
        boolean ret = false;
        AppointmentDetails d = getAppointmentDetails(); // for appt, birthday
        if (d != null) {
            ret = d.isRoutine(); // returns false for ToDo
        }
        return ret;
    }

    /**
     * Birthdays and appointments share the one mDetails cache, which is created on the first call
     * for the current type and reused afterwards.
     */
    @JsonIgnore
    public AppointmentDetails getAppointmentDetails() {
        if ( this.isBirthday() ) {
            if (mDetails == null ) {
                mDetails = new BirthdayDetails(this, itemDetails);
            }
        } else if (this.isAppointment()) {
            if (mDetails == null) {
                mDetails = new AppointmentDetails(this, itemDetails);
            }
        } else {
            return null;
        }
        return mDetails;
    }

    @JsonIgnore
    public BirthdayDetails getBirthdayDetails() {
        // Other types get null rather than a failed cast.
        return isBirthday() ? (BirthdayDetails)getAppointmentDetails() : null;
    }

    @JsonIgnore
    public ToDoDetails getTodoListItemDetails() {
        if (!isTodo()) {
            return null;
        }
        if ( mToDoDetails == null) {
            mToDoDetails = new ToDoDetails(this, itemDetails);
        }
        return mToDoDetails;
    }

    @JsonIgnore
    public PlannedMealDetails getPlannedMealItemDetails() {
        if (!isMeal()) {
            return null;
        }
        if (mPlannedMealDetails == null) {
            mPlannedMealDetails = new PlannedMealDetails( this, itemDetails );
        }
        return mPlannedMealDetails;
    }

    /**
     * The previous reminders are replaced entirely. Each new reminder has a null state, so it
     * counts as not sent.
     */
    @JsonIgnore
    public void setRemindersMinutesBefore(int[] remindersMinutesBefore) {
        this.reminders = new ArrayList<Reminder>();

        for (int i = 0; i < remindersMinutesBefore.length; i++) {
            this.reminders.add(new Reminder(remindersMinutesBefore[i]));
        }
    }

    /**
     * Only reminders with a null or empty state count here. A state that is neither empty nor
     * "sent" appears in neither this list nor the sent list.
     */
    @JsonIgnore
    public int[] getRemindersMinutesBeforeNotSent() {
        List<Integer> minutesBefores = new ArrayList<Integer>(0);

        for (CalendarItem.Reminder reminder : reminders) {
            if ((reminder.state == null) || (reminder.state.equals(""))) {
                minutesBefores.add(reminder.minutesBefore);
            }
        }

        int[] minutesBeforesArray = new int[minutesBefores.size()];

        for (int i = 0; i < minutesBeforesArray.length; i++) {
            minutesBeforesArray[i] = minutesBefores.get(i);
        }

        return minutesBeforesArray;
    }

    @JsonIgnore
    public int[] getRemindersMinutesBeforeSent() {
        List<Integer> minutesBefores = new ArrayList<Integer>(0);

        for (CalendarItem.Reminder reminder : reminders) {
            if ((reminder.state != null) && (reminder.state.equals(REMINDER_STATE_SENT))) {
                minutesBefores.add(reminder.minutesBefore);
            }
        }

        int[] minutesBeforesArray = new int[minutesBefores.size()];

        for (int i = 0; i < minutesBeforesArray.length; i++) {
            minutesBeforesArray[i] = minutesBefores.get(i);
        }

        return minutesBeforesArray;
    }

    @JsonIgnore
    public boolean hasReminders() {
        return (reminders != null) && (reminders.size() > 0);
    }

    /**
     * Installs a new empty list rather than clearing the old one.
     */
    public void clearReminders() {
        this.reminders = new ArrayList<Reminder>();
    }

    /**
     * An empty attendee list afterwards reads as the whole household in hasAttendeeOrIsAll and
     * getAttendeesWithValidContactInfo.
     */
    @Override
    public void clearAttendees()
    {
        this.appointmentAttendees = new ArrayList<String>();
    }

    // MODEL OBJECTS

    public enum CalendarItemType {
        CALENDAR_TYPE_APPOINTMENT(TYPE_STRING_APPOINTMENT),
        CALENDAR_TYPE_TODO(TYPE_STRING_TODO),
        CALENDAR_TYPE_PLANNED_MEAL(TYPE_STRING_PLANNED_MEAL),
        CALENDAR_TYPE_BIRTHDAY(TYPE_STRING_BIRTHDAY);

        private String mName;

        CalendarItemType(String name) {
            this.mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }

        /**
         * The argument must be non-null because equals is called on it; anything unmatched,
         * including appointment, falls through to CALENDAR_TYPE_APPOINTMENT.
         */
        public static CalendarItemType getFromString(String string) {
            CalendarItemType ret = CALENDAR_TYPE_APPOINTMENT;
            if (string.equals(TYPE_STRING_TODO)) {
                ret = CALENDAR_TYPE_TODO;
            } else if (string.equals(TYPE_STRING_PLANNED_MEAL)) {
                ret = CALENDAR_TYPE_PLANNED_MEAL;
            } else if (string.equals(TYPE_STRING_BIRTHDAY)) {
                ret = CALENDAR_TYPE_BIRTHDAY;
            }
            return ret;
        }
    }

    /**
     * minutesBefore is always written, while state is omitted from JSON when null, and a null
     * state counts as not sent.
     */
    private static class Reminder {
        public int minutesBefore;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String state;

        private Reminder(int minutesBefore) {
            this.minutesBefore = minutesBefore;
        }

        private Reminder() {
        }
    }

    /**
     * Writes the enum's type string from toString, the same values getFromString reads back.
     */
    public static class CalendarItemTypeSerializer extends JsonSerializer<CalendarItemType> {
        @Override
        public void serialize(CalendarItemType value,
                              JsonGenerator jgen,
                              SerializerProvider provider) throws IOException, JsonProcessingException {
            jgen.writeString(value.toString());
        }
    }

}
