/*
 * Holds all pending calendar-item reminders in one list under a fixed id, so the whole set
 * serializes as a single JSON document through Model. Each Reminder stores its reminder time and
 * event time as UTC strings, plus the calendar item id and item reminder id, under fixed JSON
 * names. The list keeps insertion order and does not filter duplicates.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds calendar item reminders that are pending.
 *
 */
public class PendingReminders extends Model {

    /**
     * Returned by getId for every instance, so all instances share this one id.
     */
    public static final String ID_PENDING_REMINDERS = "pendingRemindersId";

    /**
     * Final and never replaced; setReminders refills it in place.
     */
    private final ArrayList<Reminder> mReminders = new ArrayList<>();

    /**
     * Returns the live list, so a caller's changes alter this object directly.
     */
    public ArrayList<Reminder> getReminders() {
        return this.mReminders;
    }

    /**
     * A null array leaves the current list untouched; a non-null one replaces it, so an empty
     * array clears it.
     */
    public void setReminders(Reminder[] reminders) {
        if (reminders != null) {
            this.mReminders.clear();
            Collections.addAll(this.mReminders, reminders);
        }
    }

    public void addReminder(Reminder reminder) {
        this.mReminders.add(reminder);
    }

    @Override
    public String getId() {
        return ID_PENDING_REMINDERS;
    }

    public static class Reminder extends Model {

        private   String mUtcTime;
        private   String mUtcEventTime;
        private   String mCalendarItemId;
        private   String mCalendarItemReminderId;

        /**
         * Jackson uses this no-argument constructor to create reminders when parsing.
         */
        public Reminder() {
        }

        public Reminder(String utcTime, String utcEventTime, String calendarItemId, String calendarItemReminderId) {
            this.mUtcTime               = utcTime;
            this.mUtcEventTime          = utcEventTime;
            this.mCalendarItemId        = calendarItemId;
            this.mCalendarItemReminderId = calendarItemReminderId;
        }

        @JsonProperty("utcTime")
        public String getUtcTime() {
            return this.mUtcTime;
        }

        @JsonProperty("utcTime")
        public void setUtcTime(String utcTime) {
            this.mUtcTime = utcTime;
        }

        @JsonProperty("utcEventTime")
        public String getUtcEventTime() {
            return this.mUtcEventTime;
        }

        @JsonProperty("utcEventTime")
        public void setUtcEventTime(String utcEventTime) {
            this.mUtcEventTime = utcEventTime;
        }

        @JsonProperty("calendarItemId")
        public String getCalendarItemId() {
            return this.mCalendarItemId;
        }

        @JsonProperty("calendarItemId")
        public void setCalendarItemId(String calendarItemId) {
            this.mCalendarItemId = calendarItemId;
        }

        @JsonProperty("calendarItemReminderId")
        public String getCalendarItemReminderId() {
            return this.mCalendarItemReminderId;
        }

        @JsonProperty("calendarItemReminderId")
        public void setCalendarItemReminderId(String calendarItemReminderId) {
            this.mCalendarItemReminderId = calendarItemReminderId;
        }

        /**
         * Always null; a reminder carries its item and reminder ids in its own properties.
         */
        @Override
        public String getId() {
            return null;
        }
    }
}
