/*
 * Callback pair reporting that reminders were set or were cleared.
 */
package com.cyrazo.android.widget;

public interface RemindersSetListener {
	public void onRemindersSet();
	public void onRemindersUnset();
}
