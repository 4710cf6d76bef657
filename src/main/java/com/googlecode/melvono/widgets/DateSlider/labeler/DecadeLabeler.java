/*
 * Labels a slider row whose steps are whole decades: add moves the time by val decades, then
 * Util.getDecade builds the label from the format string and the year-agnostic limits passed
 * along.
 */
package com.googlecode.melvono.widgets.DateSlider.labeler;

import com.googlecode.melvono.widgets.DateSlider.TimeObject;

import java.util.Calendar;

public class DecadeLabeler extends Labeler {
	protected final String mFormatString;

	public DecadeLabeler(String formatString) {
		super(180, 60);
		mFormatString = formatString;
	}

	@Override
	public TimeObject add(long time, int val, int maxYearBeforeAgnostic, int agnosticYear)
	{
		return timeObjectfromCalendar(Util.addDecades(time, val), maxYearBeforeAgnostic, agnosticYear);
	}

	@Override
	protected TimeObject timeObjectfromCalendar(Calendar c, int maxYearBeforeAgnostic, int agnosticYear)
	{
		return Util.getDecade(c, mFormatString, maxYearBeforeAgnostic, agnosticYear);
	}
	
}
