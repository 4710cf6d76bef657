package com.cyrazo.androidfree.calendar.google;

import com.google.api.services.calendar.model.CalendarListEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calendars keyed by id. Every access locks the map, so the model can be used from background
 * threads.
 */
public class CalendarModel {
    /** All of the calendars that the user has to choose from. */
    private final Map<String, CalendarInfo> mCalendars;

    /** Constructor for the model. */
    public CalendarModel() {
        mCalendars = new HashMap<String, CalendarInfo>();
    }

    /** Returns the number of calendars. */
    int size() {
        synchronized (mCalendars) {
            return mCalendars.size();
        }
    }

    /**
     * Remove a calendar.
     *
     * Can be called on a bg thread
     */
    void remove(String calId) {
        synchronized (mCalendars) {
            mCalendars.remove(calId);
        }
    }

    /** Returns current calendar info with the given ID. */
    CalendarInfo get(String id) {
        synchronized (mCalendars) {
            return mCalendars.get(id);
        }
    }

    /**
     * Add one CalendarInfo to the model.
     *
     * Can be called on a bg thread
     */
    private void add(CalendarListEntry calendarToAdd) {
        synchronized (mCalendars) {
            // get takes the same lock again, which Java allows because monitors are reentrant.
            CalendarInfo found = get(calendarToAdd.getId());
            if (found == null) {
                mCalendars.put(calendarToAdd.getId(), new CalendarInfo(calendarToAdd));
            } else {
                // An existing entry is updated in place, so references already handed out by get
                // see the change.
                found.update(calendarToAdd);
            }
        }
    }

    /**
     * Replaces all CalendarInfo in the model with the given list.
     *
     * Can be called on a bg thread
     */
    void reset(List<CalendarListEntry> calendarsToAdd) {
        // Clear and refill happen under one lock, so other threads never see a half-built set.
        synchronized (mCalendars) {
            mCalendars.clear();
            for (CalendarListEntry calendarToAdd : calendarsToAdd) {
                add(calendarToAdd);
            }
        }
    }

    /**
     * Returns a sorted list of copies of the calendars. The caller owns the returned array.
     *
     * Can be called on a bg thread
     */
    public CalendarInfo[] toSortedArray() {
        synchronized (mCalendars) {
            List<CalendarInfo> result = new ArrayList<CalendarInfo>();
            for (CalendarInfo calendar : mCalendars.values()) {
                // Copies are returned so callers can change or sort them without touching the
                // model or holding the lock.
                result.add(calendar.clone());
            }
            Collections.sort(result);
            return result.toArray(new CalendarInfo[0]);
        }
    }
}
