/*
 * A mutable holder that update refreshes in place, so one instance can follow later fetches of the
 * same calendar entry. clone gives a separate instance whose fields can then change independently.
 */
package com.cyrazo.android.calendar.google;

import com.google.api.services.calendar.model.CalendarListEntry;

/**
 * One calendar of the Google account's calendar list: its ID and title, ordered by title.
 */
class CalendarInfo implements Comparable<CalendarInfo>, Cloneable
{
	String mId;
	String mSummary;

	CalendarInfo(CalendarListEntry calendar)
	{
		update(calendar);
	}

	void update(CalendarListEntry calendar)
	{
		mId = calendar.getId();
		mSummary = calendar.getSummary();
	}

	@Override
	public CalendarInfo clone()
	{
		try
		{
			return (CalendarInfo) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot be reached: the class implements Cloneable, so Object.clone does not throw
			// here.
			throw new AssertionError(e);
		}
	}

	@Override
	public int compareTo(CalendarInfo other)
	{
		// String.valueOf turns a null title into "null" instead of throwing, so it sorts as that
		// text; e.g. "Home" < null < "Work", ignoring case.
		return String.valueOf(mSummary).compareToIgnoreCase(String.valueOf(other.mSummary));
	}
}
