/*
 * Wraps a calendar item's details and exposes recurrence through only the first recurrence rule.
 * Getters return -1 or null when there is no recurrence or rule, and setters first make sure the
 * first rule exists. The constructor links the details back to their parent item, and the default
 * until day depends on that link.
 */
package com.cyrazo.data.model;

import android.content.res.Resources;

import java.util.Date;

public class AppointmentDetails {
	public CalendarItemDetails mDetails;
	
	public AppointmentDetails(CalendarItem parent, CalendarItemDetails details) {
		mDetails = details;
		// Links the details to their owning item; getDefaultRecurrenceUntilDay later reads the
		// parent through this link.
		mDetails.setParent(parent);
	}
	
	public String getNotesOrNotesPlain() {
		return mDetails.getNotesOrNotesPlain();
	}

	public boolean isRecurring() {
		return mDetails.recurrence != null;
	}
	
	public boolean isRoutine() {
		// Routine means recurring and not marked as non-routine; the recurring check runs first,
		// so isNonRoutine never sees a null recurrence on this path.
		return isRecurring() && !isNonRoutine(); 
	}

	protected boolean isNonRoutine() {
		// Needs a non-null recurrence; subclasses may override it without looking at the details.
		return mDetails.recurrence.nonRoutine; 
	}
	
	public String getRecurrenceText(Resources resources) {
		// Returns null when the item does not recur.
		return mDetails.recurrence != null ? mDetails.recurrence.getJoinedText() : null;
	}
	
	public int getRecurrenceInterval() {
		// -1 means there is no recurrence or no first rule.
		int result = -1;
		if (mDetails.recurrence != null) {
			// Only rule 0 is consulted; any later rules are ignored by all these accessors.
			CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
			if (rule != null) {
				result = rule.interval;
			}
		}

		return result;
	}

	public String getRecurrenceFrequency() {
		String result = null;
		if (mDetails.recurrence != null) {
			CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
			if (rule != null) {
				result = rule.frequency;
			}
		}
		
		return result;
	}
	
	public void setRecurrenceInterval(int interval) {
		// Runs before getRule(0) so the rule changed below exists even on an item that did not
		// recur yet.
		mDetails.checkCreateFirstRecurrenceRule();
		CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
		rule.interval = interval;
	}
	
	public void setRecurrenceFrequency(String freq) {
		mDetails.checkCreateFirstRecurrenceRule();
		CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
		rule.frequency = freq;
	}
	
	public void setRecurrenceUntilDay(Date day) {
		mDetails.checkCreateFirstRecurrenceRule();
		CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
		rule.setEndRecurrenceUntilDay(day);
	}
	
	public Date getRecurrenceUntilDay() {
		Date result = null;
		if (mDetails.recurrence != null) {
			CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
			if (rule != null) {
				result = rule.getEndRecurrenceUntilDay();
			}
		}
		
		return result;
	}
	
	public Date getRecurrenceEndDay() {
		Date result = null;
		if (mDetails.recurrence != null) {
			// The end day lives on the recurrence itself, unlike the until day, which is read from
			// rule 0.
			result = mDetails.recurrence.endDay;
		}
		
		return result;
	}
	
	
	public String[] getRecurrenceByDay() {
		String[] result = null;
		if (mDetails.recurrence != null) {
			CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
			if (rule != null) {
				result = rule.getLocalizedByDay();
			}
		}
		
		return result;
	}

	public void setRecurrenceByDay(String[] values) {
		mDetails.checkCreateFirstRecurrenceRule();
		CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
		rule.setLocalizedByDay(values);
	}

	public void setRecurrenceByMonthDay(int[] values) {
		mDetails.checkCreateFirstRecurrenceRule();
		CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
		rule.setByMonthDay(values);
	}

	public void setRecurrenceByMonth(int[] values) {
		mDetails.checkCreateFirstRecurrenceRule();
		CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
		rule.setByMonth(values);
	}

	public int[] getRecurrenceByMonthDay() {
		int[] result = null;
		if (mDetails.recurrence != null) {
			CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
			if (rule != null) {
				result = rule.getByMonthDay();
			}
		}
		
		return result;
	}

	public int[] getRecurrenceByMonth() {
		int[] result = null;
		if (mDetails.recurrence != null) {
			CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
			if (rule != null) {
				result = rule.getByMonth();
			}
		}
		
		return result;
	}

	public void clearRecurrence() {
		// After this, isRecurring is false and every recurrence getter returns -1 or null until a
		// setter creates a rule again.
		mDetails.recurrence = null;	
	}
	
	
	public Date getDefaultRecurrenceUntilDay() {
		Date result = getRecurrenceUntilDay();
		if (result == null) {
			// With no until day set, the parent item's start day is used.
			result = mDetails.getParent().getStartDay();
		}
		return result;
	}

}
