/*
 * Reads a pending-reminders record with a fixed id, start and end dates kept as raw strings, and
 * an array of reminders. getReminders wraps each array element in an inner Reminder model, which
 * gives its UTC times and calendar item ids as strings.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingReminders extends Model {
    private static final String START_DATE = "startDate";
    private static final String END_DATE = "endDate";
    private static final String REMINDERS = "reminders";
    public static final String ID_PENDING_REMINDERS = "pendingRemindersId";
    private static final String LOG_TAG = "PendingReminders";

    public PendingReminders() {
    }

    public PendingReminders(JSONObject obj) {
        super(obj);
    }

    public PendingReminders(String json) {
        super(json);
    }

    @Override
    protected String getIdFieldName() {
        return null;
    }

    @Override
    public void setRandomId() {
    }

    @Override
    public void setId(String id) {
    }

    /**
     * Because setId and setRandomId do nothing, every instance reports this same constant id.
     */
    @Override
    public String getId() {
        return ID_PENDING_REMINDERS;
    }

    public String getStartDate() {
        return getString(START_DATE);
    }

    public String getEndDate() {
        return getString(END_DATE);
    }

    public ArrayList<Reminder> getReminders() {
        // Each call builds a fresh list of new Reminder wrappers over the current array, so adding
        // to or removing from the returned list does not change the JSON.
        JSONArray reminderJsonArray = getOrCreateChildArray(REMINDERS);
        ArrayList<Reminder> reminders = new ArrayList<Reminder>();
        if (reminderJsonArray != null) {
            for (int i = 0; i < reminderJsonArray.length(); i++) {
                try {
                    JSONObject reminderObj = reminderJsonArray.getJSONObject(i);
                    reminders.add(new Reminder(reminderObj));
                } catch (JSONException e) {
                    LogUtils.log(LOG_TAG, "problem with JSON", e);
                }
            }
        }
        return reminders;
    }

    /**
     * As a non-static inner class, a Reminder can only be created with an enclosing
     * PendingReminders instance, which getReminders supplies through this.
     */
    public class Reminder extends Model {
        private static final String UTC_TIME = "utcTime";
        private static final String UTC_EVENT_TIME = "utcEventTime";
        private static final String CALENDAR_ITEM_REMINDER_ID = "calendarItemReminderId";
        private static final String CALENDAR_ITEM_ID = "calendarItemId";

        public Reminder(JSONObject reminderJson) {
            super(reminderJson);
        }

        @Override
        protected String getIdFieldName() {
            return null;
        }

        public String getUtcTime() {
            return getString(UTC_TIME);
        }

        public String getUtcEventTime() {
            return getString(UTC_EVENT_TIME);
        }

        public String getCalendarItemId() {
            return getString(CALENDAR_ITEM_ID);
        }

        public String getCalendarItemReminderId() {
            return getString(CALENDAR_ITEM_REMINDER_ID);
        }
    }
}
