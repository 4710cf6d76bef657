package com.cyrazo.android.newmodel;

/**
 * An interface for household members.  I created this because I wanted to allow attendees for appointments, but that
 * might be persons who were added to the AccountPersons yet), or Calendars (which are not yet added to the current
 * account).  I also wanted to support "all", which is really none of the above, so here is my interface for those
 * guys to implement so that they all work well together.
 *
 */
public interface HouseholdMember {
	/**
	 * This is rather exposed but unfortunately a field of this is a key in some models (e.g., HouseholdMemberCalendar).
	 * @return ID
	 */
	public String getId();

	/**
	 * Get the name of the person.
	 * @return Name.
	 */
	public String getName();
	
	/**
	 * Gets the email address of the member or null if there is no email.
	 * @return Email address.
	 */
	public String getEmail();

	/**
	 * Gets a color index for a member.
	 * @return Color index.
	 */
	public int getColorIndex();
	
	/**
	 * Sets a color index for the member.
	 * @param colorIndex New color index.
	 */
	public void setColorIndex(int colorIndex);
	
	/**
	 * Convenience for casting.
	 * @return Whether this member stands for everyone in the household.
	 */
	public boolean isAllMember();
}
