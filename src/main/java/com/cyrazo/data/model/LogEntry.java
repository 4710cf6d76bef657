/*
 * Log record carrying a message, a stack trace, an id and a timestamp string. The two-argument
 * constructor fills in a fresh UUID and the current time formatted by DateFormats. The no-argument
 * constructor leaves every field null for JSON to populate through the id, message, stacktrace and
 * timestamp properties. The timestamp is held as text and parsed back to a Date only when
 * getTimestampAsDate is called.
 */
package com.cyrazo.data.model;

import com.cyrazo.data.util.DateFormats;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Model object for logging to Cozi
 */
public class LogEntry extends Model {

    private String mMessage;
    private String mStacktrace;
    private String mTimestamp;
    private String mId;

    public LogEntry(String message, String stacktrace) {
        super();
        // The id and timestamp are set before the message, so every entry built this way carries
        // both, even when the message or stack trace is null.
        setId(UUID_GENERATOR.getUUID().toString());
        setCurrentTimestamp();
        setMessage(message);
        setStacktrace(stacktrace);
    }

    public LogEntry() {
        super();
    }

    @Override
    @JsonIgnore(false)
    @JsonProperty("id")
    public String getId() {
        return this.mId;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Gets the log message
     *
     * @return message
     */
    @JsonProperty(value = "message")
    public String getMessage() {
        return this.mMessage;
    }

    /**
     * Sets the log message in the model
     *
     * @param message log message
     */
    @JsonProperty(value = "message")

    public void setMessage(String message) {
        this.mMessage = message;
    }

    /**
     * Gets the log stacktrace
     *
     * @return stacktrace
     */
    @JsonProperty(value = "stacktrace")
    public String getStacktrace() {
        return this.mStacktrace;
    }

    /**
     * Sets the log stacktrace in the model
     *
     * @param stacktrace log stacktrace
     */
    @JsonProperty(value = "stacktrace")

    public void setStacktrace(String stacktrace) {
        this.mStacktrace = stacktrace;
    }

    @JsonIgnore
    private void setCurrentTimestamp() {
        Date now = new Date();
        this.mTimestamp = DateFormats.yearMonthTimeWithTToString(now);
    }

    @JsonProperty("timestamp")
    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    @JsonProperty("timestamp")
    public String getTimestamp() {
        return this.mTimestamp;
    }

    @JsonIgnore
    public Date getTimestampAsDate() {
        // Parses with the reader that matches the writer used in setCurrentTimestamp, so a locally
        // created entry round-trips to roughly its creation time.
        return DateFormats.yearMonthTimeWithTFromString(mTimestamp);
    }
}
