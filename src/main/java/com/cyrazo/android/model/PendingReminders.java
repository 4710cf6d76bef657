/*
 * Read-only wrapper for a pending-reminders payload: a start and end date string plus a reminders
 * array whose objects are exposed as Reminder instances. The record has no id field, ignores setId
 * and setRandomId, and always reports the constant pendingRemindersId as its id.
 */
package com.cyrazo.android.model;

import com.cyrazo.android.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingReminders extends Model {

    public final static String ID_PENDING_REMINDERS = "pendingRemindersId";

    private static final String LOG_TAG = "PendingReminders";

    private static final String START_DATE = "startDate";
    private static final String END_DATE = "endDate";
    private static final String REMINDERS = "reminders";

    public PendingReminders() {
        super();

    }

    public PendingReminders(JSONObject jo) {
        super(jo);
    }

    public PendingReminders(String jsonString) {
        super(jsonString);
    }

    public String getStartDate() {
        return getString(START_DATE);
    }

    public String getEndDate() {
        return getString(END_DATE);
    }

    /**
     * Builds a fresh list on each call, one Reminder per array object in array order. An element
     * that is not a JSON object is logged and skipped, so the list can be shorter than the array.
     */
    public ArrayList<Reminder> getReminders() {
        JSONArray array = getOrCreateChildArray(REMINDERS);
        ArrayList<Reminder> reminders = new ArrayList<PendingReminders.Reminder>();
        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject next = array.getJSONObject(i);
                    reminders.add(new Reminder(next));
                } catch (JSONException e) {
                    LogUtils.log(LOG_TAG, "problem with JSON", e);
                }
            }
        }
        return reminders;
    }

    /**
     * Inner, non-static class, so each Reminder needs an enclosing PendingReminders, which
     * getReminders supplies. Its getters return the reminder's times and calendar item identifiers
     * as strings.
     */
    public class Reminder extends Model {

        private static final String UTC_TIME = "utcTime";
        private static final String UTC_EVENT_TIME = "utcEventTime";
        private static final String CALENDAR_ITEM_ID = "calendarItemId";
        private static final String CALENDAR_ITEM_REMINDER_ID = "calendarItemReminderId";

        public Reminder(JSONObject jo) {
            super(jo);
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

        @Override
        protected String getIdFieldName() {
            return null;
        }

    }

    @Override
    protected String getIdFieldName() {
        return null;
    }

    @Override
    public void setRandomId() {
        // No Id
    }

    @Override
    public void setId(String id) {
        // no Id
    }

    /**
     * Constant id, so every instance answers with the same value regardless of its contents.
     */
    @Override
    public String getId() {
        return ID_PENDING_REMINDERS;
    }

}
