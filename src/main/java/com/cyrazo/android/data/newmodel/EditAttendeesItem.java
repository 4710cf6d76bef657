/*
 * Contract for items whose attendees are household members: build the attendee list from an
 * AccountPersonProvider, and test, add and clear attendees.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.data.AccountPersonProvider;

import java.util.List;

public interface EditAttendeesItem {
    List<HouseholdMember> getAttendeeSet(AccountPersonProvider accountPersonProvider, boolean addMember);

    boolean hasAttendee(HouseholdMember member);

    void addAttendee(HouseholdMember member);

    void clearAttendees();


}
