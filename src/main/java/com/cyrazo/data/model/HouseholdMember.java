/*
 * Contract for household members in attendee lists, including an all-members flag and a settable
 * color index.
 */
package com.cyrazo.data.model;

public interface HouseholdMember {

    String getId();

    String getName();

    String getEmail();

    boolean matchesId(String id);

    boolean isAllMember();

    int getColorIndex();

    void setColorIndex(int colorIndex);
}
