package com.cyrazo.androidfree.newmodel;

import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;

import java.util.List;

/**
 * Implemented by items whose set of attendees can be edited.
 */
public interface EditAttendeesItem {

  void addAttendee(HouseholdMember attendee);

  /**
   * For the "all" member the answer may depend on how the implementation treats an empty attendee
   * set.
   */
  boolean hasAttendee(HouseholdMember attendee);

  List<HouseholdMember> getAttendeeSet(Household household, boolean inclusive);

  void clearAttendees();
}
