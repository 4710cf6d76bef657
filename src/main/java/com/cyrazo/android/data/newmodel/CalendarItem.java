/*
 * Models one calendar entry (appointment, to-do, planned meal or birthday) that Jackson maps to
 * and from JSON. It stores a start day, a day span and optional start and end times instead of
 * absolute end timestamps. Full start and end date-times are derived on demand and cached, and
 * every setter that changes the day, span or times clears that cache. Typed detail wrappers are
 * built lazily from itemDetails according to the item type. Attendees are kept as member IDs,
 * where an empty list means everyone, and are resolved against AccountPersonProvider. Reminders
 * are flagged sent or not sent by their state string.
 */
package com.cyrazo.android.data.newmodel;

import android.content.Context;
import android.content.res.Resources;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.home.calendar.threeday.enums.DurationType;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.Time;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: present a calendar item
 */
@SuppressWarnings({"Convert2Diamond", "WeakerAccess", "unused", "SpellCheckingInspection"})
public class CalendarItem extends Model implements EditAttendeesItem
{
    // NOTE: enum values match data model
    public enum CalendarItemType
    {
        /**
         * Each constant holds the string written as itemType; CalendarItemTypeSerializer emits it
         * through toString.
         */
        CALENDAR_TYPE_APPOINTMENT(TYPE_STRING_APPOINTMENT),
        CALENDAR_TYPE_TODO(TYPE_STRING_TODO),
        CALENDAR_TYPE_PLANNED_MEAL(TYPE_STRING_PLANNED_MEAL),
        CALENDAR_TYPE_BIRTHDAY(TYPE_STRING_BIRTHDAY);

        private final String mName;

        CalendarItemType(String name)
        {
            mName = name;
        }

        @Override
        public String toString()
        {
            return mName;
        }

        /**
         * Any unrecognised name falls back to appointment, so "event" yields
         * CALENDAR_TYPE_APPOINTMENT; a null name throws NullPointerException from the string
         * switch.
         */
        public static CalendarItemType getFromString(final String typeName)
        {
            switch (typeName)
            {
                case TYPE_STRING_APPOINTMENT:
                    return CalendarItemType.CALENDAR_TYPE_APPOINTMENT;
                case TYPE_STRING_TODO:
                    return CalendarItemType.CALENDAR_TYPE_TODO;
                case TYPE_STRING_PLANNED_MEAL:
                    return CalendarItemType.CALENDAR_TYPE_PLANNED_MEAL;
                case TYPE_STRING_BIRTHDAY:
                    return CalendarItemType.CALENDAR_TYPE_BIRTHDAY;
                default:
                    return CalendarItemType.CALENDAR_TYPE_APPOINTMENT;
            }
        }
    }

    // Public so the JSON key can be shared by both getType and setType annotations.
    public static final String ITEM_TYPE_KEY_NAME = "itemType";
    private static final String TYPE_STRING_TODO = "todo";
    private static final String TYPE_STRING_APPOINTMENT = "appointment";
    private static final String TYPE_STRING_PLANNED_MEAL = "meal";
    private static final String TYPE_STRING_BIRTHDAY = "birthday";
    // Only a state exactly equal to this string counts as sent in getRemindersMinutesBeforeSent.
    private static final String REMINDER_STATE_SENT = "sent";

    private CalendarItemType mType;
    private String mId;

    // Number of days from the start day to the end day, 0 for a same-day item; NON_DEFAULT leaves
    // 0 out of the JSON.
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("dateSpan")
    private int mDateSpan;
    // Read and written as the "day" property through getStartDay and setStartDay.
    private Date mDay;

    @JsonProperty("startTime")
    private Time mStartTime;
    @JsonProperty("endTime")
    private Time mEndTime;

    // Follows mDay unless setStartDay is told to preserve it, and setSelectedDate can set it
    // alone.
    private Date mOccurrenceStartDay = null;  // occurrence date for recurring item
    private Date mStartDateTime = null;  // cached value, do not persist
    private Date mEndDateTime = null;  // cached value, do not persist
    // Holds either AppointmentDetails or BirthdayDetails, created by getAppointmentDetails.
    private AppointmentDetails mDetails = null; // cached value, do not persist
    private ToDoDetails mToDoDetails = null; // cached value, do not persist
    private PlannedMealDetails mPlannedMealDetails = null; // cached value, do not persist

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String description;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String itemSource;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public int itemVersion;

    //Item Details
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("itemDetails")
    public CalendarItemDetails itemDetails = new CalendarItemDetails();

    // Attendees
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("householdMembers")
    public ArrayList<String> appointmentAttendees = new ArrayList<String>();

    // Serialized as-is; each entry's state decides whether it is reported as sent or unsent.
    public ArrayList<Reminder> reminders = new ArrayList<Reminder>();
    // Filled only by populateAttendees and kept out of JSON; appointmentAttendees is the persisted
    // form.
    @JsonIgnore
    private ArrayList<HouseholdMember> mAttendees = new ArrayList<HouseholdMember>();

    /**
     * Default constructor for Jackson
     */
    public CalendarItem()
    {
        super();
        // Every instance gets a fresh ID here; when Jackson reads an "id" through setId, that
        // value replaces it.
        setRandomId();
    }

    public CalendarItem(final Date day, final CalendarItemType type) {
        super();
        setRandomId();

        setType(type);
        // The type is set first, then the start and end days and default times.
        initializeDefault(day);
    }

    private void initializeDefault(final Date day) {
        // setStartDay must run before setEndDay, which compares against mDay; passing the same day
        // gives a span of 0.
        setStartDay(day);
        setEndDay(day);
        resetDefaultTimes();
    }

    @JsonIgnore
    public void setRandomId() {
        String uuid = UUID_GENERATOR.getUUID().toString();
        // The item ID is the UUID with a "-a" suffix.
        mId = uuid + "-a";

        // details keep the plain UUID, without the item suffix
        if (mDetails != null) {
            mDetails.mDetails.setId(uuid);
        }
    }

    @JsonIgnore
    public void resetDefaultTimes() {
        // Both times are truncated to the hour; start adds one hour and end adds two, so the
        // default length is one hour, e.g. a truncated hour of 9:00 gives 10:00 to 11:00.
        Time startTime = new Time();
        startTime.truncToHour();
        startTime.addHours(1);
        setStartTime(startTime);
        Time endTime = new Time();
        endTime.truncToHour();
        endTime.addHours(2); // +2hrs by default
        setEndTime(endTime);
    }

    @JsonIgnore
    public Date getOccurrenceStartDay() {
        return mOccurrenceStartDay;
    }

    private void clearDateTimes()
    {
        // Called by every setter of day, span, start time and end time so the next
        // getStartDateTime or getEndDateTime recomputes from current fields.
        mStartDateTime = null;
        mEndDateTime = null;
    }

    @JsonIgnore(false)
    @Override
    public String getId() {
        return mId;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public void setId(final String id) {
        mId = id;
    }

    @JsonProperty("day")
    @JsonSerialize(using = Model.DateOnlySerializer.class)
    public Date getStartDay()
    {
        return mDay;
    }

    @JsonProperty("day")
    @JsonDeserialize(using = Model.DateOnlyDeserializer.class)
    public void setStartDay(final Date day)
    {
        // The JSON path always resets the occurrence day to the new start day.
        setStartDay(day, false);
    }

    @JsonIgnore
    public void setStartDay(final String day) {
        // Parses through DateFormats.yearMonthFromString and then behaves like the Date overload.
        Date date = DateFormats.yearMonthFromString(day);
        setStartDay(date, false);
    }

    @JsonIgnore
    public void setStartDay(final Date day, final boolean preserveOccurrenceStartDay)
    {
        mDay = day;
        clearDateTimes();
        // Passing true moves mDay while keeping the occurrence day already recorded.
        if (!preserveOccurrenceStartDay) {
            mOccurrenceStartDay = day;
        }
    }

    @JsonIgnore
    public void setSelectedDate(final Date day) {
        mOccurrenceStartDay = day;
    }

    @JsonIgnore
    public void setEndDay(final Date day) {
        // An end day earlier than the start collapses the item to a single day on that end day,
        // e.g. start on the 10th and end on the 8th yields start on the 8th with span 0.
        if (day.before(mDay))
        {
            setStartDay(day);
            setDateSpan(0);
        }
        else
        {
            // Otherwise the span is DateUtils.subtractDays(day, startDay).
            setDateSpan(DateUtils.subtractDays(day, getStartDay()));
        }
    }

    @JsonIgnore
    public Date getEndDate() {
        Date date = getEndDay();
        Time time = getEndTime();

        // A new Date is built because getEndDay returns mDay itself when no days are added, and
        // setting hours on it would alter the start day.
        Date endDate = new Date(date.getTime());
        endDate.setHours(time.getHours());
        endDate.setMinutes(time.getMinutes());
        endDate.setSeconds(time.getSeconds());

        return endDate;
    }

    @JsonIgnore
    public Date getEndDayV2() {
        Date date = getStartDay();
        int span = getDateSpan();

        // Adds the full span with no all-day adjustment, so an all-day item on the 10th with span
        // 1 gives the 11th here but the 10th from getEndDay.
        return span > 0 ? DateUtils.getDatePlusDays(date, span) : date;
    }

    // This returns the inclusive end day (for multi-day events, this is the last day of the event)
    @JsonIgnore
    public Date getEndDay() {
        Date date = getStartDay();
        int span = getDateSpan();

        boolean allDay = this.isAllDay();

        // An all-day item runs to midnight after its last day, so one day is dropped from the span
        // to get the inclusive last day.
        if (allDay)
        {
            span--;
        }

        if (span > 0) {
            date = DateUtils.getDatePlusDays(date, span);
        }
        return date;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(ITEM_TYPE_KEY_NAME)
    @JsonSerialize(using = CalendarItemTypeSerializer.class)
    public CalendarItemType getType()
    {
        // Serialized under itemType as the type string.
        return mType;
    }

    @JsonProperty(ITEM_TYPE_KEY_NAME)
    public void setType(final String itemTypeString)
    {
        // Used by Jackson when reading the itemType string.
        mType = CalendarItemType.getFromString(itemTypeString);
    }

    @JsonIgnore
    public void setType(final CalendarItemType type) {
        mType = type;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = Model.TimeSerializer.class)
    public Time getStartTime()
    {
        return mStartTime;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = Model.TimeSerializer.class)
    public Time getEndTime()
    {
        return mEndTime;
    }

    @JsonDeserialize(using = Model.TimeDeserializer.class)
    public void setStartTime(Time startTime)
    {
        clearDateTimes();
        // The cache is cleared first so a stale date-time is never returned after the change.
        mStartTime = startTime;
    }

    @JsonDeserialize(using = Model.TimeDeserializer.class)
    public void setEndTime(Time endTime)
    {
        clearDateTimes();
        mEndTime = endTime;
    }

    @JsonIgnore
    public boolean isAppointment() {
        return CalendarItemType.CALENDAR_TYPE_APPOINTMENT.equals(getType());
    }

    @JsonIgnore
    public boolean isBirthday() {
        return CalendarItemType.CALENDAR_TYPE_BIRTHDAY.equals(getType());
    }

    @JsonIgnore
    public boolean isTodo() {
        return CalendarItemType.CALENDAR_TYPE_TODO.equals(getType());
    }

    @JsonIgnore
    public boolean isMeal() {
        return CalendarItemType.CALENDAR_TYPE_PLANNED_MEAL.equals(getType());
    }

    public int getDateSpan()
    {
        return mDateSpan;
    }

    public void setDateSpan(int dateSpan)
    {
        clearDateTimes();
        mDateSpan = dateSpan;
    }

    @JsonIgnore
    public int getDurationMinutes()
    {
        if (getEndTime() == null)
        {
            // With no end time the item has no length; otherwise the computation is delegated to
            // Time with the start time and span.
            return 0;
        }

        return getEndTime().getDurationMinutes(getStartTime(), getDateSpan());
    }

    @JsonIgnore
    public int durationOnDateInMinutes(final Date date) {
        // Returns how many of the item's minutes fall on the given date, which must be a midnight
        // value because it is compared by equals with a truncated start.
        if (date == null) {
            return 0;
        }

        final Date startDateTime = getStartDateTime();
        if (startDateTime == null) {
            return 0;
        }

        final Date endDateTime = getEndDateTime();
        if (endDateTime == null) {
            return 0;
        }

        // Midnight of the following day bounds the date from above.
        Date nextDay = DateUtils.getDatePlusDays(date, 1);

        // Starting on the date: the whole duration if it ends before the next midnight, otherwise
        // from the start time to midnight, counted as a one-day span ending at 00:00.
        if (DateUtils.truncateToDay(startDateTime).equals(date)) {
            if (endDateTime.before(nextDay)) {
                return getDurationMinutes();
            } else {
                return new Time(0, 0).getDurationMinutes(getStartTime(), 1);
            }
        } else if (startDateTime.before(date) && endDateTime.after(date)) {
            if (endDateTime.before(nextDay)) {
                return getEndTime().getDurationMinutes(new Time(0, 0), 0);
            } else {
                return new Time(0, 0).getDurationMinutes(new Time(0, 0), 1);
            }
        }

        // Items that neither start on nor overlap the date contribute nothing.
        return 0;
    }

    @JsonIgnore
    public int getDurationHours()
    {
        Time startTime = getStartTime();
        Time endTime = getEndTime();
        // Either time missing means no measurable length.
        if (startTime == null || endTime == null)
        {
            return 0;
        }
        return getEndTime().getDurationHours(getStartTime(), getDateSpan());
    }

    @JsonIgnore
    public Date getStartDateTime()
    {
        // return cached value
        if (mStartDateTime != null)
        {
            return mStartDateTime;
        }

        // create new
        mStartDateTime = new Date(mDay.getYear(), mDay.getMonth(), mDay.getDate(),
                mStartTime.getHours(), mStartTime.getMinutes(), mStartTime.getSeconds());
        return mStartDateTime;
    }

    @JsonIgnore
    public Date getEndDateTime() {
        // return cached value
        if (mEndDateTime != null) {
            return mEndDateTime;
        }

        // create new
        Calendar calendar = Calendar.getInstance();
        // The end date-time is the start day plus the span, e.g. start on the 10th with span 1 and
        // end 00:00 gives the 11th at 00:00.
        calendar.setTime(DateUtils.getDatePlusDays(getStartDay(), getDateSpan()));

        Time time = getEndTime();
        // Only hour and minute are set, so seconds and milliseconds stay as in the shifted start
        // day.
        calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
        calendar.set(Calendar.MINUTE, time.getMinutes());

        mEndDateTime = calendar.getTime();

        return mEndDateTime;
    }

    @JsonIgnore
    public boolean isMultiDay()
    {
        // A one-day span that runs midnight to midnight counts as a single day, while a one-day
        // span such as 22:00 to 02:00 counts as multi-day.
        return (getDateSpan() > 1  // regular multiday
                || (getDateSpan() == 1 && !isAllDay()));  // one day span that is not midnight through midnight
    }

    @JsonIgnore
    public boolean isAllDay() {
        Time startTime = getStartTime();
        Time endTime = getEndTime();
        // A span of 0 is never all-day; with a span of at least one, both times must be missing or
        // both midnight.
        return getDateSpan() >= 1  // spans at least one day
                && ((startTime == null && endTime == null)  // this is true of birthdays and possible other items
                || (startTime != null && endTime != null && startTime.isMidnight() && endTime.isMidnight()));
    }

    @JsonIgnore
    public boolean isAllDay(final Date day) {
        // Items spanning a day with no start time are treated as all-day on any date.
        if (getDateSpan() >= 1 && getStartTime() == null) {
            return true;
        }

        Date nextDay = DateUtils.getDatePlusDays(day, 1);
        Date startTime = getStartDateTime();
        Date endTime = getEndDateTime();

        // True when the item covers the date's midnight through the next midnight, both ends
        // inclusive, e.g. 9th 20:00 to 11th 08:00 is all-day on the 10th but not on the 9th or
        // 11th.
        return (startTime.before(day) || startTime.equals(day)) && (endTime.after(nextDay) || endTime.equals(nextDay));
    }

    @JsonIgnore
    public boolean isLongerThanThreshold(Date day, int hours)
    {
        if (day == null)
        {
            return false;
        }
        final Date startDateTime = getStartDateTime();
        final Date endDateTime = getEndDateTime();
        boolean result = false;

        // The whole item's length is measured, not just the part on the day, but only items that
        // touch the day are considered, e.g. 9th 20:00 to 10th 08:00 is 12 hours, so a threshold
        // of 10 returns true on the 10th.
        if (startDateTime != null && endDateTime != null && durationOnDateInMinutes(day) > 0)
        {
            // milliseconds per hour
            double durationHours = (endDateTime.getTime() - startDateTime.getTime()) / 3600000.0;

            result = (durationHours > hours);
        }

        return result;
    }

    @JsonIgnore
    public String getAllDayDescription(final boolean use24HourClock, final Date date) {
        String text = description;

        // The start time is prepended to the description only on the first day and only when it is
        // not midnight.
        if (daysAfterStartDate(date) == 0) {
            Time time = getStartTime();

            if (!time.isMidnight()) {
                text = time.getDisplayString(use24HourClock, false, false) + " " + text;
            }
        }

        return text;
    }

    // Returns item child to use for positioning on calendar
    @JsonIgnore
    public DurationType getDateType(Date date, boolean doYouHaveWeek7Rule) {
        // The date must be a midnight value since it is compared by equals with the truncated
        // start.
        Date startDay = DateUtils.truncateToDay(getStartDateTime());
        // Strictly after the next midnight, so an item ending exactly at the next midnight counts
        // as ending on the date.
        boolean continuesPastDate = getEndDateTime().after(DateUtils.getDatePlusDays(date, 1));
        int dayOfTheWeek = 0;

        // Without the rule dayOfTheWeek stays 0, which matches neither SUNDAY nor SATURDAY, so
        // only start and end matter.
        if (doYouHaveWeek7Rule) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
        }

        if (startDay.equals(date)) { // starts on date
            if (continuesPastDate) {
                // With the rule a continuing item is cut off visually at Saturday and restarts on
                // Sunday, so Saturday is shown as an end and Sunday as a start.
                if (dayOfTheWeek == Calendar.SATURDAY) {
                    return DurationType.StartsAndEndsOnDate;
                } else {
                    return DurationType.StartsOnDate;
                }
            } else {                    // starts and ends on date
                return DurationType.StartsAndEndsOnDate;
            }
        } else { // started on an earlier day
            if (continuesPastDate) {
                if (dayOfTheWeek == Calendar.SUNDAY) {
                    return DurationType.StartsOnDate;
                } else if (dayOfTheWeek == Calendar.SATURDAY) {
                    return DurationType.EndsOnDate;
                } else {
                    return DurationType.Default;
                }
            } else { // ends on date
                if (dayOfTheWeek == Calendar.SUNDAY) {
                    return DurationType.StartsAndEndsOnDate;
                } else {
                    return DurationType.EndsOnDate;
                }
            }
        }
    }

    // This is based on calendar days, NOT 24 hour periods
    @JsonIgnore
    public int daysAfterStartDate(Date date) {
        // milliseconds per day
        return (int)Math.floor((date.getTime() - DateUtils.truncateToDay(getStartDateTime()).getTime()) / 86400000.0);
    }

    @JsonIgnore
    public String getStartTimeDisplay(final Resources resources, final boolean use24HourClock)
    {
        // With no date the whole-item isAllDay check is used and no continuation from an earlier
        // day is assumed.
        return getStartTimeDisplay(resources, null, use24HourClock, false);
    }

    @JsonIgnore
    public String getStartTimeDisplay(final Resources resources, final Date date, final boolean use24HourClock, final boolean skipAmPm)
    {
        // Birthdays, to-dos and meals show fixed labels instead of a time; a meal type outside the
        // four cases falls through to the empty string at the end.
        if (isBirthday()) {
            return resources.getString(R.string.label_calendar_item_birthday);
        } else if (isTodo()) {
            return resources.getString(R.string.label_calendar_item_todo);
        } else if (isMeal()) {
            CalendarItemDetails.MealItem.MealType mealType = getPlannedMealItemDetails().mDetails.getMealType();
            if (mealType != null) {
                switch (mealType) {
                    case BREAKFAST:
                        return resources.getString(R.string.label_calendar_item_breakfast);
                    case LUNCH:
                        return resources.getString(R.string.label_calendar_item_lunch);
                    case DINNER:
                        return resources.getString(R.string.label_calendar_item_dinner);
                    case SNACK:
                        return resources.getString(R.string.label_calendar_item_snack);
                }
            } else {
                return resources.getString(R.string.label_calendar_item_meal);
            }
        } else {
            boolean isAllDay;
            boolean continuesFromYesterday;

            if (date != null) {
                isAllDay = isAllDay(date);
                // An item that started before the date's midnight returns null so no start time is
                // shown for that day.
                continuesFromYesterday = getStartDateTime().before(date);
            } else {
                isAllDay = isAllDay();
                continuesFromYesterday = false;
            }

            if (isAllDay) {
                return resources.getString(R.string.label_calendar_item_all_day);
            } else if (continuesFromYesterday) {
                return null;
            } else {
                return getStartTime().getDisplayString(use24HourClock, skipAmPm, true);
            }
        }

        return "";
    }

    // displays empty string for all day events
    @JsonIgnore
    public String getEndTimeDisplay(final boolean use24HourClock)
    {
        // All-day items show no end time.
        if (isAllDay()) {
            return "";
        }

        return getEndTime().getDisplayString(use24HourClock, false, true);
    }

    // returns null if end time should not be displayed
    @JsonIgnore
    public String getEndTimeDisplay(final Date date, final boolean use24HourClock, final boolean includeAMPM) {
        // Zero-length items, birthdays and meals never show an end time.
        if (getDurationMinutes() == 0 || isBirthday() || isMeal()) {
            return null;
        }

        final Date nextDay = DateUtils.getDatePlusDays(date, 1);
        final Date endTime = getEndDateTime();

        // An end at or after the next midnight is not on this date, so null is returned.
        if (endTime.after(nextDay) || endTime.equals(nextDay)) {
            return null;
        } else {
            return getEndTime().getDisplayString(use24HourClock, includeAMPM, true);
        }
    }

    @JsonIgnore
    public void populateAttendees(Context context) {
        final AccountPersonProvider accountPersonProvider = AccountPersonProvider.getInstance(context);

        // Rebuilt from scratch each call; an empty ID list becomes the single all-member entry.
        mAttendees.clear();

        if (appointmentAttendees.size() == 0) {
            // assigned to everyone
            mAttendees.add(accountPersonProvider.getAllHouseholdMember());
        } else {
            final ArrayList<HouseholdMember> members = accountPersonProvider.getMembers(false);
            // Order follows appointmentAttendees, and IDs with no matching member are dropped.
            for (int i = 0; i < appointmentAttendees.size(); i++) {
                for (int j = 0; j < members.size(); j++) {
                    final HouseholdMember member = members.get(j);

                    if (member.getId().equals(appointmentAttendees.get(i))) {
                        mAttendees.add(member);
                        break;
                    }
                }
            }
        }
    }

    @JsonIgnore
    public List<HouseholdMember> getAttendees()
    {
        // A copy is returned so callers cannot change mAttendees.
        return new ArrayList<HouseholdMember>(mAttendees);
    }

    @Override
    public List<HouseholdMember> getAttendeeSet(final AccountPersonProvider accountPersonProvider, boolean empty)
    {
        final List<HouseholdMember> attendees = new ArrayList<HouseholdMember>();

        // no assignments means the item is assigned to everyone
        if (appointmentAttendees.isEmpty())
        {
            // When nobody is assigned, the flag chooses between the all-member entry and an empty
            // list.
            if (empty)
            {
                // add all member, signifies everyone is assigned
                attendees.add(accountPersonProvider.getAllHouseholdMember());
            }
            else
            {
                return new ArrayList<HouseholdMember>(0);
            }
        }
        else
        {
            // create list of attendees that exist in original list
            final ArrayList<HouseholdMember> members = accountPersonProvider.getMembers(false);
            // Here the order follows the provider's member list, unlike populateAttendees.
            for (int i = 0; i < members.size(); i++)
            {
                final HouseholdMember member = members.get(i);

                final String memberId = member.getId();
                for (int j = 0; j < appointmentAttendees.size(); j++)
                {
                    if (memberId.equals(appointmentAttendees.get(j)))
                    {
                        attendees.add(member);
                        break;
                    }
                }
            }

            // if nobody selected, select everyone
            if (attendees.isEmpty())
            {
                // IDs that match no current member make the item show as assigned to everyone.
                attendees.add(accountPersonProvider.getAllHouseholdMember());
            }
        }

        return attendees;
    }

    public List<String> getNotifiableAttendees(final Context context) {
        final AccountPersonProvider accountPersonProvider = AccountPersonProvider.getInstance(context);
        final List<String> cozi2PersonIds = accountPersonProvider.getCalChangeNotifiablePersons(true);

        // If attendee list is empty, it means the item is assigned to all
        if (appointmentAttendees.isEmpty()) {
            // The provider's list is returned directly, so it may be null.
            return cozi2PersonIds;
        }

        final List<String> cozi2Attendees = new LinkedList<String>();

        // A null provider list yields an empty result; otherwise only assigned IDs present in it
        // are kept, in attendee order.
        if (cozi2PersonIds != null) {
            for (int i = 0; i < appointmentAttendees.size(); i++) {
                final String memberPersonId = (String) appointmentAttendees.get(i);

                // Make sure that the person to notify is Cozi2 and still exists
                final boolean isValidCozi2Person = cozi2PersonIds.contains(memberPersonId);

                if (isValidCozi2Person) {
                    cozi2Attendees.add(memberPersonId);
                }
            }
        }

        return cozi2Attendees;
    }

    public String[] getNotifiableAttendeeIds(final Context context) {
        List<String> ids = getNotifiableAttendees(context);
        final String[] empty = new String[0];

        // Null and empty lists both yield a zero-length array.
        if (ids != null && !ids.isEmpty()) {
            return ids.toArray(empty);
        }

        return empty;
    }

    public List<HouseholdMember> getReminderableAttendees(final Context context) {
        final AccountPersonProvider accountPersonProvider = AccountPersonProvider.getInstance(context);
        final List<HouseholdMember> reminderableMembers = accountPersonProvider.getReminderableUsers();

        // Fetch all selected attendees.
        List<HouseholdMember> selectedAttendees = getAttendeeSet(accountPersonProvider, false);

        // An empty result only happens when nobody is assigned, so every member is then used.
        if (selectedAttendees.isEmpty()) {
            selectedAttendees = accountPersonProvider.getMembers(false);
        }

        // Find reminderable attendees in the selected attendee list.
        final List<HouseholdMember> result = new ArrayList<HouseholdMember>();

        for (HouseholdMember attendee : selectedAttendees) {
            for (HouseholdMember reminder : reminderableMembers) {
                // The reminderable member instance is returned, not the attendee instance.
                if (reminder.getId().equals(attendee.getId())) {
                    result.add(reminder);
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void addAttendee(HouseholdMember householdMember)
    {
        // Skips duplicates; for an unassigned item, adding the all-member does nothing because
        // hasAttendee already reports true.
        if ((!hasAttendee(householdMember)))
        {
            appointmentAttendees.add(householdMember.getId());
        }
    }

    // if item assigned to all, this will always be true
    @JsonIgnore
    @Override
    public boolean hasAttendee(HouseholdMember householdMember)
    {
        // The all-member counts as an attendee only when the ID list is empty.
        if (householdMember.isAllMember() && appointmentAttendees.isEmpty())
        {
            return true;
        }

        // if not assigned to all, this will query attendees list
        return appointmentAttendees.contains(householdMember.getId());
    }

    // if item assigned to all, this will always be true
    @JsonIgnore
    public boolean hasAttendeeOrIsAll(String householdMemberId)
    {
        // An empty list means every ID is an attendee.
        if (appointmentAttendees.isEmpty())
        {
            return true;
        }

        // if not assigned to all, this will query attendees list
        return appointmentAttendees.contains(householdMemberId);
    }

    @JsonIgnore
    public boolean isReadOnly()
    {
        // To-dos are always read-only, and with no itemDetails the item is read-only too.
        if (isTodo())
        {
            return true;
        }

        CalendarItemDetails details = itemDetails;
        if (details != null)
        {
            return details.readOnly;
        }

        return true;
    }

    @JsonIgnore
    public boolean isRecurring() {
        // Only appointments and birthdays have details, so other types report false.
        AppointmentDetails appointmentDetails = getAppointmentDetails();
        if (appointmentDetails != null) {
            return appointmentDetails.isRecurring();
        }

        return false;
    }

    @JsonIgnore
    public boolean isRoutine() {
        AppointmentDetails appointmentDetails = getAppointmentDetails();
        if (appointmentDetails != null) {
            return appointmentDetails.isRoutine();
        }

        return false;
    }

    @JsonIgnore
    public AppointmentDetails getAppointmentDetails() {
        // Birthdays and appointments share the mDetails cache, so getBirthdayDetails relies on it
        // holding a BirthdayDetails.
        if (isBirthday()) {
            if (mDetails == null) {
                mDetails = new BirthdayDetails(this, itemDetails);
            }
            return mDetails;
        } else if (isAppointment()) {
            if (mDetails == null) {
                mDetails = new AppointmentDetails(this, itemDetails);
            }
            return mDetails;
        }

        return null;
    }

    @JsonIgnore
    public BirthdayDetails getBirthdayDetails() {
        if (isBirthday()) {
            return (BirthdayDetails)getAppointmentDetails();
        }

        return null;
    }

    @JsonIgnore
    public ToDoDetails getTodoListItemDetails() {
        if (isTodo()) {
            // Built once from itemDetails and reused on later calls.
            if (mToDoDetails == null) {
                mToDoDetails = new ToDoDetails(this, itemDetails);
            }

            return mToDoDetails;
        }

        return null;
    }

    @JsonIgnore
    public PlannedMealDetails getPlannedMealItemDetails() {
        if (isMeal()) {
            if (mPlannedMealDetails == null) {
                mPlannedMealDetails = new PlannedMealDetails(this, itemDetails);
            }

            return mPlannedMealDetails;
        }

        return null;
    }

    @SuppressWarnings("JavaDoc")
    public static class CalendarItemTypeSerializer extends JsonSerializer<CalendarItemType>
    {
        @Override
        public void serialize(CalendarItemType calendarItemType, JsonGenerator jgen, SerializerProvider provider) throws IOException
        {
            // Writes the type's string, e.g. CALENDAR_TYPE_PLANNED_MEAL becomes "meal".
            jgen.writeString(calendarItemType.toString());
        }
    }

    // A null or empty state marks a reminder not yet sent.
    private static class Reminder {
        public int minutesBefore;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String state;

        private Reminder() {
        }

        private Reminder(int minutesBefore) {
            this.minutesBefore = minutesBefore;
        }
    }

    @JsonIgnore
    public void setRemindersMinutesBefore(int[] minutesBefore) {
        // Replaces the whole list; new reminders have no state, so all count as unsent.
        reminders = new ArrayList<Reminder>();

        for (int minute : minutesBefore) {
            reminders.add(new Reminder(minute));
        }
    }

    @JsonIgnore
    public int[] getRemindersMinutesBeforeNotSent() {
        List<Integer> allReminders = new ArrayList<Integer>(0);

        for (Reminder reminder : reminders) {
            // Non-empty states other than "sent" appear in neither this result nor the sent
            // result.
            if (reminder.state == null || reminder.state.isEmpty()) {
                allReminders.add(reminder.minutesBefore);
            }
        }

        // Copies the boxed values into a primitive array in list order.
        int count = allReminders.size();
        int[] result = new int[count];

        for (int i = 0; i < count; i++) {
            result[i] = allReminders.get(i);
        }

        return result;
    }

    @JsonIgnore
    public int[] getRemindersMinutesBeforeSent() {
        List<Integer> allReminders = new ArrayList<Integer>(0);

        for (Reminder reminder : reminders) {
            if (reminder.state != null && reminder.state.equals(REMINDER_STATE_SENT)) {
                allReminders.add(reminder.minutesBefore);
            }
        }

        int count = allReminders.size();
        int[] result = new int[count];

        for (int i = 0; i < count; i++) {
            result[i] = allReminders.get(i);
        }

        return result;
    }

    public void clearReminders() {
        // A new list is assigned rather than clearing the current one.
        reminders = new ArrayList<Reminder>();
    }

    @Override
    public void clearAttendees() {
        // An empty list leaves the item assigned to everyone.
        appointmentAttendees = new ArrayList<String>();
    }

    @JsonIgnore
    public Date getStartTimeForDate(Date date) {
        Date startDateTime = getStartDateTime();

        // On the start day the real start date-time is returned; on any later day the given date
        // is returned, so the item starts at midnight.
        if (startDateTime != null && DateUtils.truncateToDay(startDateTime).equals(date)) {
            return startDateTime;
        } else {
            return date;
        }
    }
}
