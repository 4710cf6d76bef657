/*
 * Household member contract used for attendee selection; isAllMember marks the entry that stands
 * for every member.
 */
package com.cyrazo.android.data.newmodel;

public interface HouseholdMember {
	public abstract String getName();
	public abstract String getId();
	public abstract String getEmail();
	public abstract int getColorIndex();
	public abstract void setColorIndex(int isIt);
	public abstract boolean isAllMember();
}
