package com.cyrazo.androidfree.widget;

/**
 * The event that is fired when the start date/time changes
 */
public interface StartDateTimeChangedListener {
    
	/**
	 * Define the action that occurs when the start date time changes.
	 */
    public void onStartDateTimeChanged();
    
}
