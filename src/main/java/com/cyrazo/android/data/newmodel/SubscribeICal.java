/*
 * Pairs a calendar id and name under "calendar" with attendee strings under "attendees".
 * getNewSubscribeICal builds an instance with the calendar filled in and attendees left null.
 * getId reads the calendar id, so mCalendar must be set before it is called, and
 * getAttendeesJsonString needs mAttendees set, turning e.g. {"a", "b"} into ["a","b"].
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

import org.json.JSONArray;

public class SubscribeICal extends Model {

    @JsonInclude(Include.NON_NULL)
    @JsonProperty("calendar")
    public Calendar mCalendar;

    @JsonProperty("attendees")
    public String[] mAttendees;

    // === Methods ===

    @JsonIgnore
    public String getAttendeesJsonString() {
        JSONArray jsonArray = new JSONArray(Arrays.asList(mAttendees));
        return jsonArray.toString();
    }

    // === Getters/Setters ===

    @Override
    public String getId() {
        // Throws NullPointerException if mCalendar was never set.
        return mCalendar.mId;
    }

    // === Class ===

    public static class Calendar {
        @JsonInclude(Include.NON_NULL)
        @JsonProperty("id")
        public String mId;

        @JsonInclude(Include.NON_NULL)
        @JsonProperty("name")
        public String mName;
    }

    // === Static ===

    public static SubscribeICal getNewSubscribeICal(String id, String name) {
        SubscribeICal subscribeICal = new SubscribeICal();
        subscribeICal.mCalendar = new Calendar();
        subscribeICal.mCalendar.mId = id;
        subscribeICal.mCalendar.mName = name;

        return subscribeICal;
    }

}
