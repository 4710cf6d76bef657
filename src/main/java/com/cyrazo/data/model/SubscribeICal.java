/*
 * Describes a subscription to an iCal calendar with attendee addresses. getNewSubscribeICal builds
 * one with only the calendar id and name set. getId returns that calendar id, so mCalendar must be
 * non-null before getId is called.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.Arrays;

import org.json.JSONArray;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscribeICal extends Model {
    @JsonProperty("attendees")
    public String[] mAttendees;

    @JsonProperty("calendar")
    public Calendar mCalendar;

    public static SubscribeICal getNewSubscribeICal(String iCalId, String iCalName) {
        SubscribeICal ical = new SubscribeICal();
        ical.mCalendar = new Calendar();
        ical.mCalendar.mId = iCalId;
        ical.mCalendar.mName = iCalName;
        return ical;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Calendar {
        @JsonProperty("id")
        public String mId;
        @JsonProperty("name")
        public String mName;
    }

    @JsonIgnore
    public String getAttendeesJsonString() {
        // mAttendees must be set before this call. With attendees {"a", "b"}, the result is the
        // string ["a","b"], produced through the instrumented toString.
        JSONArray jsonArray = new JSONArray(Arrays.asList(mAttendees));
        return JSONArrayInstrumentation.toString(jsonArray);
    }

    @Override
    public String getId() {
        return mCalendar.mId;
    }
}
