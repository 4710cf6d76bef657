/*
 * Models a birthday as an appointment that always recurs and is never routine, whatever the
 * details say. Ages come from the stored birth year, where -1 means unknown and is passed through
 * as -1. The current age and its setter both compare this year's birthday with the clock, so the
 * two stay inverse to each other.
 */
package com.cyrazo.data.model;

import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class BirthdayDetails extends AppointmentDetails {
	public BirthdayDetails(CalendarItem parent, CalendarItemDetails details) {	
		super(parent, details);
		// Runs after the superclass constructor has linked the parent, so the details can update
		// the parent's day.
		details.updateParentDay();
	}

	@Override
	protected boolean isNonRoutine() {
		// Forces isRoutine to false for every birthday.
		return true; 
	}
	
	@Override
	public boolean isRecurring() {
		// Birthdays count as recurring even when the details hold no recurrence.
		return true;
	}
	
	public int getBirthdayAge() {
		return getBirthdayAge(mDetails.getParent().getOccurrenceStartDay());
	}

	public int getBirthdayAge(Date occurrenceStart) {
		int birthYear = mDetails.getBirthYear(); 

		// -1 means no birth year is known
		if (birthYear == -1) {
			return -1;
		} else {
			// Year difference only: birth year Y with an occurrence in year Y+30 gives 30,
			// whatever the month and day.
			return DateUtils.getYear(occurrenceStart) - birthYear;
		}
	}

	private Calendar getThisYearsBirthday() {
		Calendar c = Calendar.getInstance();
		// Keeps the start day's month and day but moves it into the current year.
		c.setTime(mDetails.getParent().getStartDay());		
		c.set(Calendar.YEAR, DateUtils.getThisYear());
		return c;
	}

	public int getCurrentAge() {
		int birthYear = mDetails.getBirthYear(); 
    	int result = -1;
    	
    	if (birthYear != -1) {
	    	result = DateUtils.getThisYear() - birthYear;
		    // One is subtracted while this year's birthday is still ahead: a year difference of 30
		    // with the birthday later this year gives 29.
		    if (result != -1 && getThisYearsBirthday().getTime().getTime() > System.currentTimeMillis()) {
		    	result --;
		    }
	    } 
    	return result;
	}

	public void setCurrentAge(int currentAge) {
    	int thisYear = DateUtils.getThisYear();
    	int birthYear = thisYear-currentAge;
    	// The inverse of getCurrentAge: age 29 with the birthday still ahead gives a birth year of
    	// thisYear minus 30.
    	if (getThisYearsBirthday().getTime().getTime() > System.currentTimeMillis()) {
    		birthYear--;
    	}
		mDetails.setBirthYear(birthYear);
	}

	public void setCurrentAge(String currentAgeString) {
    	// An empty string marks the birth year as unknown. Non-numeric input is caught and leaves
    	// the birth year unchanged.
    	if (currentAgeString.equals("")) {
    		mDetails.setBirthYear(-1);
    	} else {
    		try {
    			setCurrentAge(Integer.parseInt(currentAgeString));
    		} catch (Exception e) {
    			
    		}
    	}

	}
	
	public String getDisplayDate() {
		String result = DateFormats.monthDayOnlyOutputFormatToString(mDetails.getParent().getStartDay());
		int birthYear = mDetails.getBirthYear();
		if (birthYear == -1) {
			// An unknown birth year is shown as a literal placeholder after the month and day.
			result += ", ????";
		} else {
			result += ", " + birthYear;
		}
		return result;
	}
	
	private void setBirthdayNameAndDesc(String name, String possessive) {
		mDetails.name = name;
		// The item description is the name followed directly by the suffix, with no separator
		// added.
		mDetails.getParent().description = name + possessive;
	}

	public void setBirthdayName(String name, String possessive) {
		// Clears any link to a household member, so the birthday is known only by the given name.
		mDetails.householdMember = null;
		setBirthdayNameAndDesc(name, possessive);
	}
	
	public void setBirthdayHouseholdMemberID(String householdMemberID, String name, String possessive) {
		mDetails.householdMember = householdMemberID;
		setBirthdayNameAndDesc(name, possessive);
	}
	

}
