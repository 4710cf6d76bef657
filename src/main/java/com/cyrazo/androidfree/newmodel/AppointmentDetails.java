/*
 * Adapts a CalendarItemDetails for an appointment, giving typed access to its notes and to the
 * first rule of its recurrence. Getters return null or -1 when there is no recurrence or no first
 * rule. Setters first call checkCreateFirstRecurrenceRule and then write to rule 0. The
 * constructor attaches the details to their calendar item, which getDefaultRecurrenceUntilDay
 * later reads.
 */
package com.cyrazo.androidfree.newmodel;

import android.content.res.Resources;

import com.cyrazo.androidfree.util.StringUtils;

import java.util.Date;

public class AppointmentDetails {
    /**
     * Holds the reference the caller passed in, so setters here change that same
     * CalendarItemDetails object.
     */
    public CalendarItemDetails mDetails;

    public AppointmentDetails(CalendarItem parent, CalendarItemDetails details) {
        mDetails = details;
        mDetails.setParent(parent);
    }

    public String getNotesOrNotesPlain() {
        // Rich notes win when non-empty. Otherwise the plain notes are returned, and those may
        // themselves be null.
        return StringUtils.isNullOrEmpty(mDetails.notes) ? mDetails.notesPlain : mDetails.notes;
    }

    public boolean isRecurring() {
        return mDetails.recurrence != null;
    }

    public boolean isRoutine() {
        // isRecurring is checked first, so isNonRoutine, which reads recurrence directly, only
        // runs when a recurrence exists.
        return isRecurring() && !isNonRoutine();
    }

    protected boolean isNonRoutine() {
        return mDetails.recurrence.nonRoutine;
    }

    public String getRecurrenceText(Resources res) {
        return mDetails.recurrence != null ? mDetails.recurrence.getJoinedText() : null;
    }

    public int getRecurrenceInterval() {
        if (mDetails.recurrence != null) {
            CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
            if (rule != null)
                return rule.interval;
        }
        // -1 means there is no recurrence or no first rule to read an interval from.
        return -1;
    }

    public String getRecurrenceFrequency() {
        if (mDetails.recurrence != null) {
            CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
            if (rule != null)
                return rule.frequency;
        }
        return null;
    }

    public void setRecurrenceInterval(int interval) {
        // Must come before the write below, which reads getRule(0) with no null check.
        mDetails.checkCreateFirstRecurrenceRule();
        mDetails.recurrence.getRule(0).interval = interval;
    }

    public void setRecurrenceFrequency(String frequency) {
        mDetails.checkCreateFirstRecurrenceRule();
        mDetails.recurrence.getRule(0).frequency = frequency;
    }

    public void setRecurrenceUntilDay(Date day) {
        mDetails.checkCreateFirstRecurrenceRule();
        mDetails.recurrence.getRule(0).setEndRecurrenceUntilDay(day);
    }

    public Date getRecurrenceUntilDay() {
        if (mDetails.recurrence != null) {
            CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
            if (rule != null)
                return rule.getEndRecurrenceUntilDay();
        }
        return null;
    }

    public Date getRecurrenceEndDay() {
        // Reads the recurrence's own end day, which is separate from rule 0's until day returned
        // by getRecurrenceUntilDay.
        return mDetails.recurrence != null ? mDetails.recurrence.endDay : null;
    }

    public String[] getRecurrenceByDay() {
        if (mDetails.recurrence != null) {
            CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
            if (rule != null)
                return rule.getByDay();
        }
        return null;
    }

    public void setRecurrenceByDay(String[] byDay) {
        mDetails.checkCreateFirstRecurrenceRule();
        mDetails.recurrence.getRule(0).setByDay(byDay);
    }

    public void setRecurrenceByMonthDay(int[] byMonthDay) {
        mDetails.checkCreateFirstRecurrenceRule();
        mDetails.recurrence.getRule(0).setByMonthDay(byMonthDay);
    }

    public void setRecurrenceByMonth(int[] byMonth) {
        mDetails.checkCreateFirstRecurrenceRule();
        mDetails.recurrence.getRule(0).setByMonth(byMonth);
    }

    public int[] getRecurrenceByMonthDay() {
        if (mDetails.recurrence != null) {
            CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
            if (rule != null)
                return rule.getByMonthDay();
        }

        return null;
    }

    public int[] getRecurrenceByMonth() {
        if (mDetails.recurrence != null) {
            CalendarItemDetails.RecurrenceRule rule = mDetails.recurrence.getRule(0);
            if (rule != null)
                return rule.getByMonth();
        }

        return null;
    }

    public void clearRecurrence() {
        // Drops the whole recurrence, rules and end day together. After this, every getter above
        // returns null or -1 and isRecurring becomes false.
        mDetails.recurrence = null;
    }

    public Date getDefaultRecurrenceUntilDay() {
        Date day = getRecurrenceUntilDay();
        // With no until day, falls back to the parent calendar item's start day, using the parent
        // attached in the constructor.
        if (day == null)
            day = mDetails.getParent().getStartDay();
        return day;
    }
}
