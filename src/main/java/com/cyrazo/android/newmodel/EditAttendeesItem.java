package com.cyrazo.android.newmodel;

import com.cyrazo.android.data.AccountPersonProvider;

import java.util.List;

/**
 * An item that can have attendees. For example Appointments and Reminders.
 * 
 */
public interface EditAttendeesItem 
{
	/**
	 * attendeeIfEmpty decides whether an empty attendee set yields the "all" member.
	 */
	List<HouseholdMember> getAttendeeSet(AccountPersonProvider provider, boolean attendeeIfEmpty);
	boolean hasAttendee(HouseholdMember member);
	void addAttendee(HouseholdMember member);
	void clearAttendees();
}
