package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;

import com.cyrazo.androidfree.R;

import java.util.Calendar;

/**
 * Extension class that customizes the DateSlider component to use the
 * cozi_dateslider layout
 */
public class CoziDateSlider extends DateSlider {

	/**
	 * (Overloaded) Constructor method for the {@link CoziDateSlider} implementation
	 * of the Android {@link DateSlider} component, without minimum or maximum date.
	 */
	public CoziDateSlider(Context context, OnDateSetListener mListener, Calendar mDate) {
		// Null minimum and maximum dates are passed through to the DateSlider constructor.
		this(context, mListener, mDate, null, null);
	}
	
	/**
	 * (Overloaded) Constructor method for the {@link CoziDateSlider} implementation
	 * of the Android {@link DateSlider} component.
	 */
	public CoziDateSlider(Context context, OnDateSetListener mListener, Calendar mDate, Calendar minDate, Calendar maxDate) {
		// All constructors tie this slider to the cozi_dateslider layout; the remaining arguments
		// are passed to DateSlider unchanged.
		super(context, R.layout.cozi_dateslider, mListener, mDate, minDate, maxDate);
	}
	
	/**
	 * (Overloaded) Constructor method for the {@link CoziDateSlider} implementation
	 * of the Android {@link DateSlider} component, with the year-agnostic options.
	 */
	public CoziDateSlider(Context context, OnDateSetListener mListener,
			Calendar mDate, Calendar minDate, Calendar maxDate,
			boolean allowYearAgnostic, boolean useAgnosticYear) {
		// The year-agnostic flags are forwarded as given, with no checks of their own.
		super(context, R.layout.cozi_dateslider, mListener, mDate, minDate, maxDate, allowYearAgnostic, useAgnosticYear);
	}
	
}
