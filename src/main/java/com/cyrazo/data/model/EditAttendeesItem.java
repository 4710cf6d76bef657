/*
 * Contract for an item whose attendees, each a HouseholdMember, can be tested, added, cleared and
 * listed against a supplied member list.
 */
package com.cyrazo.data.model;

import java.util.ArrayList;
import java.util.List;

public interface EditAttendeesItem
{
	public boolean hasAttendee(HouseholdMember mem);
	
	public void addAttendee(HouseholdMember mem);

	public void clearAttendees();
	
	public List<HouseholdMember> getAttendeeSet(HouseholdMember me, ArrayList<HouseholdMember> members, boolean changed);
}
