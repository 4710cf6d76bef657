package com.cyrazo.data.model;

import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.Time;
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
 * Absent Optional values and nulls are left out of the JSON, so the details objects that are still
 * unset never reach the output.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public class CalendarItem extends Model implements EditAttendeesItem {

    public static final String ITEM_TYPE_KEY_NAME = "itemType";
    private static final String REMINDER_STATE_SENT = "sent";

    public enum CalendarItemType {
        CALENDAR_TYPE_APPOINTMENT("appointment"), CALENDAR_TYPE_TODO("todo"), CALENDAR_TYPE_PLANNED_MEAL("meal"), CALENDAR_TYPE_BIRTHDAY("birthday");

        private final String mName;

        private CalendarItemType(final String name) {
            mName = name;
        }

        @Override public String toString() {
            return mName;
        }

        /**
         * Any string not matched here, including "appointment" itself, maps to
         * CALENDAR_TYPE_APPOINTMENT, so unknown server types read as appointments.
         */
        public static CalendarItemType getFromString(String s) {
            switch (s) {
                case TYPE_STRING_PLANNED_MEAL: return CALENDAR_TYPE_PLANNED_MEAL;
                case TYPE_STRING_TODO: return CALENDAR_TYPE_TODO;
                case TYPE_STRING_BIRTHDAY: return CALENDAR_TYPE_BIRTHDAY;
                default:
                    return CALENDAR_TYPE_APPOINTMENT;
            }
        }
    }

    private static final String TYPE_STRING_APPOINTMENT = "appointment";
    private static final String TYPE_STRING_TODO = "todo";
    private static final String TYPE_STRING_PLANNED_MEAL = "meal";
    private static final String TYPE_STRING_BIRTHDAY = "birthday";

    private String mId;

    public String itemSource;

    private Date mDay; // YYYY-MM-DD
    /**
     * A span of 0 means the item starts and ends on the same day. All-day items count one extra
     * day (see getEndDay).
     */
    @JsonProperty("dateSpan") private int mDateSpan; // 0 == 1 day
    /**
     * This is the day being viewed for a multi-day occurrence, which can be later than mDay.
     * setStartDay(day) resets it to mDay.
     */
    private Date mOccurrenceStartDay = null;
    @JsonProperty("startTime") private Time mStartTime;
    @JsonProperty("endTime") private Time mEndTime;
    /**
     * mStartDateTime and mEndDateTime are lazy caches built from mDay, mDateSpan and the times.
     * Every setter of those inputs calls clearDateTimes(), so they must not be assigned directly.
     */
    private Date mStartDateTime = null;
    private Date mEndDateTime = null;

    public String description;

    private CalendarItemType mType;

    private AppointmentDetails mDetails = null;
    private ToDoDetails mToDoDetails = null;
    private PlannedMealDetails mPlannedMealDetails = null;


    public int itemVersion;

    public CalendarItem() {
        setRandomId();
    }

    public CalendarItem(Date day, CalendarItemType type) {
        // The id must exist before the type and default days are set, because the details objects
        // can copy it.
        setRandomId();
        setType(type);
        // setStartDay must run before setEndDay, since setEndDay compares the new date against
        // mDay.
        initializeDefault(day);
    }

    private void initializeDefault(Date day) {
        setStartDay(day);
        setEndDay(day);
        resetDefaultTimes();
    }
    @JsonProperty("itemDetails") public CalendarItemDetails itemDetails = new CalendarItemDetails();

    // Attendees
    @JsonProperty("householdMembers") public ArrayList<String> appointmentAttendees = new ArrayList<String>();
    public ArrayList<Reminder> reminders = new ArrayList<>();
    @JsonIgnore private ArrayList<HouseholdMember> mAttendees = new ArrayList<>();

    public static class Reminder {
        public int minutesBefore;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String state;

        private Reminder() {}

        public Reminder(int minutes) {
            minutesBefore = minutes;
        }
    }

    /**
     * The item id is the UUID plus "-a", while the appointment details get the bare UUID. Code
     * that matches the two ids depends on this suffix.
     */
    @JsonIgnore
    public void setRandomId() {
        String appointmentId = UUID_GENERATOR.getUUID().toString();
        mId = appointmentId + "-a";
        if (mDetails != null) {
            mDetails.mDetails.setId(appointmentId);
        }
    }

    /**
     * The defaults are the next whole hour and the hour after it. For example, at 14:20 the item
     * runs from 15:00 to 16:00; at 22:20 from 23:00 to midnight.
     */
    @JsonIgnore
    public void resetDefaultTimes() {
        Time newStartTime = new Time();
        newStartTime.truncToHour();
        newStartTime.addHours(1);
        setStartTime(newStartTime);
        Time newEndTime = new Time();
        newEndTime.truncToHour();
        newEndTime.addHours(2);
        setEndTime(newEndTime);
        // From 22:00 the end (midnight) falls on the next day.
        if (!newEndTime.after(newStartTime)) {
            setDateSpan(getDateSpan() + 1);
        }
    }

    /**
     * Use this instead of startDay() to get the actual start day of the event. For example a
     * multiday event may have a start day in January but it continues in February and so you are
     * looking at a day that is in February. In this instance getStartDay() would return the start
     * day in January but this would give you the day in February that you are looking at.
     */
    @JsonIgnore
    public Date getOccurrenceStartDay() {
        return mOccurrenceStartDay;
    }

    /**
     * Call this whenever the day, span or either time changes, or getStartDateTime and
     * getEndDateTime return stale values.
     */
    private void clearDateTimes() {
        mStartDateTime = null;
        mEndDateTime = null;
    }

    @Override
    @JsonIgnore(false)
    public String getId() {
        return mId;
    }

    public void setId(String newId) {
        mId = newId;
    }

    @JsonProperty("day")
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date getStartDay() {
        return mDay;
    }

    @JsonProperty("day")
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    public void setStartDay(Date day) {
        setStartDay(day, false);
    }

    /**
     * The string is parsed with DateFormats.yearMonthFromString and then takes the same path as
     * setStartDay(Date).
     */
    @JsonIgnore
    public void setStartDay(String dateString) {
        setStartDay(DateFormats.yearMonthFromString(dateString));
    }


    /**
     * Sets the starting day of this event, clearing the cached date times that are based on
     * the start day.
     * @param day start day to use
     * @param isMultiDayOccurrenceStart if true, the occurrence start day is left unchanged;
     *                                  if false, it is set to the given day as well.
     */
    @JsonIgnore
    public void setStartDay(Date day, boolean isMultiDayOccurrenceStart) {
        // The cache is cleared after mDay is assigned, so the next getStartDateTime rebuilds from
        // the new day.
        mDay = day;
        clearDateTimes();
        if(!isMultiDayOccurrenceStart) {
            mOccurrenceStartDay = day;
        }
    }

    @JsonIgnore
    public void setSelectedDate(Date selectedDate) {
        mOccurrenceStartDay = selectedDate;
    }

    /**
     * Requires mDay to be set already. An end before the start moves the start to that date and
     * makes the item a single day; otherwise the span is the whole-day difference.
     */
    @JsonIgnore
    public void setEndDay(Date date) {
        if (date.before(mDay)) {
            setStartDay(date);
            setDateSpan(0);
        } else {
            setDateSpan(DateUtils.subtractDays(date, getStartDay()));
        }
    }

    /**
     * Combines getEndDay with the end time's hours, minutes and seconds. Because getEndDay
     * shortens all-day spans, this can differ from getEndDateTime.
     */
    @JsonIgnore
    public Date getEndDate() {
        Date date = getEndDay();
        Time time = getEndTime();
        Date endDate = new Date(date.getTime());
        endDate.setHours(time.getHours());
        endDate.setMinutes(time.getMinutes());
        endDate.setSeconds(time.getSeconds());
        return endDate;
    }

    /**
     * Unlike getEndDay, this ignores the all-day adjustment and returns the start day plus the raw
     * span. A span of 0 or less returns the start day.
     */
    @JsonIgnore
    public Date getEndDayV2() {
        Date startDay = getStartDay();
        int daySpan = getDateSpan();
        if (daySpan > 0) {
            return DateUtils.getDatePlusDays(startDay, daySpan);
        }
        return startDay;
    }

    /**
     * An all-day item on Jan 5 is stored with span 1 (midnight to midnight), so this returns Jan
     * 5. With span 3 it returns Jan 7.
     */
    @JsonIgnore
    public Date getEndDay() {
        Date startDay = getStartDay();
        int daySpan = getDateSpan();
        if (isAllDay()) {
            daySpan -= 1; // In the model, all-day multi-day events have a span that is one day longer than it really is. When showing on the calendar we need the actual end date
        }
        if (daySpan > 0) {
            return DateUtils.getDatePlusDays(startDay, daySpan);
        }
        return startDay;
    }

    public static class CalendarItemTypeSerializer extends JsonSerializer<CalendarItemType> {

        @Override public void serialize(CalendarItemType value, JsonGenerator gen, SerializerProvider serializers)
                throws IOException {
            gen.writeString(value.toString());
        }
    }

    @JsonProperty("itemType") @JsonSerialize(using = CalendarItemTypeSerializer.class)
    public CalendarItemType getType() {
        return mType;
    }

    @JsonProperty("itemType")
    public void setType(String typeString) {
        mType = CalendarItemType.getFromString(typeString);
    }

    @JsonIgnore
    public void setType(CalendarItemType type) {
            mType = type;
    }

    @JsonSerialize(using = TimeSerializer.class)
    public Time getStartTime() {
        return mStartTime;
    }

    @JsonSerialize(using = TimeSerializer.class)
    public Time getEndTime() {
        return mEndTime;
    }

    @JsonDeserialize(using = TimeDeserializer.class)
    public void setStartTime(Time startTime) {
        clearDateTimes();
        mStartTime = startTime;
    }

    @JsonDeserialize(using = TimeDeserializer.class)
    public void setEndTime(Time endTime) {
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

    public int getDateSpan() {
        return mDateSpan;
    }

    public void setDateSpan(int dateSpan) {
        clearDateTimes();
        mDateSpan = dateSpan;
    }

    /**
     * The duration is 0 when there is no end time. Otherwise it is measured from the start time
     * across getDateSpan days.
     */
    @JsonIgnore
    public int getDurationMinutes() {
        Time endTime = getEndTime();
        if (endTime == null) {
            return 0;
        }
        return endTime.getDurationMinutes(getStartTime(), getDateSpan());
    }

    /**
     * Calculates the amount of time for an event for a specific day based on the
     * start and end times.
     *
     * Each day only counts the part of the event that falls on it. So in the example below...
     *
     * Thursday at 11:00 PM - Friday at 11:30 AM
     * Thursday value would include 1 hours   (11:00 PM - 12:00 AM)
     * Friday value would include 11 hours 30  (12:00 AM - 11:30 AM)
     */
    @JsonIgnore
    public int durationOnDateInMinutes(Date day){

        // Each case returns the minutes that fall within [day, day + 1). The day argument is
        // expected to be truncated to midnight, because it is compared with equals against
        // truncated values.
        if (day == null) {
            return 0;
        }

        Date start = getStartDateTime();
        if (start == null) {
            return 0;
        }

        Date end = getEndDateTime();
        if (end == null) {
            return 0;
        }

        Date nextDay = DateUtils.getDatePlusDays(day, 1);
        Date startDay = DateUtils.truncateToDay(start);
        if (startDay.equals(day)) {
            if (end.before(nextDay)) {
                // starts and ends on the same day just return the standard minute duration.
                return getDurationMinutes();
            } else {
                // starts on this day and ends tomorrow, just count the minutes until midnight
                return new Time(0,0).getDurationMinutes(getStartTime(), 1);
            }
        }else if (startDay.before(day) && end.after(day)) {
            // This branch is a later day of a multi-day item. If the item ends before the next
            // midnight, count from 00:00 to the end time; otherwise the whole day is covered.
            if (end.before(nextDay)) {
                return getEndTime().getDurationMinutes(new Time(0, 0), 0);
            } else {
                return new Time(0,0).getDurationMinutes(new Time(0, 0), 1);
            }
        }

        return 0;

    }

    /**
     * Returns 0 if either time is missing. Otherwise it works like getDurationMinutes but in
     * hours.
     */
    @JsonIgnore
    public int getDurationHours() {
        Time startTime = getStartTime();
        Time endTime = getEndTime();
        if (startTime == null || endTime == null) {
            return 0;
        } else {
            return endTime.getDurationHours(getStartTime(), getDateSpan());
        }
    }

    @JsonIgnore
    public Date getStartDateTime() {
        if (mStartDateTime == null) {
            // This uses the deprecated Date constructor in local time. getYear() already returns
            // year - 1900, which is the form this constructor expects, so the values pass through
            // unchanged.
            mStartDateTime = new Date(mDay.getYear(), mDay.getMonth(), mDay.getDate(), mStartTime.getHours(), mStartTime.getMinutes(), mStartTime.getSeconds());
        }
        return mStartDateTime;
    }

    @JsonIgnore
    public Date getEndDateTime() {
        // The end is the start day plus the raw span (no all-day adjustment) at the end time. For
        // example, an all-day item on Jan 5 with span 1 ends at Jan 6 00:00.
        if (mEndDateTime == null) {
            Calendar calendar = Calendar.getInstance();
            Date day = getStartDay();
            day = DateUtils.getDatePlusDays(day, getDateSpan());
            calendar.setTime(day);
            Time endTime = getEndTime();
            calendar.set(Calendar.HOUR_OF_DAY, endTime.getHours());
            calendar.set(Calendar.MINUTE, endTime.getMinutes());
            mEndDateTime = calendar.getTime();
        }
        return mEndDateTime;
    }

    /**
     * Span 1 on an all-day item is a single calendar day (midnight to midnight), so it is not
     * multi-day. Span 1 with real times crosses midnight, so it is.
     */
    @JsonIgnore
    public boolean isMultiDay() {
        int dateSpan = getDateSpan();
        if(dateSpan > 1 || (dateSpan == 1 && !isAllDay())) {
            return true;
        }

        return false;
    }

    @JsonIgnore
    public boolean isAllDay() {
        // All-day requires a span of at least 1 and either no times at all or both times at
        // midnight. A same-day item with span 0 is never all-day.
        Time startTime = getStartTime();
        Time endTime = getEndTime();
        if ((getDateSpan() >= 1) && (((startTime == null) && (endTime == null)) || ((startTime != null) && (endTime != null) && startTime.isMidnight() && endTime.isMidnight()))) {
            return true;
        } else {
            return false;
        }
    }

    @JsonIgnore
    public boolean isAllDay(Date day) {
        // Per day, an item counts as all-day if it covers the whole of [day, day + 1). For
        // example, a 22:00-to-02:00-two-days-later item is all-day on the middle day only.
        if ((getDateSpan() >= 1) && (getStartTime() == null)) {
            return true;
        }
        Date normalizedDay = DateUtils.getDatePlusDays(day, 1);
        Date specialBirthdayItemStartTime = getStartDateTime();
        Date specialBirthdayItemEndTime = getEndDateTime();
        return (specialBirthdayItemStartTime.before(day) || specialBirthdayItemStartTime.equals(day)) && (specialBirthdayItemEndTime.after(normalizedDay) || specialBirthdayItemEndTime.equals(normalizedDay));
    }

    /**
     * The threshold is checked against the item's total length, not the part on this day. The day
     * only has to contain some of the item. For example, 09:00 to 21:30 is 12.5 hours, which
     * exceeds 12.
     */
    @JsonIgnore
    public boolean isLongerThanThreshold(Date day, int hours) {
        if (day == null) {
            return false;
        }
        Date start = getStartDateTime();
        Date end = getEndDateTime();
        if (start == null || end == null) {
            return false;
        }
        if (durationOnDateInMinutes(day)<=0) {
            return false;
        }
        return((end.getTime() - start.getTime()) / (60 * 60 * 1000.0) > hours);
    }

    /**
     * Only on the first day is the start time prefixed to the description, and only when it is not
     * midnight. Later days show the bare description.
     */
    @JsonIgnore
    public String getAllDayDescription(boolean is24HourTime, Date day) {
        String description = this.description;
        if (daysAfterStartDate(day) == 0) {
            Time time = getStartTime();
            if (!time.isMidnight()) {
                description = time.getDisplayString(is24HourTime, false, false) + " "
                        + description;
            }
        }
        return description;
    }

    /**
     * Counts whole days from the truncated start. For example, a start of Jan 5 10:00 and a day of
     * Jan 7 00:00 give 2. Days before the start give negative values.
     */
    @JsonIgnore
    public int daysAfterStartDate(Date day) {
        Date truncated = DateUtils.truncateToDay(getStartDateTime());
        double daysElapsed = Math.floor((day.getTime() - truncated.getTime()) / (1000.0 * 60 * 60 * 24));
        return (int) daysElapsed;
    }

    @JsonIgnore
    public String getEndTimeDisplay(boolean is24HourTime) {
        if(isAllDay()){
            return "";
        }
        return getEndTime().getDisplayString(is24HourTime, false, true);
    }

    /**
     * Returns null when no end time should be shown: zero duration, birthdays, meals, or an end
     * that falls on or after the next midnight, which a later day will show instead.
     */
    @JsonIgnore
    public String getEndTimeDisplay(Date day, boolean is24HourTime, boolean useShortTerms) {
        if (getDurationMinutes() == 0 || isBirthday() || isMeal()) {
            return null;
        }
        Date nextDay = DateUtils.getDatePlusDays(day, 1);
        Date end = getEndDateTime();
        if (end.after(nextDay) || end.equals(nextDay)) {
            return null;
        }
        return getEndTime().getDisplayString(is24HourTime, useShortTerms, true);
    }

    @JsonIgnore
    public void populateAttendees(HouseholdMember allMembers, ArrayList<HouseholdMember> householdMembers) {
        // Attendees are rebuilt in the item's own id order. Ids with no matching household member
        // are dropped, and an empty id list means "all", represented by allMembers.
        mAttendees.clear();
        int numberAttendees = appointmentAttendees.size();
        if (numberAttendees == 0) {
            // All members' event
            mAttendees.add(allMembers);
        } else {
            // Iterate over attendees and select the item that matches the list
            // in the event (so that the order will be left the same).
            for (int i = 0; i < appointmentAttendees.size(); i++) {
                int numberOfMembers = householdMembers.size();
                for (int j = 0; j < numberOfMembers; j++) {
                    HouseholdMember householdMember = householdMembers.get(j);
                    if (householdMember.getId().equals(appointmentAttendees.get(i))) {
                        mAttendees.add(householdMember);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns a copy so callers cannot modify mAttendees.
     */
    @JsonIgnore
    public List<HouseholdMember> getAttendees() {
        return new ArrayList<>(mAttendees);
    }

    /**
     * Returns the set of household members for this appointment.
     * @param allMembers the 'all' member - used if no specific attendees are set and includeAll is true,
     *                   or if none of the attendees match a household member.
     * @param householdMembers the list of all potential household members available to choose from.
     * @param includeAll if false, and there are no specific members selected (they selected all),
     *                   then no household member objects will be added.  If true then the "all"
     *                   member will be added.
     * @return the set of household members selected for this appointment.
     */
    @Override
    public List<HouseholdMember> getAttendeeSet(HouseholdMember allMembers,
                                                ArrayList<HouseholdMember> householdMembers,
                                                boolean includeAll) {

        List<HouseholdMember> attendeeSet = new ArrayList<>();

        // No specific attendees means all members are attending
        if(appointmentAttendees.isEmpty()){
            if(includeAll) {
                attendeeSet.add(allMembers);
            }
        }else {
            // The result follows householdMembers order, unlike populateAttendees. If none of the
            // stored ids match, it falls back to allMembers even when includeAll is false.
            int numMembers = householdMembers.size();
            for (int i = 0; i < numMembers; i++) {
                HouseholdMember householdMember = householdMembers.get(i);
                String householdMemberId = householdMember.getId();
                for (int j = 0; j < appointmentAttendees.size(); j++) {
                    if (householdMemberId.equals(appointmentAttendees.get(j))) {
                        attendeeSet.add(householdMember);
                        break;
                    }
                }
            }

            if(attendeeSet.isEmpty()){
                attendeeSet.add(allMembers);
            }
        }

        return attendeeSet;
    }

    /**
     * Returns the set of account (person) ids that are notifiable based on the attendee list and the passed in personsOnAccount list.
     * @param personsOnAccount the list of current person ids on the account (may be null or empty)
     * @return personsOnAccount itself if there are no specific attendees; otherwise the list of attendee ids
     * that are also on personsOnAccount (empty if personsOnAccount is null).
     */
    public List<String> getNotifiableAttendees(List<String> personsOnAccount){

        List<String> notifiableAttendees;
        // If no specific members are selected (the attendee list is empty), that means all the members are attending.
        if(appointmentAttendees.isEmpty()){
            // This returns the caller's own list instance, or null if null was passed, not a copy.
            notifiableAttendees = personsOnAccount;
        }else {
            notifiableAttendees=new LinkedList<>();
            if(personsOnAccount != null) {
                // Only return the people in the personsOnAccount (the person ids on the accounts).
                for (int i = 0; i < appointmentAttendees.size(); i++) {
                    String appointmentAttendee = appointmentAttendees.get(i);
                    if (personsOnAccount.contains(appointmentAttendee)) {
                        notifiableAttendees.add(appointmentAttendee);
                    }
                }
            }
        }

        return notifiableAttendees;

    }

    /**
     * Returns all the person ids for the attendees in notifiablePersons.
     * @param notifiablePersons the notifiable persons that are attending
     * @return notifiablePersons converted to an array of attendee ids.  May return an empty array,
     * but will not return null;
     */
    public String[] getNotifiableAttendeeIds(List<String> notifiablePersons){
        String []attendees;
        if(notifiablePersons==null || notifiablePersons.isEmpty()){
            attendees=new String[]{};

        }else{
            attendees = new String[notifiablePersons.size()];
            attendees = notifiablePersons.toArray(attendees);
        }
        return attendees;
    }

    /**
     * Returns the household members who are reminderable - that is, they have contact information that
     * allows a reminder to be sent.
     *
     * If the members attending an event is empty, then the attendees are all members.
     *
     * @param allMembers current "All Members" household member.
     * @param membersWithContactInfo A list of household members with contact information (email and/or phone).
     * @param householdMembers The list of the current users household members, used when there are no
     *                         specific attendees.
     * @return A list of reminderable household members.
     */
    public List<HouseholdMember> getReminderableAttendees(HouseholdMember allMembers,
                                                          List<HouseholdMember> membersWithContactInfo,
                                                          ArrayList<HouseholdMember> householdMembers) {

        List<HouseholdMember> reminderables = new ArrayList<>();

        // includeAll is false here, so an all-members item yields an empty set and falls through
        // to every household member.
        List<HouseholdMember> remindableMembers= getAttendeeSet(allMembers, householdMembers, false);

        List<HouseholdMember> attendees;
        if(!remindableMembers.isEmpty()){
            attendees=remindableMembers;
        }else {
            attendees = householdMembers;
        }

        for(HouseholdMember householdMember:attendees){
            for(HouseholdMember reminderableMember:membersWithContactInfo){
                if(reminderableMember.matchesId(householdMember.getId())){
                    reminderables.add(reminderableMember);
                    break;
                }
            }
        }

        return reminderables;

    }

    @JsonIgnore
    public boolean hasAttendeeOrIsAll(String user) {
        boolean hasAll = false;
        if(!appointmentAttendees.isEmpty()){
            hasAll = appointmentAttendees.contains(user);
        } else {
            hasAll = true;
        }
        return hasAll;
    }

    // Empty set of attendees means everybody is attending
    @Override
    public void addAttendee(HouseholdMember attendee) {
        // An empty list already means "all". Adding one member narrows the item to just that
        // member, and adding the all-member stores its id.
        if (!hasAttendee(attendee)) {
            appointmentAttendees.add(attendee.getId());
        }
    }

    @Override
    @JsonIgnore
    public boolean hasAttendee(HouseholdMember attendee) {
        boolean hasAttendee = false;
        if (attendee.isAllMember() && appointmentAttendees.isEmpty()) {
            hasAttendee = true;
        } else {
            hasAttendee = appointmentAttendees.contains(attendee.getId());
        }
        return hasAttendee;
    }

    @JsonIgnore
    public boolean isReadOnly() {
        // To-dos are always read-only here. A missing itemDetails is also treated as read-only.
        boolean returnValue = false;
        if(isTodo()) {
            returnValue = true;
        }
        else {
            if(itemDetails != null) {
                returnValue = itemDetails.readOnly;
            } else {
                returnValue = true;
            }
        }
        return returnValue;
    }

    @JsonIgnore
    public boolean isRecurring() {
        AppointmentDetails forAppointments = getAppointmentDetails();
        boolean recurring = false;
        if (forAppointments != null) {
            recurring = forAppointments.isRecurring();
        }
        return recurring;
    }

    @JsonIgnore
    public boolean isRoutine() {
        AppointmentDetails forAppointments = getAppointmentDetails();
        boolean routine = false;
        if (forAppointments != null) {
            routine = forAppointments.isRoutine();
        }
        return routine;
    }

    /**
     * The details object is created lazily and then cached in mDetails. Birthdays get a
     * BirthdayDetails, which getBirthdayDetails relies on for its cast. Other types get null.
     */
    @JsonIgnore
    public AppointmentDetails getAppointmentDetails() {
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
            return (BirthdayDetails) getAppointmentDetails();
        }else {
            return null;
        }
    }

    /**
     * This is created lazily once and reused. It returns null for non-to-do items.
     */
    @JsonIgnore
    public ToDoDetails getTodoListItemDetails() {
        if (isTodo()) {
            if(mToDoDetails == null) {
                mToDoDetails = new ToDoDetails(this, itemDetails);
            }
            return mToDoDetails;
        }
        return null;
    }

    @JsonIgnore
    public PlannedMealDetails getPlannedMealItemDetails() {
        if (isMeal()) {
            if(mPlannedMealDetails == null) {
                mPlannedMealDetails = new PlannedMealDetails(this, itemDetails);
            }
            return mPlannedMealDetails;
        }
        return null;
    }

    /**
     * This replaces the list, so the state of any earlier reminders is discarded.
     */
    @JsonIgnore
    public void setRemindersMinutesBefore(int[] minutesBeforeList) {
        reminders = new ArrayList<Reminder>();
        for (int i = 0; i < minutesBeforeList.length; i++) {
            Reminder reminder = new Reminder(minutesBeforeList[i]);
            reminders.add(reminder);
        }
    }

    @JsonIgnore
    public int[] getRemindersMinutesBeforeNotSent() {
        List<Integer> remindersNotSent = new ArrayList<>(0);
        for (Reminder reminder : reminders) {
            // "Not sent" means a null or empty state. Any other non-"sent" state appears in
            // neither this nor the sent list.
            if ((reminder.state == null) || reminder.state.isEmpty()) {
                remindersNotSent.add(reminder.minutesBefore);
            }
        }
        // Use a nice clean array ...
        int[] minutesBeforeArray = new int[remindersNotSent.size()];
        for (int i = 0; i < minutesBeforeArray.length; i++) {
            minutesBeforeArray[i] = remindersNotSent.get(i);
        }
        return minutesBeforeArray;
    }

    @JsonIgnore
    public int[] getRemindersMinutesBeforeSent() {
        List<Integer> remindersSent = new ArrayList<>(0);
        for (Reminder reminder : reminders) {
            if (reminder.state != null) {
                if (reminder.state.equals(REMINDER_STATE_SENT)) {
                    remindersSent.add(reminder.minutesBefore);
                }
            }
        }
        // Use a nice clean array ...
        int[] minutesBeforeArray = new int[remindersSent.size()];
        for (int i = 0; i < minutesBeforeArray.length; i++) {
            minutesBeforeArray[i] = remindersSent.get(i);
        }
        return minutesBeforeArray;
    }

    public void clearReminders() {
        reminders = new ArrayList<Reminder>();
    }

    @Override
    public void clearAttendees() {
        appointmentAttendees = new ArrayList<String>();
    }

    /**
     * Get the display time for the given day which may be the day of the event or a subsequent day of a multi-day event
     */
    @JsonIgnore
    public Date getStartTimeForDate(Date day) {
        // Returns the item's start time only on its first day. For later days of a multi-day item,
        // the given day itself (its midnight) is returned.
        Date startTime = day;

        Date itemTime = getStartDateTime();
        if (itemTime != null) {
            if (DateUtils.truncateToDay(itemTime).equals(day)) {
                startTime = itemTime;
            }
        }
        return startTime;
    }

}
