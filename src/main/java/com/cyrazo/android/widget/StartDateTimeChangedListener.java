/*
 * Callback fired when a start date and time has been changed.
 */
package com.cyrazo.android.widget;

public interface StartDateTimeChangedListener {
	public void onStartDateTimeChanged();

}
