package com.cyrazo.android.newmodel;

import android.content.Context;
import android.content.res.Resources;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.threeday.enums.DurationType;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.Time;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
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

public class CalendarItem extends Model  implements  EditAttendeesItem {

	public static final String ITEM_TYPE_KEY_NAME = "itemType";

	private static final String REMINDER_STATE_SENT = "sent";

    private static final String TYPE_STRING_APPOINTMENT = "appointment";
	private static final String TYPE_STRING_TODO = "todo";
	private static final String TYPE_STRING_PLANNED_MEAL =  "meal";
	private static final String TYPE_STRING_BIRTHDAY = "birthday";

	public static enum CalendarItemType {
		CALENDAR_TYPE_APPOINTMENT(TYPE_STRING_APPOINTMENT),
		CALENDAR_TYPE_TODO(TYPE_STRING_TODO),
		CALENDAR_TYPE_PLANNED_MEAL(TYPE_STRING_PLANNED_MEAL),
		CALENDAR_TYPE_BIRTHDAY(TYPE_STRING_BIRTHDAY);

	   private final String mName;

	   private CalendarItemType(String name){
	       this.mName = name;
	   }

	   @Override
       public String toString() {
	       return this.mName;
	   }

	    /**
	     * Any unknown string becomes an appointment. A null value throws.
	     */
	    public static CalendarItemType getFromString(String val) {
	    	if(val.equals(TYPE_STRING_TODO)) {
	    		return CALENDAR_TYPE_TODO;
	    	} else if(val.equals(TYPE_STRING_PLANNED_MEAL)) {
                return CALENDAR_TYPE_PLANNED_MEAL;
            } else if(val.equals(TYPE_STRING_BIRTHDAY)) {
                return CALENDAR_TYPE_BIRTHDAY;
            } else {
		    	return CALENDAR_TYPE_APPOINTMENT;
		    }
		}
	};

	private Date mOccurrenceStartDay = null;
	private Date mDay;
	private Time mStartTime;
	private Time mEndTime;
	private Date mNewStartDateTime;
	private Date mNewEndDateTime;
	private int mDateSpan;
	private Date mStartDateTime = null;
	private Date mEndDateTime = null;
	private CalendarItemType mType;
	private String mId;

	private AppointmentDetails mDetails = null;
	private ToDoDetails mToDoDetails = null;
	private PlannedMealDetails mPlannedMealDetails = null;

	@JsonProperty("itemDetails")
	@JsonInclude(Include.NON_DEFAULT)
	public CalendarItemDetails itemDetails = new CalendarItemDetails();

	@JsonProperty("householdMembers")
    @JsonInclude(Include.NON_DEFAULT)
	public ArrayList<String> appointmentAttendees = new ArrayList<String>();

	@JsonInclude(Include.ALWAYS)
	public ArrayList<Reminder> reminders = new ArrayList<Reminder>();
	
	private static class Reminder {
		public int minutesBefore;
		@JsonInclude(Include.NON_NULL)
		public String state;
		
		private Reminder(int minutesBefore) {
			this.minutesBefore = minutesBefore;
		}
		
		// for deserialize
		@SuppressWarnings("unused")
		private Reminder() {
		}
	}

	@JsonIgnore
	private ArrayList<HouseholdMember> mAttendees = new ArrayList<HouseholdMember>();
	
	@JsonInclude(Include.NON_NULL)
    public String itemSource;

	@JsonInclude(Include.NON_NULL)
	public int itemVersion;

	@JsonInclude(Include.NON_NULL)
	public String descriptionShort;

	@JsonInclude(Include.NON_NULL)
	public String description;
	
	public CalendarItem() {
		setRandomId();
	}
	
	public CalendarItem(Date startDay, CalendarItemType itemType) {
		setRandomId();
		setType(itemType);
		initializeDefault(startDay);
	}
	
	/**
	 * Order matters: the start day must be set before setEndDay, which compares against mDay, and
	 * the span must be 0 before resetDefaultTimes so the time-order checks in the setters apply.
	 */
	private void initializeDefault(Date startDay) {
		setStartDay(startDay);
		setEndDay(startDay);
		resetDefaultTimes();
	}
	
	@JsonIgnore
	public void setRandomId() {
		// The item id takes the "-a" suffix, while any existing appointment details get the bare
		// UUID.
		String id = UUID_GENERATOR.getUUID().toString(); 
		mId = id + "-a";
		if(mDetails != null) {
			mDetails.mDetails.setId(id);
		}
	}

	@JsonIgnore
	public void resetDefaultTimes() {
		// Defaults to the next full hour with a one-hour length. Example: at 14:25 the start is
		// 15:00 and the end is 16:00.
		Time newStart = new Time();
		newStart.truncToHour();
		newStart.addHours(1);
		// The end time is still null at this point for a new item, so setStartTime's comparison
		// depends on getEndTime() handling that case.
		setStartTime(newStart);
		Time newEndTime = new Time();
		newEndTime.truncToHour();
		newEndTime.addHours(2);
		setEndTime(newEndTime);
	}
	
	@JsonIgnore
	public Date getOccurrenceStartDay()
	{
		return this.mOccurrenceStartDay;
	}
	
	private void clearDateTimes() {
		mStartDateTime = null;
		mEndDateTime = null;
	}
	
	@Override
	@JsonIgnore(false)
	public String getId()
	{
		return mId;
	}
	
	@JsonInclude(Include.NON_NULL)
	public void setId(String id)
	{
		mId = id;
	}

	@JsonProperty("day")
	@JsonSerialize(using=DateOnlySerializer.class)
	public Date getStartDay()
	{
		return mDay;
	}
	@JsonProperty("day")
	@JsonDeserialize(using=DateOnlyDeserializer.class)
	public void setStartDay(Date day)
	{
		setStartDay(day,false);	
	}

	@JsonIgnore
	public void setStartDay(String day)
	{
		setStartDay(DateFormats.yearMonthFromString(day),false);	
	}
	
	@JsonIgnore
	public void setStartDay(Date day, boolean keepOccurrenceDay)
	{
		mDay = day;
		clearDateTimes();
		if (!keepOccurrenceDay) {
			mOccurrenceStartDay = day;	
		}
	}
	
	// Sets the selected (actively viewed) date rather than the start day; for multi-day items
	// the viewed day is not always the occurrence day.
	@JsonIgnore(true)
	public void setSelectedDate(Date day)
	{
		mOccurrenceStartDay = day;
	}
	
	@JsonIgnore(true)
	public void setEndDay(Date day)
	{
		// An end before the start moves the start to that day and makes a one-day item; otherwise
		// the span is the whole-day difference. Throws if mDay is null.
		if (day.before(mDay)) {
			// end date is prior to start date, so assume they wanted a one-day event
			setStartDay(day);
			setDateSpan(0);
		} else {
			// end date is after the start day, so span is the diff between the two
			setDateSpan(DateUtils.subtractDays(day, getStartDay()));
		}
	}

	@JsonIgnore(true)
	public Date getEndDate() {
		Date endDay = getEndDay();
		Time endTime = getEndTime();
		// Copies the end day and overwrites only the hour, minute and second, leaving the
		// milliseconds of endDay in place.
		Date endDate = new Date(endDay.getTime());
		endDate.setHours(endTime.getHours());
		endDate.setSeconds(endTime.getSeconds());
		endDate.setMinutes(endTime.getMinutes());
		return endDate;
	}
	
	/**
	 * Unlike getEndDay, this does not remove a day for all-day items, so a midnight-to-midnight
	 * item ends on the following day.
	 */
	@JsonIgnore(true)
	public Date getEndDayV2() {
		Date result;
		Date startDay = getStartDay();
		final int dateSpan = getDateSpan();
		if (dateSpan > 0) {
			result = DateUtils.getDatePlusDays(startDay, dateSpan);
		} else {
			result = startDay;
		}
		return result;
	}

	// returns the date on which the last part of the event occurs
	@JsonIgnore(true)
	public Date getEndDay() {
		Date result;
		Date startDay = getStartDay();
		final int dateSpan = getDateSpan();
		// if this is an all day event, then it actually spans 1 less day than is reflected in dateSpan.
		// since getEndDay reports the last day an event occurs, it needs to account for an all day event spanning dateSpan-1 days.
		// using dateSpan without this subtraction causes results to be off by 1 for all day events.
		final int extraDays = isAllDay() ? -1 : 0;
		if (dateSpan+extraDays > 0) {
			result = DateUtils.getDatePlusDays(startDay, dateSpan+extraDays);
		} else {
			result = startDay;
		}
		return result;
	}
	
	@JsonProperty("startDateTime")
	@JsonInclude(Include.NON_NULL)
	@JsonDeserialize(using=Model.DateTimeDeserializer.class)
	public void setNewStartDateTime(Date startTime) {
		mNewStartDateTime = startTime;
		updateNewDateTimeSpan();
	}

	@JsonProperty("endDateTime")
	@JsonInclude(Include.NON_NULL)
	@JsonDeserialize(using=Model.DateTimeDeserializer.class)
	public void setNewEndDateTime(Date endTime) {
		mNewEndDateTime = endTime;
		updateNewDateTimeSpan();
	}
	
	@JsonProperty(ITEM_TYPE_KEY_NAME)
	@JsonSerialize(using=CalendarItemTypeSerializer.class)
	@JsonInclude(Include.NON_NULL)
	public CalendarItemType getType()
	{
		return mType;
	}
	
	@JsonProperty(ITEM_TYPE_KEY_NAME)
	public void setType(String typeStr)
	{
		mType = CalendarItemType.getFromString(typeStr);
	}
	
	@JsonIgnore
	public void setType(CalendarItemType value)
	{
		mType = value;
	}

	@JsonSerialize(using=TimeSerializer.class)
	@JsonInclude(Include.NON_NULL)
	public Time getStartTime()
	{
		return mStartTime;
	}

	@JsonSerialize(using=TimeSerializer.class)
	@JsonInclude(Include.NON_NULL)
	public Time getEndTime()
	{
		return mEndTime;
	}

	@JsonDeserialize(using=TimeDeserializer.class)
	public void setStartTime(Time startTime)
	{
		clearDateTimes();
		mStartTime = startTime;
		// Comparing times of day only makes sense when start and end fall on the same day; for
		// multi-day items an earlier end time is valid. setStartTime and setEndTime call each
		// other, and the recursion stops because the second call sees equal times. A null end
		// time skips the check.
		if ((getDateSpan()==0) && getEndTime() != null && startTime.after(getEndTime())) {
			// start > end for a non multi-day event: fix by setting end time to start time
			setEndTime(startTime);
		}
	}
	
	@JsonDeserialize(using=TimeDeserializer.class)
	public void setEndTime(Time endTime)
	{
		clearDateTimes();
		mEndTime =  endTime;
		// Uses !after, so equal times also reset the start; the nested setStartTime then sees
		// start == end and returns.
		if ((getDateSpan()==0) && !endTime.after(getStartTime())) {
			// end <= start for a non multi-day event: fix by setting start time to end time
			setStartTime(endTime);
		}
	}

	@JsonIgnore
	public boolean isAppointment()
	{
		return CalendarItemType.CALENDAR_TYPE_APPOINTMENT.equals(getType());
	}
	
	@JsonIgnore
	public boolean isBirthday()
	{
		return CalendarItemType.CALENDAR_TYPE_BIRTHDAY.equals(getType());
	}
	
	@JsonIgnore
	public boolean isTodo()
	{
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
		if (getEndTime()==null) {
			return 0;
		}
		int duration = getEndTime().getDurationMinutes(getStartTime(),getDateSpan());
		return duration;
		
	}
	
	@JsonIgnore
	public int durationOnDateInMinutes(Date date) {
		if(date == null) {
			return 0;
		}
		Date startDateTime = getStartDateTime();
		if(startDateTime == null) {
			return 0;
		}
		Date endDateTime = getEndDateTime();
		if(endDateTime == null) {
			return 0;
		}
		
		// Treats date as midnight of the day being measured; the equals checks below work only for
		// a truncated date.
		Date datePlusOne = DateUtils.getDatePlusDays(date, 1);

		int durationInMin = 0;
		if(DateUtils.truncateToDay(startDateTime).equals(date)) {
			// starts on date
			if(endDateTime.before(datePlusOne)) {
				// and ends the same day
				durationInMin = getDurationMinutes();
			}
			else {
				// but ends the next day (+)
				durationInMin = new Time(0, 0).getDurationMinutes(getStartTime(), 1);
			}
		} else {
			// starts before or after date
			if(!startDateTime.before(date) || !endDateTime.after(date)) {
				// starts after date, or ended before the day started
				durationInMin = 0;
			}
			else {
				//ends before tomorrow starts
				if(endDateTime.before(datePlusOne)) {
					// From midnight to the end time on the day the item ends.
					durationInMin = getEndTime().getDurationMinutes(new Time(0, 0), 0);
				} else {
					// A full day, midnight to the next midnight.
					durationInMin = new Time(0, 0).getDurationMinutes(new Time(0, 0), 1);
				}
			}
		}
		
		return durationInMin;
	}
	
	@JsonIgnore
	public int getDurationHours()
	{
		int duration;
		Time startTime = getStartTime();
		Time endTime = getEndTime();
		if (startTime == null || endTime == null) {
			duration = 0;
		} else {
			duration = getEndTime().getDurationHours(getStartTime(),getDateSpan());
		}
		return duration;
	}
	
	@JsonIgnore
	public Date getStartDateTime() 
	{
		if (mStartDateTime==null) {
			mStartDateTime = new Date(mDay.getYear(),
					  mDay.getMonth(),
					  mDay.getDate(),
					  mStartTime.getHours(),
					  mStartTime.getMinutes(),
					  mStartTime.getSeconds());
		}
		return mStartDateTime;
	}
	
	
	@JsonIgnore
	public Date getEndDateTime() 
	{
		if (mEndDateTime==null) {
			Calendar oCal = Calendar.getInstance();
			Date endDay = DateUtils.getDatePlusDays(getStartDay(),getDateSpan());
			oCal.setTime(endDay);
			Time endTime = getEndTime();
			// Calendar.HOUR_OF_DAY is the 24-hour field, so the AM/PM of endDay does not matter;
			// seconds are not set. The end day is start + full dateSpan, with no all-day adjustment.
			oCal.set(Calendar.HOUR_OF_DAY, endTime.getHours());
			oCal.set(Calendar.MINUTE, endTime.getMinutes());
			mEndDateTime = oCal.getTime(); 
		}
		return mEndDateTime;
	}
	
	@JsonIgnore
	public boolean isMultiDay()
	{
		// A span of exactly 1 counts as multi-day only when it is not midnight-to-midnight.
		return   (getDateSpan() > 1) 
			  || ((getDateSpan() == 1) && !isAllDay());   // if event goes to midnight, do not show as multi-day (instead, will be all day on either the start or end)
	}
	
	@JsonIgnore
    public boolean isAllDay() 
    {
        boolean allDay;
        Time startTime = getStartTime();
        Time endTime = getEndTime();
        // A span of 0 is never all-day, nor is an item with only one of the two times.
        if (getDateSpan() >= 1) {
            if (startTime == null && endTime == null) {
                // Fast path
                allDay = true;
            } else {
                allDay = startTime != null && endTime != null && startTime.isMidnight() && endTime.isMidnight();
            }
        } else {
            allDay = false;
        }
        return allDay;
    }

    @JsonIgnore
    public boolean isAllDay(Date date)
    {
        boolean allDay;
        // The item must cover the whole day [date, date+1) to count as all-day on that date.
        if (getDateSpan() >= 1 && getStartTime() == null) {
            // Fast path
            allDay = true;
        } else {
            Date datePlusDays = DateUtils.getDatePlusDays(date, 1);
            Date startTime = getStartDateTime();
            Date endTime = getEndDateTime();
            allDay = (startTime.before(date) || startTime.equals(date)) && (endTime.after(datePlusDays) || endTime.equals(datePlusDays));
        }
        return allDay;
    }
    
    @JsonIgnore
    public boolean isLongerThanThreshold(Date date, int threshold) {
    	boolean result = false;
    	
    	if(date == null) {
    		return false;
    	}
    	
    	Date startDateTime = getStartDateTime();
		Date endDateTime = getEndDateTime();
		if(startDateTime == null || endDateTime == null) {
			return false;
		}
		
		//only counts if the item takes place on this date, not just if it started before
		if(durationOnDateInMinutes(date) <= 0) {
			result = false;
		} else {
			long diffInMs = endDateTime.getTime() - startDateTime.getTime();
			double diffInHours = (double) diffInMs / (1000 * 60 * 60);
			
			if(diffInHours > threshold) {
				result = true;
			} else {
				result = false;
			}
		}
		
    	return result;
    }
	
	/**
	 * Return the description of an all-day item appropriate to show on the given date.
	 * If the item starts on the given date at a time other than midnight, the start time is
	 * prefixed; otherwise only the description is returned.
	 * Note that the intent of this method is to return a description for an item known to be an "all-day event".
	 * For calling context, if isAllDay() returns true, use method isAllDay(date) to determine if "all-day" is appropriate
	 * for the given date.
	 * @param is24Hours
	 * @param date
	 */
    @JsonIgnore
    public String getAllDayDescription(boolean is24Hours, Date date) {
        String descriptionText;
        // Only the first day gets the start-time prefix; later days show the description alone.
        if (daysAfterStartDate(date) == 0) {
            Time startTime = getStartTime();
            if (!startTime.isMidnight()) {
                descriptionText = startTime.getDisplayString(is24Hours, false, false) + " " + description;
            } else {
                descriptionText = description;
            }
        } else {
            descriptionText = description;
        }
        return descriptionText;
    }

	// Any day check is forward looking: this date -> this date +1
	// With checkWeekday, Sunday and Saturday are treated as the start and end of a week row.
    @JsonIgnore
	public DurationType getDateType(Date fromDate, boolean checkWeekday) {
		 DurationType result;
		 int dayCnt = 0;
		 Date startDateTruck = DateUtils.truncateToDay(getStartDateTime());
		 // True when the item ends after the next midnight, meaning it continues past this day.
		 boolean isMultiDayWithSlop = getEndDateTime().after(DateUtils.getDatePlusDays(fromDate, 1));
		 if (checkWeekday) {
			 Calendar calendar = Calendar.getInstance();
			 calendar.setTime(fromDate);
			 // Stays 0 without checkWeekday, so no week-row edges apply.
			 dayCnt = calendar.get(Calendar.DAY_OF_WEEK);
		 }
		 if (startDateTruck.equals(fromDate)) {
			 if (isMultiDayWithSlop) {
				 if (dayCnt==Calendar.SATURDAY) {
					 result = DurationType.StartsAndEndsOnDate;  // last day of the week row, so draw start->end on the same day
				 } else {
					 result = DurationType.StartsOnDate; 
				 }
			 } else {   
				 result = DurationType.StartsAndEndsOnDate;
			 }
		 } else {
			 if (isMultiDayWithSlop) {
				 if (dayCnt==Calendar.SUNDAY) {
					 result = DurationType.StartsOnDate;
				 } else if  (dayCnt==Calendar.SATURDAY) {
					 result = DurationType.EndsOnDate; 
				 } else {
					 result = DurationType.Default;
				 }
			 } else {
				 if (dayCnt==Calendar.SUNDAY) {
					 result = DurationType.StartsAndEndsOnDate;
				 } else {
					 result = DurationType.EndsOnDate;
				 }
			 }
		 }
		 return result;
	}
  
	@JsonIgnore
	public int daysAfterStartDate(Date fromDate) {
		int days;
		long fromTime = fromDate.getTime();
		long startTime = DateUtils.truncateToDay(getStartDateTime()).getTime();
		// Rounded down so times before the start day give negative values. fromDate is used as
		// given, not truncated.
		days = (int) Math.floor((fromTime-startTime)/(double) (24*60*60*1000));
		return days;
	}

	@JsonIgnore
	private void updateNewDateTimeSpan() {
		if (mNewEndDateTime!=null && mNewStartDateTime!=null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(mNewStartDateTime);
			Time startTime = new Time(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
			calendar = Calendar.getInstance();
			calendar.setTime(mNewEndDateTime);
			Time endTime = new Time(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
			// Whole days between the two instants, rounded down. Example: 09:00 on the 1st to
			// 08:00 on the 3rd is 47 h, so 1 day, then +1 below because 09:00 is after 08:00,
			// giving 2.
			mDateSpan = (int) Math.floor((mNewEndDateTime.getTime()-mNewStartDateTime.getTime())/(double) (24*60*60*1000));
			if (startTime.after(endTime)) {
				mDateSpan += 1;                         // endTime < startTime computes span one day shy, so adjust by a day
			}
		}
	}

	@JsonIgnore
	public String getStartTimeDisplay(Resources appResources, boolean is24Hours) {
		return getStartTimeDisplay(appResources,null,is24Hours,false);
	}
	
	@JsonIgnore
	public String getStartTimeDisplay(Resources appResources, Date endDate, boolean is24Hours, boolean useRelativeStatus) {
		String result;
		
		if (isBirthday()) {
			result = appResources.getString(R.string.label_calendar_item_birthday);
		} else if (isTodo()) {
			result = appResources.getString(R.string.label_calendar_item_todo);
		} else if (isMeal()) {
		    result = appResources.getString(R.string.label_calendar_item_meal);
		    // if we have a meal type then try and get that string
		    CalendarItemDetails.MealItem.MealType meal = getPlannedMealItemDetails().mDetails.getMealType();
		    if (meal != null) {
		        switch(meal) {
                    case BREAKFAST:
                        result = appResources.getString(R.string.label_calendar_item_breakfast);
                    break;
                    case DINNER:
                        result = appResources.getString(R.string.label_calendar_item_dinner);
                    break;
                    case LUNCH:
                        result = appResources.getString(R.string.label_calendar_item_lunch);
                    break;
                    case SNACK:
                        result = appResources.getString(R.string.label_calendar_item_snack);
                    break;
                    default:
                }
		    }
        } else {
			boolean allDay = true;
			boolean starts_before_end_date = false;
			if (endDate != null) {
				allDay = isAllDay(endDate);
				starts_before_end_date = getStartDateTime().before(endDate);
			} else {
				allDay = isAllDay();
			}
			if (allDay) {
				result = appResources.getString(R.string.label_calendar_item_all_day);
			} else {
				// Without endDate this is false, so the start time is always shown for items that
				// are not all-day.
				if (starts_before_end_date) {
					result = null;
				} else {
					result = getStartTime().getDisplayString(is24Hours,useRelativeStatus,true);
				}
			}
		}
		return result;
	}


	
	@JsonIgnore
	public String getEndTimeDisplay(boolean is24Hours) {
		if (isAllDay()) {
			return "";
		} else {
			return getEndTime().getDisplayString(is24Hours, false, true);
		}
	}
	@JsonIgnore
	public String getEndTimeDisplay(Date date, boolean is24Hours, boolean useColon) {
		// A zero-length item, a birthday or a meal has no end time to show.
		if (getDurationMinutes()==0 || isBirthday() || isMeal()) {
			return null;
		} else {
			Date nextDay = DateUtils.getDatePlusDays(date,1);
			Date itemEnd = getEndDateTime();
			// Items still running at the next midnight have no end on this date.
			if (itemEnd.after(nextDay) || itemEnd.equals(nextDay)) {
				return null;
			} else {
				return getEndTime().getDisplayString(is24Hours, useColon, true);
			}
		}
	}

	@JsonIgnore
    public void populateAttendees(Context context) {
        AccountPersonProvider provider = AccountPersonProvider.getInstance(context);
        mAttendees.clear();
        // An empty attendee list means everyone, shown as the single "all household" member. IDs
        // that match no member are dropped.
        if (appointmentAttendees.size() == 0) {
            mAttendees.add(provider.getAllHouseholdMember());
        } else {
            int appointmentAttendeesSize = appointmentAttendees.size();
            ArrayList<HouseholdMember> members = provider.getMembers(false);
            int membersSize = members.size();
            for (int i = 0; i < appointmentAttendeesSize; i++) {
                String memberId = appointmentAttendees.get(i);
                for (int j = 0; j < membersSize; j++) {
                    HouseholdMember householdMember = members.get(j);
                    if (householdMember.getId().equals(memberId)) {
                        mAttendees.add(householdMember);
                        break;
                    }
                }
            }
        }
    }
	
	@JsonIgnore
	public List<HouseholdMember> getAttendees() {
		return new ArrayList<HouseholdMember>(mAttendees);
	}

	/**
	 *  Return a list of members in this item.
	 *
	 * @param accountPersonProvider
	 * @param withAllIfEmpty  if no attendees are set, include the ALL
	 *                        member; otherwise return an empty list.
	 *                        If simply testing for any overlap,
	 *                        using the ALL identity
	 *                        would cause a false positive overlap.
	 * @return list of HouseholdMember to filter
	 */
	@Override
	public List<HouseholdMember> getAttendeeSet(AccountPersonProvider accountPersonProvider, boolean withAllIfEmpty) {
		String memberId;
		HouseholdMember householdMember;
		List<HouseholdMember> attendeeSet = new ArrayList<HouseholdMember>();

		// When no listed ID matches a known member, this falls back to the "all" member.
		if (appointmentAttendees.size() == 0) {
			if (withAllIfEmpty) {
				attendeeSet.add(accountPersonProvider.getAllHouseholdMember());
			} else {
				// no need to init, but shows full state
				attendeeSet = new ArrayList<HouseholdMember>(0);
			}
		} else {
			ArrayList<HouseholdMember> members = accountPersonProvider.getMembers(false);
			for (int j = 0; j < members.size(); j++) {
				householdMember = members.get(j);
				memberId = householdMember.getId();
				for (int i = 0; i < appointmentAttendees.size(); i++) {
					if (memberId.equals(appointmentAttendees.get(i))) {
						attendeeSet.add(householdMember);
						break;
					}
				}
			}

			// This fallback applies even when withAllIfEmpty is false, so only an empty attendee
			// list can give an empty result.
			if(attendeeSet.isEmpty()) {
				attendeeSet.add(accountPersonProvider.getAllHouseholdMember());
			}

		}
		return attendeeSet;
	}

	/**
	 * return list of attendee IDs who can be notified of cal changes
	 */
	public List<String> getNotifiableAttendees (Context context) {
		// With an empty attendee list this returns the provider's list as it is, and that may be
		// null.
		List<String> notifiableAcctPersonIds = AccountPersonProvider.getInstance(context).getCalChangeNotifiablePersons(true);

		if (appointmentAttendees.size() == 0) {
			// all attendees
			return notifiableAcctPersonIds;
		} else {
			// only those attendees which can be notified and are explicitly set as attendees
			List<String> notifiableAttendees = new LinkedList<String>();
			if (notifiableAcctPersonIds != null) {
				for (int i = 0; i < appointmentAttendees.size(); i++) {
					String attendee = appointmentAttendees.get(i);
					if (notifiableAcctPersonIds.contains(attendee)) {
						notifiableAttendees.add(attendee);
					}
				}
			}
			return notifiableAttendees;
		}

	}

	public String[] getNotifiableAttendeeIds (Context context) {
		List<String> notifiableAttendees = getNotifiableAttendees(context);
		String [] ret = new String[0];
		if (notifiableAttendees != null && !notifiableAttendees.isEmpty()) {
			ret = notifiableAttendees.toArray(ret);
		}
		return ret;
	}

	public List<HouseholdMember> getReminderableAttendees(Context context) {
	    // get a full list of reminderable users...
		AccountPersonProvider provider = AccountPersonProvider.getInstance(context);
		List<HouseholdMember> reminderableAttendees = provider.getReminderableUsers();

		// ... then trim the list based on the attendee data
		//     if everyone - then just use all found accounts

		List<HouseholdMember> attendees = getAttendeeSet(provider, false);
		// if no attendees set for item then all users are attendees of the item
		if(attendees.isEmpty()) {
			attendees = provider.getMembers(false);
		}

		List<HouseholdMember> trimmedList = new ArrayList<HouseholdMember>();
		for (HouseholdMember attendee : attendees) {
			for (HouseholdMember reminderable : reminderableAttendees) {
				if (reminderable.getId().equals(attendee.getId())) {
					trimmedList.add(reminderable);
					break;
				}
			}
		}
		
		return trimmedList;
	}

	
	@Override
	public void addAttendee(HouseholdMember member) {
		if (!hasAttendee(member)) {
			appointmentAttendees.add(member.getId());
		}
	}
	
	@Override
	@JsonIgnore
	public boolean hasAttendee(HouseholdMember householdMember) {
		// The "all" member is present only while no specific attendees are listed.
		if (householdMember.isAllMember() && (appointmentAttendees.size() == 0)) {
			return true;
		} else {
			return appointmentAttendees.contains(householdMember.getId());
		}
	}
	
	@JsonIgnore
	public boolean hasAttendeeOrIsAll(String memberId) {
		if (appointmentAttendees.size() == 0) {
			return true;
		} else {
			return appointmentAttendees.contains(memberId);
		}
	}
	
	@JsonIgnore
	public boolean isReadOnly() {
		// To-dos are always read-only; items with no details also count as read-only.
		if (isTodo()) { // to-dos are always read only; other types use the item details flag
			return true;
		} else {
			if (itemDetails != null) {
				return itemDetails.readOnly;
			} else {
				return true;
			}
		}
	}

	@JsonIgnore
	public boolean isRecurring() {
		AppointmentDetails details = getAppointmentDetails();
		if (details != null) {
			return details.isRecurring();
		} else {
			return false;
		}
	}
	
	@JsonIgnore
	public boolean isRoutine() {
		AppointmentDetails details = getAppointmentDetails();
		if (details != null) {
			return details.isRoutine();
		} else {
			return false;
		}
	}
	
	/**
	 * Created once and cached per type; if the type changes afterwards, the cached mDetails may
	 * belong to the old type.
	 */
	@JsonIgnore
	public AppointmentDetails getAppointmentDetails() {
		if (isBirthday()) {
			if (mDetails==null) {
				mDetails = new BirthdayDetails(this,itemDetails);
			}
			return mDetails;
		} else if (isAppointment()) {
			if (mDetails==null) {
				mDetails = new AppointmentDetails(this,itemDetails);
			}
			return mDetails;
		} else {
			return null;
		}
	}
	
	@JsonIgnore
	public BirthdayDetails getBirthdayDetails() {
		if (isBirthday()) {
			return (BirthdayDetails)getAppointmentDetails();
		} else {
			return null;
		}
	}

	@JsonIgnore
	public ToDoDetails getTodoListItemDetails() {
		if (isTodo()) {
			if (mToDoDetails ==null) {
				mToDoDetails  = new ToDoDetails(this,itemDetails);
			}
			return mToDoDetails ;
		} else {
			return null;
		}
	}
	
	@JsonIgnore
	public PlannedMealDetails getPlannedMealItemDetails() {
	    if (isMeal()) {
	        if (mPlannedMealDetails == null) {
	            mPlannedMealDetails = new PlannedMealDetails(this, itemDetails);
	        }
	        return mPlannedMealDetails;
	    } else {
	        return null;
        }
	}

	
	@JsonIgnore
	public void setRemindersMinutesBefore(int[] minutesBefore) {
		// Replaces the list, so any existing reminder states are lost.
		reminders = new ArrayList<Reminder>();
		for (int i = 0; i < minutesBefore.length; i++) {
			reminders.add(new Reminder(minutesBefore[i]));
		}
	}

	@JsonIgnore
	public int[] getRemindersMinutesBeforeNotSent() {
	    List<Integer> result = new ArrayList<Integer>(0);
	    for (Reminder reminder : reminders) {
	        // A null or empty state means the reminder is not sent yet; other states besides
	        // "sent" are in neither list.
	        if (reminder.state == null || reminder.state.equals("")) {
	            result.add(reminder.minutesBefore);
	        }
	    }
	    int size = result.size();
	    int[] returnResult = new int[size];
	    for (int i=0; i < size; i++) {
	        returnResult[i] = result.get(i);
	    }
	    return returnResult;
	}
	
	@JsonIgnore
    public int[] getRemindersMinutesBeforeSent() {
        List<Integer> result = new ArrayList<Integer>(0);
        for (Reminder reminder : reminders) {
            if (reminder.state != null && reminder.state.equals(REMINDER_STATE_SENT)) {
                result.add(reminder.minutesBefore);
            }
        }
        int size = result.size();
        int[] returnResult = new int[size];
        for (int i=0; i < size; i++) {
            returnResult[i] = result.get(i);
        }
        return returnResult;
    }
	
	@JsonIgnore
	public boolean hasReminders() {
		return (reminders != null) && (reminders.size() > 0);
	}
	
	public void clearReminders() {
		reminders = new ArrayList<Reminder>();
	}
	
	@Override
	public void clearAttendees() {
		appointmentAttendees = new ArrayList<String>();
	}

	
	public static class CalendarItemTypeSerializer extends JsonSerializer<CalendarItemType> {
		@Override
		public void serialize(CalendarItemType type, JsonGenerator gen,
				SerializerProvider provider) throws IOException {
			String typeStr = type.toString();
			gen.writeString(typeStr);
	
		}
	
	}
	
	@JsonIgnore
	public Date getStartTimeForDate(Date date) {
		Date startTime = getStartDateTime();

		// date must be midnight of the day to match. Otherwise it returns the day itself as the
		// visible start.
		if(startTime != null && DateUtils.truncateToDay(startTime).equals(date)) {
			// event starts on this day
			return startTime;
		}
		else {
			// event starts before or after this target date
			return date;
		}
	}
}
