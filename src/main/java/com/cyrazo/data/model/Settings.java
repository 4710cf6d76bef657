/*
 * Maps notification preferences to JSON: agenda emails use an email-only setting, while reminders
 * and notifications also carry push and send-by-default flags. Null groups are left out of the
 * output.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Settings {
    @JsonProperty("dailyAgenda")
    public EmailCommunicationSetting mDailyAgenda;

    @JsonProperty("weeklyAgenda")
    public EmailCommunicationSetting mWeeklyAgenda;

    @JsonProperty("calendarItemReminder")
    public CommunicationSetting mCalendarItemReminder;

    @JsonProperty("calendarItemNotification")
    public CommunicationSetting mCalendarItemNotification;

    public static class CommunicationSetting {
        @JsonProperty("emailEnabled")
        public boolean mEmailEnabled;

        @JsonProperty("pushEnabled")
        public boolean mPushEnabled;

        /**
         * Starts as true, so a payload without this key leaves it on.
         */
        @JsonProperty("sendByDefault")
        public boolean mSendByDefault = true;
    }

    public static class EmailCommunicationSetting {
        @JsonProperty("emailEnabled")
        public boolean mEmailEnabled;
    }
}
