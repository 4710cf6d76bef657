/*
 * Holds the list of reminders to be set on the device as one JSON-serializable model with a fixed
 * ID, so it can be stored and reloaded as a single record. Each nested Reminder carries four
 * strings, the reminder time, the event time and two calendar IDs, bound to fixed JSON keys. The
 * list is filled by replacing it from an array or by appending single entries.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;

/*
 * A model for Pending Reminders that should be set on the device.
 */
public class PendingReminders extends Model {

    /**
     * Returned by getId for every instance, so all instances share one ID.
     */
    public static final String ID_PENDING_REMINDERS = "pendingRemindersId";

    /**
     * Final, so the setters change its contents and never swap the list itself; Jackson reaches it
     * through getReminders as the "reminders" property.
     */
    private final ArrayList<Reminder> mReminders = new ArrayList<Reminder>();

    public static class Reminder extends Model {

        private String mUtcTime;
        private String mUtcEventTime;
        private String mCalendarItemId;
        private String mCalendarItemReminderId;

        public Reminder() {}

        public Reminder(String utcTime, String utcEventTime, String calendarItemId, String calendarItemReminderId) {
            mUtcTime = utcTime;
            mUtcEventTime = utcEventTime;
            mCalendarItemId = calendarItemId;
            mCalendarItemReminderId = calendarItemReminderId;
        }

        @JsonProperty("utcTime")
        public String getUtcTime() {
            return mUtcTime;
        }

        @JsonProperty("utcTime")
        public void setUtcTime(String utcTime) {
            mUtcTime = utcTime;
        }

        @JsonProperty("utcEventTime")
        public String getUtcEventTime() {
            return mUtcEventTime;
        }

        @JsonProperty("utcEventTime")
        public void setUtcEventTime(String utcEventTime) {
            mUtcEventTime = utcEventTime;
        }

        @JsonProperty("calendarItemId")
        public String getCalendarItemId() {
            return mCalendarItemId;
        }

        @JsonProperty("calendarItemId")
        public void setCalendarItemId(String calendarItemId) {
            mCalendarItemId = calendarItemId;
        }

        @JsonProperty("calendarItemReminderId")
        public String getCalendarItemReminderId() {
            return mCalendarItemReminderId;
        }

        @JsonProperty("calendarItemReminderId")
        public void setCalendarItemReminderId(String calendarItemReminderId) {
            mCalendarItemReminderId = calendarItemReminderId;
        }

        /**
         * Reminders have no ID of their own and are identified only through their place in the
         * parent list.
         */
        @Override
        public String getId() {
            return null;
        }
    }

    @Override
    public String getId() {
        return ID_PENDING_REMINDERS;
    }

    /**
     * Returns the live list rather than a copy, so changes by callers are seen by this model.
     */
    public ArrayList<Reminder> getReminders() {
        return mReminders;
    }

    /**
     * A null array leaves the current reminders untouched; any other array, even an empty one,
     * replaces them all.
     */
    public void setReminders(Reminder[] reminders) {
        if(null == reminders) {
            return;
        }
        mReminders.clear();
        Collections.addAll(mReminders, reminders);
    }

    public void addReminder(Reminder reminder) {
        mReminders.add(reminder);
    }
}
